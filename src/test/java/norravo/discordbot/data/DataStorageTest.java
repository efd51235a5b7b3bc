/*
 * Checks the YAML-backed guild, server and user stores and DiscordMessages against files in a
 * temporary folder. The static block sets user.dir before any test touches those classes. The
 * tests share that one folder, and DiscordServer.isAdministrators reads what ServerData writes.
 */
package norravo.discordbot.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import norravo.discordbot.configuration.file.YamlConfiguration;
import norravo.discordbot.discord.DiscordMessages;
import norravo.discordbot.discord.DiscordServer;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/**
 * The data classes read user.dir once, when they load, so it points at a temporary folder before.
 */
class DataStorageTest {

    /**
     * Kept so restore can put the property back after all tests.
     */
    private static final String USER_DIR = System.getProperty("user.dir");
    private static final File DIR;

    static {
        try {
            // The temporary folder is created in the static initialiser, before any test method
            // can load the data classes.
            DIR = Files.createTempDirectory("bot-data").toFile();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("user.dir", DIR.getPath());
    }

    @AfterAll
    static void restore() {
        System.setProperty("user.dir", USER_DIR);
    }

    @Test
    void guildValuesAreWrittenAsYamlInTheGuildFolderAndReadBack() {
        GuildData.set("111", "settings", "prefix", "!");
        GuildData.set("111", "settings", "limit", 5);
        GuildData.set("222", "settings", "tags", List.of("a", "b"));

        assertEquals("!", GuildData.getString("111", "settings", "prefix"));
        assertEquals(5, GuildData.getInt("111", "settings", "limit"));
        assertEquals(List.of("a", "b"), GuildData.getValue("222", "settings", "tags"));
        // Unlike FileConfiguration.getString, which gives null, GuildData.getString gives "" for a
        // missing key. getInt gives 0 for a value that is not a number, such as "!".
        assertEquals("", GuildData.getString("111", "settings", "missing"));
        assertEquals(0, GuildData.getInt("111", "settings", "prefix"));
        assertFalse(GuildData.contains("111", "settings", "missing"));

        // Reading the file again from disk shows that each set was written at once, under
        // guilddata/<guild id>/<name>.yml.
        YamlConfiguration fresh = YamlConfiguration.loadConfiguration(new File(DIR, "guilddata/111/settings.yml"));
        assertEquals("!", fresh.getString("prefix"));
        assertEquals(5, fresh.getInt("limit"));
        assertTrue(GuildData.listId().containsAll(List.of("111", "222")));
    }

    @Test
    void aMissingServerFileIsEmptyAndNotMade() {
        assertFalse(ServerData.contains("lists", "nothing"));
        assertFalse(ServerData.get("lists", "nothing", false).contains("anything"));
        // Reading a missing server file leaves no file behind.
        assertFalse(new File(DIR, "data/lists/nothing.yml").exists());

        assertFalse(DiscordServer.isAdministrators("42"));
        // ServerData with an empty first argument holds the administrators list that
        // DiscordServer.isAdministrators reads.
        ServerData.set("", "administrators", "administrators", List.of("42"));
        assertTrue(ServerData.contains("", "administrators"));
        assertTrue(DiscordServer.isAdministrators("42"));
    }

    @Test
    void messagesTakeTheGuildLocaleOverTheUsersOverTheDefault() {
        DiscordMessages.set("greet", "en-us", "Hello %name%, %day%");
        DiscordMessages.set("greet", "fr", "Bonjour %name%");
        DiscordMessages.set("greet", "th", "Sawasdee %name%");
        UserData.set("7", "language", "value", "fr");
        GuildData.set("900", "language", "value", "th");

        HashMap<String, String> replace = new HashMap<>();
        replace.put("%name%", "Ann");
        replace.put("%day%", "Monday");
        // A guild locale comes before a user locale, which comes before en-us. Every key in the
        // replace map is replaced in the text.
        assertEquals("Hello Ann, Monday", DiscordMessages.get("", "", "greet", replace));
        assertEquals("Bonjour Ann", DiscordMessages.get("", "7", "greet", replace));
        assertEquals("Sawasdee Ann", DiscordMessages.get("900", "7", "greet", replace));
        // For a missing message key, the key and the user's locale are given.
        assertEquals("missing fr", DiscordMessages.get("", "7", "missing", null));
    }
}
