/*
 * Shows or changes a guild's language setting for guild administrators. With no arguments it
 * replies with the current guild locale; "set <lang>" stores the new value in the guild's
 * "language" data file under the path "value" and confirms it. Console senders, non-administrators
 * and unknown subcommands each get a short reply instead.
 */
package norravo.discordbot.commands;

import norravo.discordbot.data.GuildData;
import norravo.discordbot.discord.DiscordCommandExecutor;
import norravo.discordbot.discord.DiscordMessages;
import norravo.discordbot.discord.DiscordSender;
import norravo.discordbot.discord.DiscordServer;

import net.dv8tion.jda.api.entities.MessageChannel;
import net.dv8tion.jda.api.events.interaction.command.SlashCommandInteractionEvent;

public class LanguageCmd extends DiscordCommandExecutor {

    @Override
    public final String getDescription() {
        return "Language Command";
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

        // Administrator rights are checked against the member within this guild, so the same user
        // may pass in one guild and fail in another.
        if (!DiscordServer.isAdministrators(guild_id, author.getMember())) {
            String msg = DiscordMessages.get(guild_id, user_id, "not_administrators", null);
            event.reply(msg).queue();
            return;
        }

        if (args.length == 0) {
            String language = DiscordMessages.getGuildLocale(guild_id);
            // The localized template carries a "<lang>" marker that is replaced with the locale
            // code read back from DiscordMessages.
            String msg = DiscordMessages.get(guild_id, user_id, "guild_language_show", null).replace("<lang>", language);

            event.reply(msg).queue();
            return;
        }

        // Only the subcommand is lower-cased, so "SET" and "set" both match, while the language
        // value in args[1] is stored exactly as typed.
        switch (args[0].toLowerCase()) {
            case "set" -> {
                if (args.length == 1) {
                    String msg = DiscordMessages.get(guild_id, user_id, "invalid_argument", null);
                    event.reply(msg).queue();
                    return;
                }
                String language = args[1];

                // Writes straight to guilddata/<guild_id>/language.yml through GuildData.set,
                // which creates the file if it does not exist yet.
                GuildData.set(guild_id, "language", "value", language);
                String msg = DiscordMessages.get(guild_id, user_id, "guild_language_set", null).replace("<lang>", language);
                event.reply(msg).queue();
            }
            default -> event.reply("!<cmd>").queue();
        }
    }
}
