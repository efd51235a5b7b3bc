package norravo.discordbot.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Values kept under top-level keys (paths), saved to and loaded from a file.
 */
public abstract class FileConfiguration {

    protected final Map<String, Object> values = new LinkedHashMap<>();

    public Object get(String path) {
        return values.get(path);
    }

    /**
     * A missing path gives null.
     */
    public String getString(String path) {
        return getString(path, null);
    }

    public String getString(String path, String def) {
        Object value = values.get(path);
        return value == null ? def : value.toString();
    }

    public int getInt(String path) {
        return getInt(path, 0);
    }

    /**
     * A value that is no number gives the default too.
     */
    public int getInt(String path, int def) {
        return values.get(path) instanceof Number number ? number.intValue() : def;
    }

    /**
     * A missing path gives an empty list; each element is turned into its text.
     */
    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        if (values.get(path) instanceof List<?> value) {
            value.forEach(element -> list.add(String.valueOf(element)));
        }
        return list;
    }

    public boolean contains(String path) {
        return values.containsKey(path);
    }

    /**
     * A null value removes the path.
     */
    public void set(String path, Object value) {
        if (value == null)
            values.remove(path);
        else
            values.put(path, value);
    }

    public void save(File file) throws IOException {
        Files.writeString(file.toPath(), saveToString(), StandardCharsets.UTF_8);
    }

    public abstract String saveToString();
}
