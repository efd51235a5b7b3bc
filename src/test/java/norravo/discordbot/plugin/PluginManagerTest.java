/*
 * Tests PluginManager without starting the bot: loadPlugin's refusal of bad jars, and the order in
 * which invokeEvent reaches listeners. The three event classes form a hierarchy, so a listener can
 * match through a superclass.
 */
package norravo.discordbot.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import norravo.discordbot.event.Event;
import norravo.discordbot.event.EventPriority;
import norravo.discordbot.plugin.api.DiscordPlugin;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class PluginManagerTest {

    static class MessageEvent extends Event {
    }

    /**
     * A subclass, so listeners for MessageEvent and Event receive it too.
     */
    static class EditEvent extends MessageEvent {
    }

    static class OtherEvent extends Event {
    }

    @Test
    void loadPluginRefusesAJarWithoutOrWithAnIncompletePluginJson() throws Exception {
        File dir = Files.createTempDirectory("plugins").toFile();
        PluginManager manager = new PluginManager();

        // No plugin.json, a plugin.json that fails validate, and a main class no jar holds. The
        // first two give IllegalArgumentException; the ClassNotFoundException from loadClass
        // passes through unchanged.
        File empty = TestJars.jar(new File(dir, "empty.jar"), Map.of("readme.txt", new byte[0]));
        File noMain = TestJars.jar(new File(dir, "nomain.jar"), TestJars.config("{\"name\": \"A\", \"description\": \"a\"}"));
        File missingClass = TestJars.jar(new File(dir, "missing.jar"),
                TestJars.config("{\"name\": \"B\", \"description\": \"b\", \"mainClass\": \"example.Missing\"}"));

        assertThrows(IllegalArgumentException.class, () -> manager.loadPlugin(empty, true));
        assertThrows(IllegalArgumentException.class, () -> manager.loadPlugin(noMain, true));
        assertThrows(ClassNotFoundException.class, () -> manager.loadPlugin(missingClass, true));
        // A failed load adds no plugin.
        assertTrue(manager.getPlugins().isEmpty());
    }

    @Test
    void eventsReachMatchingListenersFromHighestToMonitor() {
        PluginManager manager = new PluginManager();
        DiscordPlugin plugin = new DiscordPlugin() {
        };
        List<String> calls = new ArrayList<>();

        // Registered in mixed priority order. invokeEvent sorts on the enum's declaration order,
        // so HIGHEST, NORMAL, LOW and MONITOR must be declared in that order for the expected
        // list. The stable sort keeps registration order within one priority.
        manager.registerEvent(plugin, MessageEvent.class, EventPriority.MONITOR, e -> calls.add("monitor"));
        manager.registerEvent(plugin, EditEvent.class, EventPriority.LOW, e -> calls.add("edit low"));
        manager.registerEvent(plugin, MessageEvent.class, EventPriority.HIGHEST, e -> calls.add("highest"));
        manager.registerEvent(plugin, OtherEvent.class, EventPriority.HIGHEST, e -> calls.add("other"));
        manager.registerEvent(plugin, Event.class, EventPriority.NORMAL, e -> calls.add("any normal"));

        manager.invokeEvent(new EditEvent());
        // The OtherEvent listener is left out, because EditEvent is not an OtherEvent.
        assertEquals(List.of("highest", "any normal", "edit low", "monitor"), calls);

        calls.clear();
        manager.invokeEvent(new MessageEvent());
        // A plain MessageEvent is not an EditEvent, so "edit low" is skipped.
        assertEquals(List.of("highest", "any normal", "monitor"), calls);
    }
}
