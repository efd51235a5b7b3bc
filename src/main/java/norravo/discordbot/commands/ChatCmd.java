/*
 * Lets a bot-wide administrator post a message into any text channel by id, using the first
 * argument as the channel id and the remaining arguments as the text. Console senders and users
 * who fail the administrator check get a localized refusal, and too few arguments get a usage
 * hint.
 */
package norravo.discordbot.commands;

import norravo.discordbot.DiscordBot;
import norravo.discordbot.discord.DiscordCommandExecutor;
import norravo.discordbot.discord.DiscordMessages;
import norravo.discordbot.discord.DiscordSender;
import norravo.discordbot.discord.DiscordServer;

import net.dv8tion.jda.api.entities.MessageChannel;
import net.dv8tion.jda.api.entities.TextChannel;
import net.dv8tion.jda.api.events.interaction.command.SlashCommandInteractionEvent;

public class ChatCmd extends DiscordCommandExecutor {

    @Override
    public final String getDescription() {
        return "Chat Command";
    }


    @Override
    public void execute(DiscordSender author, MessageChannel channel, SlashCommandInteractionEvent event, String[] args) {
        if (author.isConsole()) {
            String msg = DiscordMessages.get("", "", "not_user", null);
            event.reply(msg).queue();
            return;
        }

        String guild_id = event.getTextChannel().getGuild().getId();
        String user_id = author.getUser().getId();

        // Unlike the guild-level check in other commands, this passes only the user id, so the
        // permission does not depend on the guild the command was run in.
        if (!DiscordServer.isAdministrators(author.getUser().getId())) {
            String msg = DiscordMessages.get(guild_id, user_id, "not_bot_administrators", null);
            event.reply(msg).queue();
            return;
        }

        // At least two arguments are needed, a channel id and one word of text; with only the id
        // there is nothing to send.
        if (args.length <= 1) {
            if (author.isConsole()) DiscordBot.getLogger().info("!chat <channel_id> <msg>");
            else event.reply("!chat <channel_id> <msg>").queue();
            return;
        }

        String channel_id = args[0];

        // Rejoins the words after the channel id with single spaces, e.g. args ["123", "hello",
        // "world"] gives "hello world".
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i < args.length; i++) {
            sb.append(args[i]);
            if (i < args.length - 1) sb.append(" ");
        }
        String chat = sb.toString();

        TextChannel tc = DiscordBot.getBot().getTextChannelById(channel_id);

        // An unknown channel id ends the command silently, without any reply to the user.
        if (tc == null) return;

        tc.sendMessage(chat).queue();
    }
}
