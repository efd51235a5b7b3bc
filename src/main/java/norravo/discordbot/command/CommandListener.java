/*
 * Turns each slash command from a non-bot user into one text line of the form "name argument" and
 * passes it to the shared CommandMap, which splits it again.
 */
package norravo.discordbot.command;

import norravo.discordbot.DiscordBot;
import norravo.discordbot.bot.user.DiscordUser;

import net.dv8tion.jda.api.events.interaction.command.SlashCommandInteractionEvent;
import net.dv8tion.jda.api.hooks.ListenerAdapter;

public class CommandListener extends ListenerAdapter {

	@Override
	public void onSlashCommandInteraction(SlashCommandInteractionEvent event) {
		if (event.getUser().isBot())
			return;

		String cmd = event.getName();
		// Without the option the line ends in a space, which invoke trims; "/help 2" becomes "help
		// 2".
		String argument = event.getOption("argument") != null ? event.getOption("argument").getAsString() : "";

		String rawMessage = cmd + " " + argument;
		DiscordUser sender = new DiscordUser(event.getUser(), event.getMember());

		DiscordBot.getCommandMap().invoke(sender, rawMessage, event);
	}
}
