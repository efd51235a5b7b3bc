/*
 * Lists, loads and unloads plugins. execute routes by the first argument: no argument lists plugin
 * names, "load" and "unload" require an administrator and a name, and anything else shows help.
 * Loading and unloading go through the plugin manager, then call updateSlashCommand on the command
 * map so the registered slash commands are refreshed after the plugin set changes.
 */
package norravo.discordbot.command.commands;

import norravo.discordbot.DiscordBot;
import norravo.discordbot.bot.user.DiscordUser;
import norravo.discordbot.command.Command;
import norravo.discordbot.command.CommandHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.dv8tion.jda.api.events.interaction.command.SlashCommandInteractionEvent;

@Command(
        command = "plugin",
        aliases = {"plugins", "pl"},
        description = "Plugin command"
)
public class PluginCmd implements CommandHandler {

    @Override
    public void execute(DiscordUser sender, List<String> args, SlashCommandInteractionEvent event) {
        // A null sender is checked under the literal id "admin"; listing and help need no
        // administrator.
        String userId = sender == null ? "admin" : sender.getAsUser().getId();
        if (args.size() == 0) {
            def(sender, event);
            return;
        }
        switch (args.get(0).toLowerCase()) {
            case "load" -> {
                if (!CommandHandler.isBotAdministrators(userId)) {
                    CommandHandler.sendMessage(event, sender, "You are not bot administrator.");
                    return;
                }
                // args.size() == 1 means the subcommand came without a name, so nothing is loaded.
                if (args.size() == 1) {
                    CommandHandler.sendMessage(event, sender, "Please type plugins file name.");
                    return;
                }
                String fileName = args.get(1);
                load(sender, event, fileName);
            }
            case "unload" -> {
                if (!CommandHandler.isBotAdministrators(userId)) {
                    CommandHandler.sendMessage(event, sender, "You are not bot administrator.");
                    return;
                }
                // Same guard as for load: without a plugin name nothing is disabled.
                if (args.size() == 1) {
                    CommandHandler.sendMessage(event, sender, "Please type plugins name.");
                    return;
                }
                String plugin = args.get(1);
                unload(sender, event, plugin);
            }
            default -> help(sender, event);
        }
    }

    private void help(DiscordUser sender, SlashCommandInteractionEvent event) {
        String message = "/plugin - Show list plugins" +
                "\n/plugin load <fileName> - Load plugins" +
                "\n/plugin unload <plugin> - Unload plugins";
        CommandHandler.sendMessageEmbed(event, sender, "Plugin Command Help", message);
    }

    private void def(DiscordUser sender, SlashCommandInteractionEvent event) {
        StringBuilder sb = new StringBuilder();
        // Copies the keys of the plugin map into a list so entries can be joined by index, e.g.
        // two plugins give "Plugins (2): A, B"; the order follows the map's key order.
        List<String> plugins = new ArrayList<>(DiscordBot.getPluginManager().getPlugins().keySet());
        sb.append("Plugins (").append(plugins.size()).append("): ");
        for (int i = 0; i < plugins.size(); i++) {
            sb.append(plugins.get(i));
            if (i < plugins.size() - 1) {
                sb.append(", ");
            }
        }
        String message = sb.toString();
        CommandHandler.sendMessage(event, sender, message);
    }

    private void load(DiscordUser sender, SlashCommandInteractionEvent event, String fileName) {
        // The ".jar" extension is appended, so the user types only the base name: "foo" resolves
        // to foo.jar in the plugin folder.
        File file = new File(DiscordBot.getPluginFolder(), fileName + ".jar");
        if (!file.exists()) {
            CommandHandler.sendMessage(event, sender, "Can't find " + fileName + ".jar in folder 'plugins'");
            return;
        }
        // updateSlashCommand runs only if loadPlugin returned without throwing; any exception is
        // logged and its text sent to the caller.
        try {
            DiscordBot.getPluginManager().loadPlugin(file, true);
            DiscordBot.getCommandMap().updateSlashCommand();
        } catch (Exception e) {
            DiscordBot.getLogger().error("Can't load plugin " + file.getName(), e);
            CommandHandler.sendMessage(event, sender, "Can't load plugin " + file.getName() + ": " + e);
        }
    }

    private void unload(DiscordUser sender, SlashCommandInteractionEvent event, String plugin) {
        // Only a plugin the manager reports as enabled can be disabled; any other name gets this
        // reply and nothing changes.
        if (!DiscordBot.getPluginManager().isPluginEnable(plugin)) {
            CommandHandler.sendMessage(event, sender, "This plugins isn't enable");
            return;
        }
        // Success sends no reply, only the disable and the slash command refresh.
        DiscordBot.getPluginManager().disablePlugin(plugin);
        DiscordBot.getCommandMap().updateSlashCommand();
    }
}
