package norravo.discordbot.configuration;

import java.util.Map;

/**
 * A configuration root: on top of the inherited section access it holds a second Configuration as
 * its source of default values. That source may carry defaults of its own, and setDefaults refuses
 * this instance itself, so a configuration never serves as its own defaults.
 */
public interface Configuration extends ConfigurationSection {

    /**
     * Sets the default value of the given path as provided.
     * <p>
     * If value is null, the value will be removed from the default
     * Configuration source.
     * <p>
     * If the value as returned by {@link #get(String)} is equal to value, this
     * will return immediately.
     *
     * @param path Path of the value to set.
     * @param value Value to set the default to.
     * @throws IllegalArgumentException Thrown if path is null.
     */
    @Override
    void addDefault(String path, Object value);

    /**
     * Sets the default values of the given paths as provided.
     * <p>
     * If no source {@link Configuration} was provided, one will be created to
     * hold the values.
     * <p>
     * If values is empty, this method will return immediately.
     * <p>
     * No change to any existing default values will occur, including if a null
     * value is specified.
     *
     * @param defaults A map of Path-Values to add to the defaults.
     * @throws IllegalArgumentException Thrown if defaults is null or this
     *     configuration contains no options.
     */
    void addDefaults(Map<String, Object> defaults);

    /**
     * Sets the default values of the given paths as provided.
     * <p>
     * If no source {@link Configuration} was provided, one will be created to
     * hold the values.
     * <p>
     * If defaults is empty, this method will return immediately.
     *
     * @param defaults A configuration holding a list of defaults to copy.
     * @throws IllegalArgumentException Thrown if defaults is null or this
     *     configuration is the same as defaults
     */
    void addDefaults(Configuration defaults);

    /**
     * Sets the source of all default values for this {@link Configuration}.
     * <p>
     * If a previous source was set, all previous values will be removed from
     * this Configuration.
     *
     * @param defaults New source of default values for this Configuration.
     * @throws IllegalArgumentException Thrown if defaults is null or this.
     */
    void setDefaults(Configuration defaults);

    /**
     * Gets the source {@link Configuration} for this configuration.
     * <p>
     * If no configuration source was set, but default values were added, then
     * a MemoryConfiguration will be returned. If no source was set and no
     * defaults were set, then this method will return null.
     *
     * @return Configuration source for default values, or null if none exist.
     */
    Configuration getDefaults();

    /**
     * Gets the {@link ConfigurationOptions} for this {@link Configuration}.
     * <p>
     * All setters through this method are chainable.
     *
     * @return Options for this configuration
     */
    ConfigurationOptions options();
}
