/*
 * Sends a direct message to a user given by id, as plain text, a Message or an embed, through a
 * chain of asynchronous JDA calls.
 */
package norravo.discordbot.utils;

import norravo.discordbot.DiscordBot;

import net.dv8tion.jda.api.entities.Message;
import net.dv8tion.jda.api.entities.MessageEmbed;
import net.dv8tion.jda.api.entities.User;

public class DiscordUtils {

    public static void sendPrivateMessage(String userId, Message message) {
        // Map turns the user lookup into a pending channel action, so the outer callback must
        // queue it again before sending; each call returns at once without waiting.
        DiscordBot.getBot()
                .retrieveUserById(userId)
                .map(User::openPrivateChannel)
                .queue(c -> c.queue(channel -> channel.sendMessage(message).queue()));
    }

    public static void sendPrivateMessage(String userId, String message) {
        DiscordBot.getBot()
                .retrieveUserById(userId)
                .map(User::openPrivateChannel)
                .queue(c -> c.queue(channel -> channel.sendMessage(message).queue()));
    }

    public static void sendPrivateMessage(String userId, MessageEmbed message) {
        DiscordBot.getBot()
                .retrieveUserById(userId)
                .map(User::openPrivateChannel)
                .queue(c -> c.queue(channel -> channel.sendMessageEmbeds(message).queue()));
    }
}
