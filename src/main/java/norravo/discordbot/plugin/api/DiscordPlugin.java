package norravo.discordbot.plugin.api;

/**
 * The class that a plugin's main class (PluginConfig.mainClass) extends. The PluginManager creates
 * it through a no-argument constructor and calls onEnable and onDisable.
 */
public abstract class DiscordPlugin {

	public void onEnable() {
	}

	public void onDisable() {
	}
}
