/*
 * Routes slash-command interactions from non-bot users to the executor registered under the
 * command's name, passing the optional "argument" text split on single spaces.
 */
package norravo.discordbot.discord;

import net.dv8tion.jda.api.events.interaction.command.SlashCommandInteractionEvent;
import net.dv8tion.jda.api.hooks.ListenerAdapter;

public class DiscordCommandListener extends ListenerAdapter {

	@Override
	public void onSlashCommandInteraction(SlashCommandInteractionEvent event) {
		if(event.getUser().isBot()) return;
		String cmd = event.getName();
		String argument = event.getOption("argument") != null ? event.getOption("argument").getAsString() : "";

		DiscordCommandExecutor executor = DiscordCommandExecutor.getCommand(cmd);
		if(executor == null) return;

		DiscordSender sender = new DiscordSender(event.getUser(), event.getMember(), false);
		// An empty argument becomes an empty array rather than {""}, while "a  b" splits into "a",
		// "", "b".
		executor.execute(sender, event.getChannel(), event, argument.isEmpty() ? new String[]{} : argument.split(" "));
	}
}
