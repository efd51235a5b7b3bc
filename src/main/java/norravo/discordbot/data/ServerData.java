/*
 * Keeps bot-wide data as YAML files at <working dir>/data/<data>/<key>.yml, grouped by a category
 * name and a key. Reads go through get, which can create the file first, and set loads, changes
 * and rewrites one file per call. File errors are swallowed and leave the caller unaware.
 */
package norravo.discordbot.data;

import norravo.discordbot.configuration.file.FileConfiguration;
import norravo.discordbot.configuration.file.YamlConfiguration;

import java.io.File;

public class ServerData {
    private static final String PATH = System.getProperty("user.dir");

    /**
     * When create is true a missing file and its folders are made before loading; when it is false
     * the file is loaded as it is, present or not.
     */
    public static FileConfiguration get(String data, String key, boolean create) {
        File file = new File(PATH, "data/" + data + "/" + key + ".yml");

        if (create) {
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                try {
                    file.createNewFile();
                }
                catch (Exception ignored) {

                }
            } else if (!file.exists()) {
                return new YamlConfiguration();
            }
        }
        return YamlConfiguration.loadConfiguration(file);
    }


    /**
     * Checks only whether the file for this key exists, not whether any path is set inside it.
     */
    public static boolean contains(String data, String key) {
        return new File(PATH, "data/" + data + "/" + key + ".yml").exists();
    }

    /**
     * Creates the file if needed, then rewrites it whole with the single changed path.
     */
    public static void set(String data, String key, String path, Object value) {
        File file = new File(PATH, "data/" + data + "/" + key + ".yml");

        if (!file.exists()) {
            file.getParentFile().mkdirs();
            try {
                file.createNewFile();
            }
            catch (Exception ignored) {

            }
        }
        YamlConfiguration datas = YamlConfiguration.loadConfiguration(file);
        datas.set(path, value);

        try {
            datas.save(file);
        }
        catch (Exception ignored) {

        }
    }


    /**
     * The getters all pass create as true, so merely reading a key leaves an empty file behind.
     */
    public static Object getValue(String data, String key, String path) {
        return get(data, key, true).get(path);
    }

    /**
     * No default is given here, so a missing path returns whatever the configuration's own default
     * is instead of an empty string.
     */
    public static String getString(String data, String key, String path) {
        return get(data, key, true).getString(path);
    }


    public static int getInt(String data, String key, String path) {
        return get(data, key, true).getInt(path);
    }


}
