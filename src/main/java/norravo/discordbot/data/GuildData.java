/*
 * Stores per-guild settings as YAML files at <working dir>/guilddata/<guild id>/<data>.yml. Each
 * call locates the file from the ids, creating its folder and an empty file when missing, then
 * loads or saves it through YamlConfiguration. Nothing is cached: every read loads the file again
 * and every set reads, changes and rewrites the whole file. File errors are caught and ignored, so
 * failures leave no trace for the caller.
 */
package norravo.discordbot.data;

import norravo.discordbot.configuration.file.FileConfiguration;
import norravo.discordbot.configuration.file.YamlConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GuildData {
    /**
     * The base folder is the process working directory, so data lands wherever the bot was started
     * from.
     */
    private static final String PATH = System.getProperty("user.dir");

    /**
     * Returns a configuration freshly loaded from disk; changes to it stay in memory until passed
     * to save.
     */
    public static FileConfiguration get(String id, String data) {
        File file = new File(PATH, "guilddata/" + id + "/" + data + ".yml");

        if (!file.exists()) {
            file.getParentFile().mkdirs();
            try {
                file.createNewFile();
            }
            catch (Exception ignored) {

            }
        }
        return YamlConfiguration.loadConfiguration(file);
    }


    /**
     * Writes the whole given configuration over the file, replacing anything set there by other
     * calls since it was loaded.
     */
    public static void save(String id, String data, FileConfiguration fc) {
        File file = new File(PATH, "guilddata/" + id + "/" + data + ".yml");

        if (!file.exists()) {
            file.getParentFile().mkdirs();
            try {
                file.createNewFile();
            }
            catch (Exception ignored) {

            }
        }
        try {
            fc.save(file);
        }
        catch (Exception ignored) {

        }
    }


    /**
     * A single-value update: load, set the path, then save, so two calls on the same file in a row
     * both persist.
     */
    public static void set(String id, String data, String path, Object value) {
        File file = new File(PATH, "guilddata/" + id + "/" + data + ".yml");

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


    public static boolean contains(String id, String data, String path) {
        return get(id, data).contains(path);
    }

    public static Object getValue(String id, String data, String path) {
        return get(id, data).get(path);
    }

    /**
     * Missing paths read as an empty string rather than null.
     */
    public static String getString(String id, String data, String path) {
        return get(id, data).getString(path, "");
    }


    /**
     * Missing or non-numeric paths read as 0.
     */
    public static int getInt(String id, String data, String path) {
        return get(id, data).getInt(path, 0);
    }


    /**
     * Returns the names of every entry in the guilddata folder, which are the guild ids that have
     * data; the folder is created first so it can be listed on a fresh start.
     */
    public static List<String> listId() {
        List<String> id = new ArrayList<>();

        File file = new File(PATH, "guilddata");

        if (!file.exists()) file.mkdirs();

        for (File guild_id : file.listFiles()) {
            id.add(guild_id.getName());
        }
        return id;
    }
}
