package norravo.discordbot.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * A FileConfiguration written as YAML, one top-level key per path.
 */
public class YamlConfiguration extends FileConfiguration {

    private static Yaml yaml() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        return new Yaml(options);
    }

    @Override
    public String saveToString() {
        return values.isEmpty() ? "" : yaml().dump(values);
    }

    /**
     * A missing or empty file gives an empty configuration. A file that can't be read or parsed
     * throws.
     */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration configuration = new YamlConfiguration();
        if (!file.exists())
            return configuration;
        try {
            Object loaded = yaml().load(Files.readString(file.toPath(), StandardCharsets.UTF_8));
            if (loaded instanceof Map<?, ?> map) {
                map.forEach((key, value) -> configuration.set(String.valueOf(key), value));
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("Can't read " + file, e);
        }
        return configuration;
    }
}
