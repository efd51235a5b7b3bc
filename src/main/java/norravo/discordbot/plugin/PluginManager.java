package norravo.discordbot.plugin;

import norravo.discordbot.DiscordBot;
import norravo.discordbot.event.Event;
import norravo.discordbot.event.EventConsumer;
import norravo.discordbot.event.EventPriority;
import norravo.discordbot.plugin.api.DiscordPlugin;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Loads plugin jars from the plugin folder, each through a class loader of its own, keeps them by
 * the name in their plugin.json and hands events to the listeners they register.
 */
public class PluginManager {

	private record Listener(DiscordPlugin plugin, Class<? extends Event> event, EventPriority priority, EventConsumer<Event> consumer) {
	}

	private final Map<String, DiscordPlugin> plugins = new LinkedHashMap<>();
	private final Map<String, URLClassLoader> loaders = new HashMap<>();
	private final Set<String> enabled = new HashSet<>();
	private final List<Listener> listeners = new CopyOnWriteArrayList<>();

	/**
	 * Loads and enables every jar in the plugin folder, which is made if missing. A jar that fails
	 * is logged and skipped.
	 */
	public void enablePlugins() {
		File folder = new File(DiscordBot.getPluginFolder());
		folder.mkdirs();

		for (File file : folder.listFiles((dir, name) -> name.endsWith(".jar"))) {
			try {
				loadPlugin(file, true);
			} catch (Exception e) {
				DiscordBot.getLogger().error("Can't load plugin " + file.getName(), e);
			}
		}
	}

	public DiscordPlugin loadPlugin(File file, boolean enable) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] { file.toURI().toURL() }, DiscordBot.class.getClassLoader());
		try {
			// findResource looks in this jar only, not in the bot's class path.
			URL json = loader.findResource("plugin.json");
			if (json == null)
				throw new IllegalArgumentException(file.getName() + " has no plugin.json");

			PluginConfig config;
			try (Reader reader = new InputStreamReader(json.openStream(), StandardCharsets.UTF_8)) {
				config = DiscordBot.getGsonFactory().fromJson(reader, PluginConfig.class);
			}
			if (config == null || !config.validate())
				throw new IllegalArgumentException("plugin.json of " + file.getName() + " needs name, description and mainClass");
			if (plugins.containsKey(config.name))
				throw new IllegalStateException("Plugin " + config.name + " is already loaded");

			DiscordPlugin plugin = (DiscordPlugin) loader.loadClass(config.mainClass).getDeclaredConstructor().newInstance();
			plugins.put(config.name, plugin);
			loaders.put(config.name, loader);
			DiscordBot.getLogger().info("Loaded plugin " + config.name + " " + config.version);

			if (enable) {
				enabled.add(config.name);
				plugin.onEnable();
			}
			return plugin;
		} catch (Exception e) {
			if (!loaders.containsValue(loader))
				loader.close();
			throw e;
		}
	}

	public Map<String, DiscordPlugin> getPlugins() {
		return plugins;
	}

	public boolean isPluginEnable(String name) {
		return enabled.contains(name);
	}

	public void disablePlugin(String name) {
		DiscordPlugin plugin = plugins.remove(name);
		if (plugin == null)
			return;

		if (enabled.remove(name))
			plugin.onDisable();
		DiscordBot.getCommandMap().unregisterCommand(plugin);
		listeners.removeIf(listener -> listener.plugin() == plugin);

		try {
			loaders.remove(name).close();
		} catch (IOException e) {
			DiscordBot.getLogger().error("Can't close plugin " + name, e);
		}
		DiscordBot.getLogger().info("Unloaded plugin " + name);
	}

	public void disablePlugins() {
		new ArrayList<>(plugins.keySet()).forEach(this::disablePlugin);
	}

	/**
	 * The consumer receives every event that is an instance of the given class.
	 */
	@SuppressWarnings("unchecked")
	public <T extends Event> void registerEvent(DiscordPlugin plugin, Class<T> event, EventPriority priority, EventConsumer<T> consumer) {
		listeners.add(new Listener(plugin, event, priority, (EventConsumer<Event>) consumer));
	}

	/**
	 * HIGHEST listeners first and MONITOR last; listeners of one priority in the order they
	 * registered.
	 */
	public void invokeEvent(Event event) {
		listeners.stream()
				.filter(listener -> listener.event().isInstance(event))
				.sorted(Comparator.comparing(Listener::priority))
				.forEach(listener -> listener.consumer().consume(event));
	}
}
