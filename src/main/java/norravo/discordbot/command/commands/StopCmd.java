/*
 * Shuts the bot down when a bot administrator asks: execute checks the caller, replies, then
 * terminates the JVM with exit status 1000.
 */
package norravo.discordbot.command.commands;

import norravo.discordbot.bot.user.DiscordUser;
import norravo.discordbot.command.Command;
import norravo.discordbot.command.CommandHandler;

import java.util.List;

import net.dv8tion.jda.api.events.interaction.command.SlashCommandInteractionEvent;

@Command(
        command = "stop",
        usage = "stop",
        description = "Stop discord bot"
)
public class StopCmd implements CommandHandler {

    @Override
    public void execute(DiscordUser sender, List<String> args, SlashCommandInteractionEvent event) {
        // A null sender is checked under the literal id "admin".
        String userId = sender == null ? "admin" : sender.getAsUser().getId();
        if (!CommandHandler.isBotAdministrators(userId)) {
            CommandHandler.sendMessage(event, sender, "You are not bot administrator.");
            return;
        }
        // The reply is issued before System.exit, because nothing after the exit call runs.
        CommandHandler.sendMessage(event, sender, "Bot shutting down...");
        System.exit(1000);
    }
}
