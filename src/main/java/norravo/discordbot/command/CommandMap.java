/*
 * Registers command handlers and resolves text lines to them. On construction, every class
 * annotated with @Command is instantiated and stored, either as the main command, named from the
 * bot settings, or under its own annotation. Plugins add and remove their commands through the
 * public methods and keep them in separate per-plugin maps. All of these share a single alias map.
 * getHandler tries plugin commands first, then built-in names, then aliases. updateSlashCommand
 * publishes every name to Discord, while maxPage and getPage page through the primary names in
 * registration order.
 */
package norravo.discordbot.command;

import norravo.discordbot.DiscordBot;
import norravo.discordbot.bot.user.DiscordUser;
import norravo.discordbot.plugin.api.DiscordPlugin;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.dv8tion.jda.api.events.interaction.command.SlashCommandInteractionEvent;
import net.dv8tion.jda.api.interactions.commands.OptionType;
import net.dv8tion.jda.api.interactions.commands.build.CommandData;
import net.dv8tion.jda.api.interactions.commands.build.Commands;

import org.reflections.Reflections;

public final class CommandMap {

    /**
     * Built-in commands found by scan, keyed by primary name.
     */
    private final Map<String, CommandHandler> commands = new HashMap<>();
    /**
     * Commands added by each plugin, kept apart so unregisterCommand(plugin) can remove them
     * together.
     */
    private final Map<DiscordPlugin, Map<String, CommandHandler>> pluginCommands = new HashMap<>();
    
    /**
     * Aliases of both built-in and plugin commands; a later registration of the same alias
     * replaces the earlier handler.
     */
    private final Map<String, CommandHandler> aliases = new HashMap<>();
    /**
     * Maps every primary name and alias to its annotation; updateSlashCommand reads descriptions
     * from it.
     */
    private final Map<String, Command> annotations = new LinkedHashMap<>();
    /**
     * Maps primary names only, in insertion order, so the paging methods list each command once.
     */
    private final Map<String, Command> annotationsWithoutAliases = new LinkedHashMap<>();

    public CommandMap() {
        scan();
    }

    /**
     * Each annotated class needs a no-argument constructor. Any exception skips that class, and is
     * logged.
     */
    private void scan() {
        Reflections reflector = DiscordBot.reflector;
        Set<Class<?>> classes = reflector.getTypesAnnotatedWith(Command.class);
        
        classes.forEach(annotated -> {
            // Any exception here, including a missing no-argument constructor, skips this class
            // and is logged.
            try {
                Command command = annotated.getAnnotation(Command.class);
                Object object = annotated.getDeclaredConstructor().newInstance();
                // CommandMain is tested first, so a class implementing both interfaces becomes the
                // main command and its own annotation is ignored. Such a class must still
                // implement CommandHandler, otherwise the cast below throws and the class is
                // skipped. A class implementing neither interface is created and then dropped.
                if (object instanceof CommandMain) {
                	// Each method reads the settings when it is called, so the settings must be
                	// loaded before this map is built; main does so.
                	Command cmd = new Command() {
						@Override
						public Class<? extends Annotation> annotationType() {
							return Command.class;
						}

						@Override
						public String command() {
							return DiscordBot.getSettings().getBotCommand();
						}

						@Override
						public String usage() {
							return "";
						}

						@Override
						public String[] aliases() {
							return DiscordBot.getSettings().getBotCommandAliases();
						}

						@Override
						public String description() {
							return DiscordBot.getSettings().getBotCommandDescription();
						}
                	};
                    registerMainCommand(cmd.command(), (CommandHandler)object, cmd);
                } else if (object instanceof CommandHandler) {
                    registerCommand(command.command(), (CommandHandler)object);
                }
            } catch (Exception ex) {
                DiscordBot.getLogger().error("Can't register command " + annotated.getName(), ex);
            }
        });
    }
    
    private CommandMap registerMainCommand(String command, CommandHandler handler, Command annotation) {
        this.annotations.put(command, annotation);
        this.annotationsWithoutAliases.put(command, annotation);
        
        this.commands.put(command, handler);
        if (annotation.aliases().length > 0) {
            for (String alias : annotation.aliases()) {
                this.aliases.put(alias, handler);
                this.annotations.put(alias, annotation);
            }
        }
        return this;
    }
    
    private CommandMap registerCommand(String command, CommandHandler handler) {
        // The handler's class must carry @Command, because its aliases are read from there rather
        // than from the name argument.
        Command annotation = handler.getClass().getAnnotation(Command.class);

        this.annotations.put(command, annotation);
        this.annotationsWithoutAliases.put(command, annotation);
        
        this.commands.put(command, handler);
        if (annotation.aliases().length > 0) {
            for (String alias : annotation.aliases()) {
                this.aliases.put(alias, handler);
                this.annotations.put(alias, annotation);
            }
        }
        return this;
    }

    public CommandMap registerCommand(DiscordPlugin plugin, String command, CommandHandler handler) {
        Command annotation = handler.getClass().getAnnotation(Command.class);

        this.annotations.put(command, annotation);
        this.annotationsWithoutAliases.put(command, annotation);

        if (!this.pluginCommands.containsKey(plugin)) {
        	this.pluginCommands.put(plugin, new HashMap<>());
        }
        
        // Plugin commands go only into pluginCommands, never into commands, so unregisterCommand
        // can find and remove them.
        pluginCommands.get(plugin).put(command, handler);
        if (annotation.aliases().length > 0) {
            for (String alias : annotation.aliases()) {
                this.aliases.put(alias, handler);
                this.annotations.put(alias, annotation);
            }
        }
        return this;
    }

    public CommandMap unregisterCommand(String command) {
    	DiscordPlugin plugin = null;
    	
    	// Only plugin commands are searched, so built-in commands cannot be removed; the first
    	// plugin holding the name is used.
    	for (DiscordPlugin discordPlugin : pluginCommands.keySet()) {
    		if (pluginCommands.get(discordPlugin).containsKey(command)) {
    			plugin = discordPlugin;
    			break;
    		}
    	}
    	
    	if (plugin == null) {
    		return this;
    	}
    	
        CommandHandler handler = this.pluginCommands.get(plugin).get(command);
        
        if (handler == null) {
            return this;
        }
        
        Command annotation = handler.getClass().getAnnotation(Command.class);

        	
        this.annotations.remove(command);
        this.annotationsWithoutAliases.remove(command);
        
        this.pluginCommands.get(plugin).remove(command);
        
        // Aliases are removed from both maps, so neither getHandler nor updateSlashCommand can
        // still see the command.
        if (annotation.aliases().length > 0) {
            for (String alias : annotation.aliases()) {
            	this.aliases.remove(alias);
            	this.annotations.remove(alias);
            }
        }
        return this;
    }

    public CommandMap unregisterCommand(DiscordPlugin plugin) {
        if (this.pluginCommands.containsKey(plugin)) {
            // The names are copied first, because unregisterCommand(String) removes entries from
            // this same map while the loop runs.
            for (String command : new ArrayList<>(this.pluginCommands.get(plugin).keySet())) {
                unregisterCommand(command);
            }
        }
        this.pluginCommands.remove(plugin);
        return this;
    }
    
    public CommandHandler getHandler(String command) {
    	CommandHandler handler = null;

    	// Plugin maps are searched in HashMap order, so if two plugins use the same name, which
    	// one wins is not fixed.
    	for (DiscordPlugin discordPlugin : pluginCommands.keySet()) {
        	handler = pluginCommands.get(discordPlugin).get(command);
        	if (handler != null) {
        		break;
        	}
    	}
    	
    	// Plugin commands are checked before built-in names, and aliases only after both, so a
    	// real name always beats an alias of the same text.
    	if (handler == null) {
    		handler = commands.get(command);
    	}
    	
    	if (handler == null) {
    		handler = aliases.get(command);
    	}
		
    	return handler;
    }

    public CommandHandler invoke(DiscordUser sender, String rawMessage, SlashCommandInteractionEvent event) {
        rawMessage = rawMessage.trim();
        // Splits on single spaces: "ping a b" gives the command "ping" and the arguments [a, b],
        // while "ping a  b" also yields an empty argument. An empty line looks up the command "".
        String[] split = rawMessage.split(" ");
        // A LinkedList makes the remove(0) below cheap.
        List<String> args = new LinkedList<>(Arrays.asList(split));

        String command = args.remove(0);
        CommandHandler handler = getHandler(command);

        // Returns null for an unknown command. An exception thrown by execute is not caught here
        // and goes back to the caller.
        if (handler == null) {
            return null;
        }
        
        handler.execute(sender, args, event);
        return handler;
    }
    
    public void updateSlashCommand() {
    	// Each name is published as its own slash command with one optional string option,
    	// "argument", which CommandListener reads back.
    	List<CommandData> cmds = new ArrayList<>();
    	
        for (String alias : aliases.keySet()) {
        	// A command of the same name wins the lookup, so the name is published once, below.
        	if (commands.containsKey(alias) || pluginCommands.values().stream().anyMatch(map -> map.containsKey(alias)))
        		continue;
        	Command cmd = annotations.get(alias);
        	cmds.add(Commands.slash(alias, cmd.description()).addOption(OptionType.STRING, "argument", "Command Argument"));
        }
        
        for (String command : commands.keySet()) {
        	Command cmd = annotations.get(command);
        	cmds.add(Commands.slash(command, cmd.description()).addOption(OptionType.STRING, "argument", "Command Argument"));
        }
    	
        for (DiscordPlugin plugin : pluginCommands.keySet()) {
        	for (String command : pluginCommands.get(plugin).keySet()) {
        		Command cmd = annotations.get(command);
            	cmds.add(Commands.slash(command, cmd.description()).addOption(OptionType.STRING, "argument", "Command Argument"));
        	}
        }
    	
        // Sends the whole list asynchronously; Discord replaces the bot's global commands with it.
        DiscordBot.getBot().updateCommands().addCommands(cmds).queue();
    }

	public int maxPage(int size) {
		if (size <= 0) return 0;
		int commandSize = annotationsWithoutAliases.size();
	    // Ceiling division; 7 commands with 3 per page give 2 + 1 = 3 pages. A size of zero or
	    // less gives 0.
	    int page = commandSize / size + (commandSize % size == 0 ? 0 : 1);
	    
	    return page;
	}
	
	public List<Command> getPage(int size, int page) {
	    int maxPage = maxPage(size);
	    // Pages start at 1. A page below 1 becomes 0 and returns an empty list, and a page above
	    // the last becomes the last page.
	    page = Math.max(0, Math.min(page, maxPage));
	    
	    if (page == 0 || size <= 0) {
		    return new ArrayList<>();
	    }
	    
	    int index = page * size - size;
	    // With 7 commands, size 3 and page 3, the index is 6 and maxIndex is min(9, 7) - 1 = 6, so
	    // one command is returned.
	    int maxIndex = Math.min(index + size, annotationsWithoutAliases.size()) - 1;
	    
	    List<Command> listCommand = new ArrayList<Command>();
	    List<Command> annotationsCommand = new ArrayList<Command>(annotationsWithoutAliases.values());
	    
	    for(int i = index; i <= maxIndex; i++) {
	    	listCommand.add(annotationsCommand.get(i));
	    }
	    return listCommand;
	}
	

}
