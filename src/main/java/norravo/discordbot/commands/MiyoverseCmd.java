/*
 * Replies to the "info" subcommand with an embed of bot statistics: guild count, summed member
 * count, uptime, CPU and memory figures, and a library version string. The numbers are gathered
 * into a placeholder map that DiscordMessages.get fills into the localized "info_description"
 * text, and the embed takes its colour from the bot settings. Console senders get a refusal, and a
 * missing or unknown subcommand gets the "!<cmd>" reply.
 */
package norravo.discordbot.commands;

import norravo.discordbot.DiscordBot;
import norravo.discordbot.discord.DiscordCommandExecutor;
import norravo.discordbot.discord.DiscordMessages;
import norravo.discordbot.discord.DiscordSender;
import norravo.discordbot.server.ServerOS;

import java.util.HashMap;

import net.dv8tion.jda.api.EmbedBuilder;
import net.dv8tion.jda.api.entities.Guild;
import net.dv8tion.jda.api.entities.MessageChannel;
import net.dv8tion.jda.api.events.interaction.command.SlashCommandInteractionEvent;

public class MiyoverseCmd extends DiscordCommandExecutor {

    @Override
    public final String getDescription() {
        return "Miyoverse Command";
    }

    @Override
    public void execute(DiscordSender author, MessageChannel channel, SlashCommandInteractionEvent event, String[] args) {
        if (author.isConsole()) {
            String msg = DiscordMessages.get("", "", "not_user", null);
            event.reply(msg).queue();
            return;
        }


        if (args.length == 0) {
            event.reply("!<cmd>").queue();
            return;
        }


        switch (args[0].toLowerCase()) {
            case "info" -> {

                // Counts every guild the bot is currently in, as returned by the bot's guild list.
                String serverCount = String.valueOf(DiscordBot.getBot().getGuilds().size());

                // Adds up each guild's member count, so a person in two guilds is counted twice;
                // guilds of 10 and 5 members give 15 even if they share members.
                int user = 0;
                for (Guild server : DiscordBot.getBot().getGuilds()) {
                    user += server.getMemberCount();
                }
                String userCount = String.valueOf(user);

                String uptime = DiscordBot.getUptime();

                String cpuUsage = String.valueOf(ServerOS.getUsageCpu());
                String cpuCore = String.valueOf(ServerOS.getCpuCore());

                String memoryUsage = String.valueOf(ServerOS.getUsageMemory());
                String memoryTotal = String.valueOf(ServerOS.getTotalMemory());


                // Keys are written with surrounding percent signs and must match the placeholders
                // in the "info_description" message text for the values to appear.
                HashMap<String, String> replace = new HashMap<>();
                replace.put("%server_count%", serverCount);
                replace.put("%user_count%", userCount);

                replace.put("%uptime%", uptime);

                replace.put("%cpu_usage%", cpuUsage);
                replace.put("%cpu_core%", cpuCore);

                replace.put("%memory_usage%", memoryUsage);
                replace.put("%memory_total%", memoryTotal);

                replace.put("%jda_version%", "5.0.0-alpha.12");

                // The title lookup passes no replacement map, so it is used as the localized text
                // stands; both lookups use the guild of the channel and the requesting user.
                String title = DiscordMessages.get(event.getTextChannel().getGuild().getId(), author.getUser().getId(), "info_title", null);
                String description = DiscordMessages.get(event.getTextChannel().getGuild().getId(), author.getUser().getId(), "info_description", replace);

                EmbedBuilder eb = new EmbedBuilder();
                eb.setColor(DiscordBot.getSettings().getColor());
                eb.setTitle(title);
                eb.setDescription(description);

                // The embed is sent as the interaction reply, so the command needs to answer only
                // once here.
                event.replyEmbeds(eb.build()).queue();
            }

            default -> event.reply("!<cmd>").queue();
        }
    }
}
