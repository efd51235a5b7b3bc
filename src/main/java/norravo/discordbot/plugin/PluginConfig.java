package norravo.discordbot.plugin;

/**
 * Plugin definition config stored in plugin.json
 */
public class PluginConfig {

    /**
     * Name of plugin
     */
    public String name;

    /**
     * Full class path to main class, e.g: JDAPlugin.MyPlugin
     */
    public String mainClass;

    /**
     * One-line description of what this plugin does
     */
    public String description;

    /**
     * Pre-release code, e.g: alpha, 1.1.3...
     */
    public String version;


    /**
     * List of the name who contribute to the plugin
     */
    public String[] authors;

    /**
     * Check whether the plugin settings are correct
     *
     * @return true if settings are ok
     */
    public boolean validate() {
        // Version and authors are not checked, so a config that passes may still have either of
        // them null.
        return name != null && description != null && mainClass != null;
    }

}
