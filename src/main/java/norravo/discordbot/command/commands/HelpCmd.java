/*
 * Lists registered commands in pages of five. execute parses an optional page number, then def
 * asks the command map for the page count and that page's commands, formatting each as "/name -
 * description" inside an embed titled with the bot name and page position.
 */
package norravo.discordbot.command.commands;

import norravo.discordbot.DiscordBot;
import norravo.discordbot.bot.user.DiscordUser;
import norravo.discordbot.command.Command;
import norravo.discordbot.command.CommandHandler;

import java.util.List;

import net.dv8tion.jda.api.events.interaction.command.SlashCommandInteractionEvent;

@Command(
        command = "help",
        description = "Show all command"
)
public class HelpCmd implements CommandHandler {

    private String usage = "/help [<page>]";
    private final int size = 5;

    @Override
    public void execute(DiscordUser sender, List<String> args, SlashCommandInteractionEvent event) {
        // Without an argument the first page is shown; a non-numeric argument stops with an error
        // instead of falling back to page 1.
        int page = 1;
        if (args.size() > 0) {
            try {
                page = Integer.parseInt(args.get(0));
            } catch (Exception e) {
                CommandHandler.sendMessage(event, sender, "You must type a integer.");
                return;
            }
        }
        def(sender, event, page);
    }

    private void def(DiscordUser sender, SlashCommandInteractionEvent event, int page) {
        // Values below one become one, so "/help 0" or "/help -3" show page 1.
        page = Math.max(1, page);
        int maxPage = DiscordBot.getCommandMap().maxPage(size);
        List<Command> commands = DiscordBot.getCommandMap().getPage(size, page);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < commands.size(); i++) {
            Command cmd = commands.get(i);
            sb.append("/").append(cmd.command()).append(" - ").append(cmd.description());
            if (i < commands.size() - 1) {
                sb.append("\n");
            }
        }
        String message = sb.toString();
        // The title clamps the shown page to maxPage, e.g. page 9 of 3 is labelled "(3/3)", though
        // the list itself still comes from getPage with 9.
        CommandHandler.sendMessageEmbed(event, sender, DiscordBot.getSettings().getBotName() + " Command (" + Math.min(page, maxPage) + "/" + maxPage + ")", message);
    }
}
