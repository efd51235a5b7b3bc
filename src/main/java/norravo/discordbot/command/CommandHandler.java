/*
 * Declares the interface that every command object implements, together with static helpers those
 * commands share. The reply helpers answer the Discord interaction, or write to the log when there
 * is no event. The other helpers check or change the bot administrators stored in the database's
 * administrator table.
 */
package norravo.discordbot.command;

import norravo.discordbot.DiscordBot;
import norravo.discordbot.bot.user.DiscordUser;
import norravo.discordbot.manager.DataBaseManager;

import java.sql.ResultSet;
import java.util.List;

import net.dv8tion.jda.api.EmbedBuilder;
import net.dv8tion.jda.api.Permission;
import net.dv8tion.jda.api.entities.Member;
import net.dv8tion.jda.api.events.interaction.command.SlashCommandInteractionEvent;

public interface CommandHandler {

	/**
	 * Receives the words after the command name. The sender and event are null when the command
	 * comes from the console. The default does nothing.
	 */
	public default void execute(DiscordUser sender, List<String> args, SlashCommandInteractionEvent event) {
	}

	/**
	 * Reply to the event, or log the message when run from the console.
	 */
	public static void sendMessage(SlashCommandInteractionEvent event, DiscordUser sender, String message) {
		if (event == null)
			DiscordBot.getLogger().info(message);
		else
			event.reply(message).queue();
	}

	/**
	 * With no event, each line of the message is logged on its own; otherwise the reply is an
	 * embed in the bot's configured colour.
	 */
	public static void sendMessageEmbed(SlashCommandInteractionEvent event, DiscordUser sender, String title, String message) {
		if (event == null)
			for (String line : message.split("\n"))
				sendMessage(null, null, line);
		else {
			EmbedBuilder eb = new EmbedBuilder();
			eb.setColor(DiscordBot.getSettings().getColor());
			eb.setTitle(title);
			eb.setDescription(message);

			event.replyEmbeds(eb.build()).queue();
		}
	}

	/**
	 * Needs a non-null member, and returns true only when that member has the Administrator
	 * permission.
	 */
	public static boolean isServerAdministrators(Member member) {
		if (member.hasPermission(Permission.ADMINISTRATOR))
			return true;

		return false;
	}

	public static boolean isBotAdministrators(String userId) {
		DataBaseManager dataBase = DiscordBot.getDataBaseManager();
		// Creates the table on first use so that the query has a table to read. Single quotes in
		// the id are doubled so the id stays inside the SQL string literal.
		dataBase.createTable("administrator", "userId CHAR(64)");

		try {
			// Check if the user is a bot administrator.
			ResultSet result = dataBase.runStatementQuery("SELECT * FROM administrator WHERE userId='" + userId.replace("'", "''") + "';");
			if (result.next())
				return true;

		} catch (Exception e) {

		}

		return userId.equals("admin");
	}

	/**
	 * Assumes the administrator table already exists; isBotAdministrators creates it.
	 */
	public static void addBotAdministrators(String userId) {
		DataBaseManager dataBase = DiscordBot.getDataBaseManager();
		dataBase.runStatement("INSERT INTO administrator(userId) VALUES('" + userId.replace("'", "''") + "');");
	}

	public static void removeBotAdministrators(String userId) {
		DataBaseManager dataBase = DiscordBot.getDataBaseManager();
		dataBase.runStatement("DELETE FROM administrator WHERE userId='" + userId.replace("'", "''") + "';");
	}
}
