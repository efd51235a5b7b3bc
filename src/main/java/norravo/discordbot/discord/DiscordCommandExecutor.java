/*
 * Keeps a static registry of slash-command handlers keyed by lowercase name, plus an alias map
 * from lowercase alias to the lowercase target name. registerCommand fills both maps, getCommand
 * resolves a name directly and then through the aliases, and unregisterCommand drops a command
 * together with every alias pointing at it. update publishes only what is registered at the moment
 * it runs, so commands must be registered before calling it. Subclasses supply the handling logic
 * and the description shown in Discord.
 */
package norravo.discordbot.discord;

import norravo.discordbot.DiscordBot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.dv8tion.jda.api.entities.MessageChannel;
import net.dv8tion.jda.api.events.interaction.command.SlashCommandInteractionEvent;
import net.dv8tion.jda.api.interactions.commands.OptionType;
import net.dv8tion.jda.api.interactions.commands.build.CommandData;
import net.dv8tion.jda.api.interactions.commands.build.Commands;

public abstract class DiscordCommandExecutor {

	private static HashMap<String, DiscordCommandExecutor> command_list = new HashMap<>();
	private static HashMap<String, String> command_aliases = new HashMap<>();

	public static DiscordCommandExecutor getCommand(String command) {
		DiscordCommandExecutor executor = command_list.get(command.toLowerCase());
		// Falls back to the alias map when the name is not a command, so "p" mapped to "ping"
		// returns the ping executor.
		if(executor == null) executor = command_list.get(command_aliases.get(command.toLowerCase()));
		return executor;
	}
	public static void registerCommand(String command, DiscordCommandExecutor executor, List<String> aliases) {
		// The first registration wins: registering "ping" after "Ping" is a no-op, and the later
		// aliases are discarded too.
		if(command_list.containsKey(command.toLowerCase())) return;

		command_list.put(command.toLowerCase(), executor);

		if(aliases != null) {
			for(String alias : aliases) {
				// An alias that is already taken keeps its first target.
				if(command_aliases.containsKey(alias.toLowerCase())) continue;
				command_aliases.put(alias.toLowerCase(), command.toLowerCase());
			}
		}
	}
	public static void update() {
		List<CommandData> cmds = new ArrayList<>();
		// Every alias is published as its own slash command, with the target's description and a
		// single optional "argument" string option. An alias spelled as a command name is left to
		// that command, as in getCommand.
		for(String alias : command_aliases.keySet()) {
			if(command_list.containsKey(alias)) continue;
			cmds.add(Commands.slash(alias, getCommand(alias).getDescription())
				.addOption(OptionType.STRING, "argument", "Command Argument"));
		}
		for(String command : command_list.keySet()) {
			cmds.add(Commands.slash(command, getCommand(command).getDescription())
				.addOption(OptionType.STRING, "argument", "Command Argument"));
		}
		// Replaces the bot's whole global command set with this list, and sends the request
		// asynchronously.
		DiscordBot.getBot().updateCommands().addCommands(cmds).queue();
	}
	public static void unregisterCommand(String command) {
		// Iterates over a copy of the keys so that removing entries inside the loop does not throw
		// ConcurrentModificationException.
		List<String> aliases = new ArrayList<>(command_aliases.keySet());
		for(String alias : aliases) {
			if(command_aliases.get(alias).equals(command.toLowerCase())) {
				command_aliases.remove(alias);
			}
		}
		if(command_list.containsKey(command.toLowerCase()))
			command_list.remove(command.toLowerCase());
	}

	public abstract void execute(DiscordSender sender, MessageChannel channel, SlashCommandInteractionEvent event, String[] args);
	public abstract String getDescription();
}
