package norravo.discordbot.configuration.serialization;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Allows a {@link ConfigurationSerializable} class to determine how it
 * will be serialized by the {@link ConfigurationSerialization} API.
 * <p/>
 * This annotation is optional. In its absence, the primary key will become
 * the fully qualified name of the class.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SerializableAs {
    /**
     * The primary key to alias this class as during serialization.
     *
     * @return Primary serialization key
     */
    String value();
}
