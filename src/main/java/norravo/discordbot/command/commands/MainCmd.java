/*
 * Handles the bot's root command, registered with an empty name and listed in help under the
 * configured bot command. execute dispatches on the first argument: info gathers guild, uptime and
 * host statistics into an embed; admin validates the caller and the action before admin adds,
 * checks or removes a user id in the administrator list; anything else, including no arguments,
 * shows help. Every reply goes through CommandHandler.sendMessage or sendMessageEmbed.
 */
package norravo.discordbot.command.commands;

import norravo.discordbot.DiscordBot;
import norravo.discordbot.bot.user.DiscordUser;
import norravo.discordbot.command.Command;
import norravo.discordbot.command.CommandHandler;
import norravo.discordbot.command.CommandMain;
import norravo.discordbot.server.ServerOS;

import java.util.List;

import net.dv8tion.jda.api.entities.Guild;
import net.dv8tion.jda.api.events.interaction.command.SlashCommandInteractionEvent;

@Command(command = "")
public class MainCmd implements CommandHandler, CommandMain {

    /**
     * The three operations the admin subcommand accepts; valueOf on the upper-cased second
     * argument maps text such as "add" or "Remove" to these.
     */
    private enum AdminAction {
        ADD, CHECK, REMOVE
    }

    @Override
    public void execute(DiscordUser sender, List<String> args, SlashCommandInteractionEvent event) {
        // A null sender is checked under the literal id "admin".
        String userId = sender == null ? "admin" : sender.getAsUser().getId();
        if (args.size() == 0) {
            help(sender, event);
            return;
        }
        // Subcommand matching is case-insensitive, and several aliases share one branch.
        switch (args.get(0).toLowerCase()) {
            case "information", "info" -> info(sender, event);
            case "administrators", "administrator", "admin" -> {
                if (!CommandHandler.isBotAdministrators(userId)) {
                    CommandHandler.sendMessage(event, sender, "You are not bot administrator.");
                    return;
                }
                // Needs three arguments in all, e.g. "admin add 123" gives action ADD and id
                // "123"; "admin add" stops here.
                if (args.size() <= 2) {
                    CommandHandler.sendMessage(event, sender, "Please type action and user id.");
                    return;
                }
                AdminAction action;
                try {
                    action = AdminAction.valueOf(args.get(1).toUpperCase());
                } catch (Exception e) {
                    action = null;
                }
                if (action == null) {
                    CommandHandler.sendMessage(event, sender, "Invalid action. Exists action: ADD, CHECK, REMOVE");
                    return;
                }
                String id = args.get(2);
                admin(sender, event, action, id);
            }
            default -> help(sender, event);
        }
    }

    private void help(DiscordUser sender, SlashCommandInteractionEvent event) {
        String message = "/" + DiscordBot.getSettings().getBotCommand() + " info - Show bot information" +
                "\n/" + DiscordBot.getSettings().getBotCommand() + " admin <action> <userId> - User admin control";
        CommandHandler.sendMessageEmbed(event, sender, DiscordBot.getSettings().getBotName() + " Command Help", message);
    }

    private void info(DiscordUser sender, SlashCommandInteractionEvent event) {
        String serverCount = String.valueOf(DiscordBot.getBot().getGuilds().size());
        // Member counts are summed per guild, so a user who shares two guilds with the bot is
        // counted twice.
        int user = 0;
        for (Guild server : DiscordBot.getBot().getGuilds()) {
            user += server.getMemberCount();
        }
        String userCount = String.valueOf(user);
        String uptime = DiscordBot.getUptime();

        // Host figures are converted to text as returned by ServerOS; the "%" and "GB" printed
        // beside them are fixed labels.
        String cpuUsage = String.valueOf(ServerOS.getUsageCpu());
        String cpuCore = String.valueOf(ServerOS.getCpuCore());
        String memoryUsage = String.valueOf(ServerOS.getUsageMemory());
        String memoryTotal = String.valueOf(ServerOS.getTotalMemory());

        String message = "**Bot Information**" +
                "\n • Developed by: BotDeveloper" +
                "\n • Powered by: JDA 5.0.0-alpha.12" +
                "\n • Server count: " + serverCount +
                "\n • User count: " + userCount +
                "\n • Uptime: " + uptime +
                "\n\n**Host Information**" +
                "\n • CPU Usage: " + cpuUsage + "%" +
                "\n • CPU Core: " + cpuCore +
                "\n • Memory: " + memoryUsage + "/" + memoryTotal + " GB";
        CommandHandler.sendMessageEmbed(event, sender, DiscordBot.getSettings().getBotName() + " Bot Information", message);
    }

    private void admin(DiscordUser sender, SlashCommandInteractionEvent event, AdminAction action, String userId) {
        switch (action) {
            case ADD -> {
                // ADD refuses an id that already passes the administrator check, so no duplicate
                // entry is added.
                if (CommandHandler.isBotAdministrators(userId)) {
                    CommandHandler.sendMessage(event, sender, "User ID " + userId + " is bot administrator, cannot add more.");
                    return;
                }
                CommandHandler.addBotAdministrators(userId);
                CommandHandler.sendMessage(event, sender, "Added " + userId + " to bot administrator.");
            }
            case CHECK -> {
                boolean admin = CommandHandler.isBotAdministrators(userId);
                if (admin) {
                    CommandHandler.sendMessage(event, sender, "User ID " + userId + " is bot administrator.");
                } else {
                    CommandHandler.sendMessage(event, sender, "User ID " + userId + " isn't bot administrator.");
                }
            }
            case REMOVE -> {
                // REMOVE acts only on an id that currently passes the check; otherwise it replies
                // and changes nothing.
                if (!CommandHandler.isBotAdministrators(userId)) {
                    CommandHandler.sendMessage(event, sender, "User ID " + userId + " isn't bot administrator, cannot remove.");
                    return;
                }
                CommandHandler.removeBotAdministrators(userId);
                CommandHandler.sendMessage(event, sender, "Remove " + userId + " from bot administrator.");
            }
        }
    }
}
