/*
 * Lists the names of the loaded plugins, taken from the key set of the plugin manager's map. A
 * console sender gets the list in the log with ANSI colours, while a Discord user gets the same
 * text uncoloured as a reply; when any argument is given, nothing is sent at all.
 */
package norravo.discordbot.commands;

import norravo.discordbot.DiscordBot;
import norravo.discordbot.discord.DiscordCommandExecutor;
import norravo.discordbot.discord.DiscordSender;

import java.util.ArrayList;
import java.util.List;

import net.dv8tion.jda.api.entities.MessageChannel;
import net.dv8tion.jda.api.events.interaction.command.SlashCommandInteractionEvent;

import org.fusesource.jansi.Ansi;

public class PluginCmd extends DiscordCommandExecutor {

    @Override
    public final String getDescription() {
        return "Plugin Command";
    }


    @Override
    public void execute(DiscordSender author, MessageChannel channel, SlashCommandInteractionEvent event, String[] args) {
        if (args.length == 0) {
            if (author.isConsole()) {
                StringBuilder sb = new StringBuilder();
                // Names come in the iteration order of the map's key set; copying them into a list
                // allows index access to decide where commas go.
                List<String> plugins = new ArrayList<>(DiscordBot.getPluginManager().getPlugins().keySet());
                sb.append("Plugins (").append(plugins.size()).append("): ");
                // Each name is coloured green and each separating comma white, e.g. two plugins A
                // and B log "Plugins (2): A, B" with coloured names.
                for (int i = 0; i < plugins.size(); i++) {
                    sb.append(Ansi.ansi().fgRgb(110, 213, 144)).append(plugins.get(i));
                    if (i < plugins.size() - 1) {
                        sb.append(Ansi.ansi().fg(Ansi.Color.WHITE)).append(", ");
                    }
                }
                // Resets the console colour so the colouring does not run on into later log
                // output.
                sb.append(Ansi.ansi().reset());
                String msg = sb.toString();
                DiscordBot.getLogger().info(msg);
            }
            else {
                // The Discord branch builds the same "Plugins (n): a, b" text without escape
                // codes, since a chat message would show them as raw characters.
                StringBuilder sb = new StringBuilder();
                List<String> plugins = new ArrayList<>(DiscordBot.getPluginManager().getPlugins().keySet());
                sb.append("Plugins (").append(plugins.size()).append("): ");
                for (int i = 0; i < plugins.size(); i++) {
                    sb.append(plugins.get(i));
                    if (i < plugins.size() - 1) {
                        sb.append(", ");
                    }
                }
                String msg = sb.toString();
                event.reply(msg).queue();
            }
        }
    }
}
