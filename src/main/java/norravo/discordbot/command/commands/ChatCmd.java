/*
 * Lets a bot administrator post arbitrary text to any text channel the bot can see. execute checks
 * the caller, splits the arguments into a channel id and a message, looks the channel up through
 * the bot and queues the message, replying to the caller at each outcome.
 */
package norravo.discordbot.command.commands;

import norravo.discordbot.DiscordBot;
import norravo.discordbot.bot.user.DiscordUser;
import norravo.discordbot.command.Command;
import norravo.discordbot.command.CommandHandler;

import java.util.List;

import net.dv8tion.jda.api.entities.TextChannel;
import net.dv8tion.jda.api.events.interaction.command.SlashCommandInteractionEvent;

@Command(
        command = "chat",
        usage = "/chat <channelId> <message>",
        description = "Chat message to channel via bot"
)
public class ChatCmd implements CommandHandler {

    private String usage = "/chat <channelId> <message>";

    @Override
    public void execute(DiscordUser sender, List<String> args, SlashCommandInteractionEvent event) {
        // A null sender is checked under the literal id "admin", so whether it passes depends on
        // that entry in the administrator list.
        String userId = sender == null ? "admin" : sender.getAsUser().getId();
        if (!CommandHandler.isBotAdministrators(userId)) {
            CommandHandler.sendMessage(event, sender, "You are not bot administrator.");
            return;
        }
        // At least two arguments are needed: the channel id plus one word of text.
        if (args.size() <= 1) {
            CommandHandler.sendMessage(event, sender, "Usage: " + usage);
            return;
        }
        String channelId = args.get(0);
        // Rejoins the remaining words with single spaces, e.g. ["123", "hi", "there"] gives
        // channel "123" and message "hi there".
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i < args.size(); i++) {
            sb.append(args.get(i));
            if (i < args.size() - 1) {
                sb.append(" ");
            }
        }
        String message = sb.toString();
        TextChannel channel = DiscordBot.getBot().getTextChannelById(channelId);
        if (channel == null) {
            CommandHandler.sendMessage(event, sender, "I can't find this text channel.");
            return;
        }
        // queue() submits the send asynchronously, so the success reply below means the send was
        // submitted, not that it was delivered.
        channel.sendMessage(message).queue();
        CommandHandler.sendMessage(event, sender, "Force bot send message success.");
    }
}
