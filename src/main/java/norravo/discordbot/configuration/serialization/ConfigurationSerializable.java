package norravo.discordbot.configuration.serialization;

import java.util.Map;

/**
 * Represents an object that may be serialized.
 * <p/>
 * These objects MUST implement one of the following, in addition to the
 * methods as defined by this interface:
 * <li>A static method "deserialize" that accepts a single {@link Map}
 *     &lt;{@link String}, {@link Object}&gt;, and returns the class.
 * <li>A constructor that accepts a single {@link Map} &lt;{@link
 *     String}, {@link Object}&gt;.
 * <p/>
 * In addition to implementing this interface, you must register the class
 * with {@link ConfigurationSerialization#registerClass(Class)}, otherwise
 * deserialization will not pick it up.
 */
public interface ConfigurationSerializable {
    /**
     * Creates a Map representation of this class.
     * <p/>
     * This class must provide a method to restore this class, as defined in
     * the {@link ConfigurationSerializable} interface javadocs.
     * <p/>
     * The returned Map may contain nested classes of any type, including
     * (but not limited to):
     * <li>ArrayList
     * <li>HashMap
     * <li>All primitive and primitive wrappers
     * <p/>
     * Any child {@link ConfigurationSerializable} classes MUST have it's
     * {@link #serialize()} method's return value run through
     * {@link ConfigurationSerialization#serialize(ConfigurationSerializable)}.
     * The returned map added to the parent map rather than the returned map of
     * serialize().
     * <p/>
     * Refrain from nesting Lists, this may break serialization depending on
     * implementation.
     *
     * @return Map containing the current state of this class
     */
    Map<String, Object> serialize();
}
