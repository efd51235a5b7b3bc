/*
 * Starts the bot process. It parses command-line settings, logs in to Discord through JDA and
 * starts an uptime counter. It then builds the command map, plugin manager, database manager and
 * task scheduler, enables plugins, publishes slash commands, runs scheduled tasks and finally
 * reads commands from the local console. All of this lives in static fields, so each getter
 * returns null until main has reached the step that sets it. Slash commands from Discord and
 * console lines both end in CommandMap.invoke, and the console passes a null sender and event. A
 * shutdown hook disables plugins, detaches listeners, clears the published slash commands and
 * stops JDA.
 */
package norravo.discordbot;

import norravo.discordbot.command.CommandHandler;
import norravo.discordbot.command.CommandListener;
import norravo.discordbot.command.CommandMap;
import norravo.discordbot.discord.DiscordSettings;
import norravo.discordbot.manager.DataBaseManager;
import norravo.discordbot.plugin.PluginManager;
import norravo.discordbot.scheduler.ServerTaskScheduler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.awt.Color;
import java.io.File;
import java.io.IOError;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import net.dv8tion.jda.api.JDA;
import net.dv8tion.jda.api.JDABuilder;
import net.dv8tion.jda.api.entities.Activity;
import net.dv8tion.jda.api.interactions.commands.build.CommandData;
import net.dv8tion.jda.api.requests.GatewayIntent;
import net.dv8tion.jda.api.utils.Compression;
import net.dv8tion.jda.api.utils.cache.CacheFlag;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jline.reader.EndOfFileException;
import org.jline.reader.LineReader;
import org.jline.reader.LineReaderBuilder;
import org.jline.reader.UserInterruptException;
import org.jline.terminal.Terminal;
import org.jline.terminal.TerminalBuilder;
import org.reflections.Reflections;

public class DiscordBot {

	// Logger
	private static final Logger log = LogManager.getLogger(DiscordBot.class);
	/**
	 * Built lazily by getConsole and reused by startConsole.
	 */
	private static LineReader consoleLineReader = null;
	/**
	 * One pretty-printing Gson instance, shared through getGsonFactory.
	 */
	private static final Gson gson = new GsonBuilder().setPrettyPrinting().create();
	public static final Reflections reflector = new Reflections("norravo.discordbot");

	// ===== BOT ======
	private static CommandMap commandMap;
	/**
	 * Filled by setupFromArgs and read later by wakeUpBot, the command replies and the main
	 * command's annotation.
	 */
	private static DiscordSettings discordSettings;
	/**
	 * Set only by wakeUpBot; if the build fails the process exits, so code running after it can
	 * rely on a value.
	 */
	private static JDA BOT;

	public static void main(String[] args) {
		// Settings must be parsed first, because wakeUpBot reads the token and the activity from
		// them.
		setupFromArgs(args);
		wakeUpBot();

		uptimeCount();

		// Add event listeners //
		BOT.addEventListener(new CommandListener());

		// Load plugin, database and server task scheduler.
		commandMap = new CommandMap();
		pluginManager = new PluginManager();
		dataBaseManager = new DataBaseManager();
		scheduler = new ServerTaskScheduler();

		// Plugins are enabled before updateSlashCommand, so any plugin command registered during
		// enablePlugins is part of the published list.
		pluginManager.enablePlugins();
		commandMap.updateSlashCommand();
		scheduler.runTasks();

		// Registered before startConsole, which returns only when the console input ends.
		Runtime.getRuntime().addShutdownHook(new Thread(DiscordBot::onShutdown));

		// Blocks the main thread until the console input ends.
		startConsole();
	}

	/**
	 * Add arguments to "discordSettings" class.
	 * 
	 * @param args
	 */
	private static void setupFromArgs(String[] args) {
		discordSettings = new DiscordSettings();

		// Each argument is matched by its prefix. Unknown arguments are ignored, and a repeated
		// argument overwrites the earlier value.
		for (int i = 0; i < args.length; i++) {
			String p = args[i];
			if (p.startsWith("-token=")) {
				discordSettings.setToken(p.replaceFirst("-token=", ""));
			} else

			if (p.startsWith("-activity_type=")) {
				discordSettings.setActivityType(p.replaceFirst("-activity_type=", ""));
			} else

			if (p.startsWith("-activity_action=")) {
				// Underscores become spaces so that a multi-word value fits in one argument; for
				// example, -activity_action=with_fire sets "with fire".
				discordSettings.setActivityAction(p.replaceFirst("-activity_action=", "").replace("_", " "));
			} else

			if (p.startsWith("-activity_url=")) {
				discordSettings.setActivityUrl(p.replaceFirst("-activity_url=", ""));
			} else

			if (p.startsWith("-color=")) {
				// Expects three comma-separated integers in red, green, blue order; for example,
				// -color=255,128,0 gives Color(255, 128, 0).
				String[] colors = p.replaceFirst("-color=", "").split(",");
				int red = Integer.parseInt(colors[0]);
				int green = Integer.parseInt(colors[1]);
				int blue = Integer.parseInt(colors[2]);

				discordSettings.setColor(new Color(red, green, blue));
			} else

			if (p.startsWith("-bot_name=")) {
				discordSettings.setBotName(p.replaceFirst("-bot_name=", "").replace("_", " "));
			} else

			if (p.startsWith("-bot_command=")) {
				discordSettings.setBotCommand(p.replaceFirst("-bot_command=", ""));
			} else

			if (p.startsWith("-bot_command_aliases=")) {
				// Splits on commas, so -bot_command_aliases=h,help2 gives the aliases "h" and
				// "help2". Unlike the name and description, underscores are kept here.
				discordSettings.setBotCommandAliases(p.replaceFirst("-bot_command_aliases=", "").split(","));
			} else

			if (p.startsWith("-bot_command_description=")) {
				discordSettings.setBotCommandDescription(p.replaceFirst("-bot_command_description=", "").replace("_", " "));
			}
		}
	}

	/**
	 * Method that wake up the bot.
	 * 
	 */
	private static void wakeUpBot() {
		// Any exception thrown while configuring or building prints its stack trace and ends the
		// process with status 0.
		try {
			JDABuilder builder = JDABuilder.createDefault(discordSettings.getToken());
			builder.disableCache(CacheFlag.MEMBER_OVERRIDES);
			builder.enableCache(CacheFlag.VOICE_STATE);
			builder.setBulkDeleteSplittingEnabled(false);
			builder.setCompression(Compression.NONE);
			builder.enableIntents(GatewayIntent.GUILD_MEMBERS);
			// onShutdown shuts JDA down itself, after it has cleared the slash commands.
			builder.setEnableShutdownHook(false);

			// An empty activity type leaves the bot with no activity.
			if (!discordSettings.getActivityType().isEmpty()) {
				switch (discordSettings.getActivityType().toLowerCase()) {
				case "playing": {
					builder.setActivity(Activity.playing(discordSettings.getActivityAction()));
					break;
				}

				default: {
					// Any other type is upper-cased and looked up in Activity.ActivityType, so
					// "streaming" becomes STREAMING with the configured URL. A name with no such
					// constant makes valueOf throw, which the catch below handles.
					builder.setActivity(Activity.of(Activity.ActivityType.valueOf(discordSettings.getActivityType().toUpperCase()),
							discordSettings.getActivityAction(), discordSettings.getActivityUrl()));
					break;
				}
				}
			}

			BOT = builder.build();
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(0);
		}
	}

	/**
	 * Get logger.
	 * 
	 */
	public static Logger getLogger() {
		return log;
	}

	/**
	 * Get console. (terminal)
	 * 
	 */
	public static LineReader getConsole() {
		// Tries a JNA-backed terminal first and falls back to a dumb terminal if that fails.
		if (consoleLineReader == null) {
			Terminal terminal = null;
			try {
				terminal = TerminalBuilder.builder().jna(true).build();
			} catch (Exception e) {
				try {
					terminal = TerminalBuilder.builder().dumb(true).build();
				} catch (Exception e1) {
				}
			}
			consoleLineReader = LineReaderBuilder.builder().terminal(terminal).build();
		}
		return consoleLineReader;
	}

	/**
	 * Get gson factory. (Google json factory)
	 * 
	 */
	public static Gson getGsonFactory() {
		return gson;
	}

	/**
	 * Start console. (Server terminal)
	 * 
	 */
	public static void startConsole() {
		String input = null;
		boolean isLastInterrupted = false;

		consoleLineReader = getConsole();

		// Loops until exit, or until the input ends, after which the bot runs on without a console.
		// A first Ctrl-C only warns; a second one in a row exits. Any successful read clears the
		// flag.
		while (true) {
			try {
				// Waits for one full line after printing the "> " prompt.
				input = consoleLineReader.readLine("> ");
				getLogger().info("Run command: " + input);
			} catch (UserInterruptException e) {
				if (!isLastInterrupted) {
					isLastInterrupted = true;
					getLogger().info("Press Ctrl-C again to shutdown.");
				} else
					Runtime.getRuntime().exit(0);
				continue;
			} catch (EndOfFileException e) {
				getLogger().info("EOF detected.");
				return;
			} catch (IOError e) {
				getLogger().error("An IO error occurred.", e);
				// An I/O error is logged and the loop waits for the next line.
				continue;
			}

			isLastInterrupted = false;

			try {
				// A console line has no sender and no event, so a handler that replies through
				// CommandHandler.sendMessage or sendMessageEmbed has its text logged instead.
				CommandHandler handler = commandMap.invoke(null, input, null);
				if (handler == null) {
					getLogger().info("Unknown command.");
				}
			} catch (Exception e) {
				getLogger().error("Command error:", e);
			}
		}
	}

	/**
	 * Get command map. ( List of command )
	 * 
	 */
	public static CommandMap getCommandMap() {
		return commandMap;
	}

	/**
	 * Get settings class. ( Bot settings )
	 * 
	 */
	public static DiscordSettings getSettings() {
		return discordSettings;
	}

	/**
	 * Get JDA bot.
	 * 
	 */
	public static JDA getBot() {
		return BOT;
	}

	/**
	 * Seconds since uptimeCount started. Only the timer task writes it, and volatile lets
	 * getUptime, running on another thread, see each new value.
	 */
	private static volatile long UPTIME = 0;

	/**
	 * Get bot uptime.
	 * 
	 */
	public static String getUptime() {
		// Zero parts are left out. For example, 90061 seconds gives "1d 1h 1m 1s", 3600 gives "1h
		// " and 0 gives an empty string.
		long seconds = UPTIME;

		int day = (int) TimeUnit.SECONDS.toDays(seconds);
		// Each unit subtracts the whole higher units already counted: 90061 seconds is 25 hours,
		// minus 24 for the day, which leaves 1.
		long hour = TimeUnit.SECONDS.toHours(seconds) - (day * 24);
		long minute = TimeUnit.SECONDS.toMinutes(seconds) - (TimeUnit.SECONDS.toHours(seconds) * 60);
		long second = TimeUnit.SECONDS.toSeconds(seconds) - (TimeUnit.SECONDS.toMinutes(seconds) * 60);

		StringBuilder sb = new StringBuilder();

		if (day > 0) {
			sb.append(day + "d ");
		}
		if (hour > 0) {
			sb.append(hour + "h ");
		}
		if (minute > 0) {
			sb.append(minute + "m ");
		}
		if (second > 0) {
			sb.append(second + "s");
		}
		return sb.toString();
	}

	/**
	 * Start count uptime.
	 * 
	 */
	private static void uptimeCount() {
		int delay = 0; // start immediately.
		int period = 1000; // count up every second.
		// java.util.Timer runs its task on its own non-daemon thread, which stays alive for the
		// rest of the process.
		Timer timer = new Timer();

		timer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {
				UPTIME++;
			}
		}, delay, period);
	}
	
	/**
	 * Run on shutdown.
	 */
	private static void onShutdown() {
		if (pluginManager != null) {
			pluginManager.disablePlugins();
		}
		
		// Detaching every listener first stops new slash commands from being dispatched while
		// plugins and commands are torn down.
		getBot().getRegisteredListeners().forEach(getBot()::removeEventListener);
		
		try {
			Thread.sleep(5000);
			// Replaces the global slash command list with an empty one, which removes every
			// registered command. complete() waits for the answer before the JVM halts.
			getBot().updateCommands().addCommands(new ArrayList<CommandData>()).complete();
			getBot().shutdown();
		} catch (Exception e) {
			getLogger().error(e);
		}
	}
	
	// === Plugin System === //
	private static String dir = System.getProperty("user.dir");
	
	private static PluginManager pluginManager;
	private static DataBaseManager dataBaseManager;
	private static ServerTaskScheduler scheduler;
	
	public static String getFolder() {
		return dir;
	}
	
	public static String getPluginFolder() {
		// Ends with a separator, so a file name can be appended directly.
		return dir + File.separator + "plugins" + File.separator;
	}
	
	public static PluginManager getPluginManager() {
		return pluginManager;
	}
	
	public static DataBaseManager getDataBaseManager() {
		return dataBaseManager;
	}
	
	public static ServerTaskScheduler getScheduler() {
		return scheduler;
	}
	// === Plugin System === //
}
