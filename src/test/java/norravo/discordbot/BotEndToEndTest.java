/*
 * Starts the DiscordStandIn server and the bot as two separate JVMs in one temporary working
 * folder and drives both through their standard streams, checking the lines they print. Each Proc
 * gathers its process's output on a background thread, and expect reads forward from a cursor, so
 * every check only sees output newer than the last match. The tests share static state and run in
 * their @Order sequence. The plugin jars are written in start and loaded in tests 1 and 6. The
 * member made bot administrator in test 4 is what lets tests 5 to 7 pass, and test 7 ends the bot.
 */
package norravo.discordbot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.DiscordStandIn.GENERAL;
import static standin.DiscordStandIn.MEMBER;
import static standin.DiscordStandIn.OWNER;

import norravo.discordbot.plugin.TestJars;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The bot's own main in a process of its own, in a temporary working folder, against the Discord
 * stand-in of stubs/. Slash commands are typed at the stand-in as its users; console commands go
 * to the bot's standard input. The member is made bot administrator on the way, and /stop ends it.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class BotEndToEndTest {

    /** A process whose output lines are read in order. */
    static class Proc {
        /**
         * The process's standard input is wrapped with auto-flush, so each println reaches the
         * process at once.
         */
        final Process process;
        final PrintStream in;
        final List<String> lines = new ArrayList<>();
        /**
         * Index of the next line that expect has not yet examined. It only moves forward, so a
         * line matched once is never matched again.
         */
        int read = 0;

        Proc(File dir, String... command) throws IOException {
            // Standard error is merged into standard output, so log lines and stack traces arrive
            // in a single ordered stream.
            process = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
            in = new PrintStream(process.getOutputStream(), true, StandardCharsets.UTF_8);
            // Appends each line under the lines monitor and wakes any waiting expect. When the
            // process ends, readLine gives null and the thread stops.
            Thread reader = new Thread(() -> {
                try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                    for (String line; (line = out.readLine()) != null;) {
                        synchronized (lines) {
                            lines.add(line);
                            lines.notifyAll();
                        }
                    }
                } catch (IOException e) {
                }
            });
            // A daemon thread, so a reader still blocked in readLine cannot keep the test JVM
            // alive.
            reader.setDaemon(true);
            reader.start();
        }

        /** The next line that holds the text; the lines before it are passed over. */
        String expect(String text) throws InterruptedException {
            // The 30-second deadline covers the whole search, not each new line.
            long end = System.currentTimeMillis() + 30000;
            synchronized (lines) {
                while (true) {
                    // Lines that do not match are passed over for good, because read advances past
                    // them. A match returns its line and moves read one beyond it.
                    for (; read < lines.size(); read++) {
                        if (lines.get(read).contains(text))
                            return lines.get(read++);
                    }
                    // Time still left before the deadline; wait(left) releases the monitor so the
                    // reader thread can add lines, then the loop rescans from read.
                    long left = end - System.currentTimeMillis();
                    if (left <= 0)
                        throw new AssertionError("No line with \"" + text + "\" in:\n" + String.join("\n", lines));
                    lines.wait(left);
                }
            }
        }

        /** The next lines that hold the texts, in whatever order they come. */
        String[] expectInAnyOrder(String... texts) throws InterruptedException {
            // Each text is searched from the same start, and after keeps the furthest position
            // reached. Example: texts (B, A) with A at index 5 and B at 6, searched from 5: B is
            // found and read becomes 7; read is reset to 5, A is found and read becomes 6; after =
            // max(7, 6) = 7.
            int from = read, after = read;
            String[] found = new String[texts.length];
            for (int i = 0; i < texts.length; i++) {
                read = from;
                found[i] = expect(texts[i]);
                after = Math.max(after, read);
            }
            read = after;
            return found;
        }
    }

    /**
     * Set once in start and shared by every test.
     */
    static File dir;
    static Proc discord;
    static Proc bot;

    @BeforeAll
    static void start() throws Exception {
        // Two folders up from the compiled test classes, for a location such as
        // target/test-classes, gives the repository root. README.md and stubs/hosts are read from
        // there.
        File repository = new File(BotEndToEndTest.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParentFile().getParentFile();
        dir = Files.createTempDirectory("bot").toFile();
        // hello.jar is compiled from the README. broken.jar names a main class that no jar holds,
        // so loading it fails; tests 1 and 6 check that failure.
        TestJars.readmeExample(repository, new File(dir, "plugins/hello.jar"));
        TestJars.jar(new File(dir, "plugins/broken.jar"),
                TestJars.config("{\"name\": \"Broken\", \"description\": \"b\", \"mainClass\": \"example.Missing\"}"));

        // Both processes use this JVM and the test class path, so they see the bot's classes and
        // DiscordStandIn.
        String java = System.getProperty("java.home") + "/bin/java";
        String classPath = System.getProperty("java.class.path");
        discord = new Proc(dir, java, "-cp", classPath, "standin.DiscordStandIn");
        // The bot starts only once the servers are listening; otherwise its first connection could
        // fail.
        discord.expect("stand-in ready");
        // The hosts file sends Discord's host names to the local servers. standin.p12, written by
        // the DiscordStandIn process in the shared working folder, becomes the bot's trust store.
        // The underscores in the arguments come out as spaces in the checks below ("the guild",
        // "Main command").
        bot = new Proc(dir, java, "-Djdk.net.hosts.file=" + new File(repository, "stubs/hosts"),
                "-Djavax.net.ssl.trustStore=standin.p12", "-Djavax.net.ssl.trustStorePassword=changeit",
                "-cp", classPath, "norravo.discordbot.DiscordBot", "-token=test", "-bot_command=bot",
                "-bot_command_description=Main_command", "-bot_command_aliases=b,botty,help",
                "-activity_type=watching", "-activity_action=the_guild");
    }

    @AfterAll
    static void stop() {
        // Null checks cover a start that failed partway. Killing a process that has already ended,
        // as the bot has after test 7, does no harm.
        if (bot != null)
            bot.process.destroyForcibly();
        if (discord != null)
            discord.process.destroyForcibly();
    }

    /** Types a slash command at the stand-in and returns the reply line. */
    static String slash(String user, String command) throws InterruptedException {
        // The line format DiscordStandIn reads is "<userId> <command> [argument]".
        discord.in.println(user + " " + command);
        // Only the command's first word appears in the reply line, so "help 2" waits for "reply to
        // /help by ".
        return discord.expect("reply to /" + command.split(" ")[0] + " by ");
    }

    @Test
    @Order(1)
    void startRegistersTheCommandsAndShowsTheActivity() throws Exception {
        // main doesn't wait for the gateway, so the command list may come before the login. The
        // main command's alias help is left to the help command, so no name comes twice.
        String[] lines = discord.expectInAnyOrder("identify: bot logged in", "slash commands updated");
        // In Discord's activity JSON, type 3 is "watching", matching -activity_type=watching.
        assertTrue(lines[0].contains("{\"name\":\"the guild\",\"type\":3}"));
        // The names are sorted: the main command, its aliases b and botty, chat, hello from the
        // plugin, help, the three plugin-command names and stop.
        assertEquals("slash commands updated (10): b, bot, botty, chat, hello, help, pl, plugin, plugins, stop", lines[1]);
        // The failure for broken.jar is logged, and the bot carries on.
        bot.expect("Can't load plugin broken.jar");
        // The bot creates data.db in its working folder when it starts.
        assertTrue(new File(dir, "data.db").exists());
    }

    @Test
    @Order(2)
    void consoleAnswersInTheLog() throws Exception {
        // Console commands come from the bot's standard input, and their answers appear in its
        // log; help page 2 lists the plugin's /hello.
        bot.in.println("help 2");
        bot.expect("/hello - Say hello");
        bot.in.println("nothing");
        bot.expect("Unknown command.");
    }

    @Test
    @Order(3)
    void helpPagesThroughTheCommands() throws Exception {
        String first = slash(MEMBER, "help");
        // The hex colour is printed by DiscordStandIn's reply line.
        assertTrue(first.contains("[embed] Discord Bot Command (1/2) #6ed590 /"), first);
        assertTrue(first.contains("/bot - Main command"), first);
        assertTrue(slash(MEMBER, "help 2").contains("Discord Bot Command (2/2) #6ed590 /hello - Say hello"));
        // A page that is not a number gets an error reply rather than a page.
        assertTrue(slash(MEMBER, "help x").endsWith(": You must type a integer."));
    }

    @Test
    @Order(4)
    void mainCommandShowsHelpInfoAndKeepsAdministrators() throws Exception {
        assertTrue(slash(MEMBER, "bot").contains("Discord Bot Command Help"));
        String info = slash(MEMBER, "botty info");
        // DiscordStandIn knows four users (the bot, the owner, the moderator and the member). Its
        // reply line shows new lines as a literal \n.
        assertTrue(info.contains("Server count: 1\\n • User count: 4"), info);
        assertTrue(info.contains("CPU Core: "), info);
        // Before test 4 makes the member an administrator, the member is refused.
        assertTrue(slash(MEMBER, "bot admin add " + MEMBER).endsWith(": You are not bot administrator."));

        // The console is allowed to add administrators. From here on the member is bot
        // administrator for all later tests.
        bot.in.println("bot admin add " + MEMBER);
        bot.expect("Added " + MEMBER + " to bot administrator.");
        assertTrue(slash(MEMBER, "b admin check " + MEMBER).endsWith("User ID " + MEMBER + " is bot administrator."));
        assertTrue(slash(MEMBER, "bot admin add " + MEMBER).endsWith("is bot administrator, cannot add more."));
        assertTrue(slash(MEMBER, "bot admin add " + OWNER).endsWith("Added " + OWNER + " to bot administrator."));
        assertTrue(slash(MEMBER, "bot admin remove " + OWNER).endsWith("Remove " + OWNER + " from bot administrator."));
        assertTrue(slash(MEMBER, "bot admin check " + OWNER).endsWith("isn't bot administrator."));
        assertTrue(slash(MEMBER, "bot admin remove " + OWNER).endsWith("isn't bot administrator, cannot remove."));
        // The list of valid actions is given in upper case, although the actions are typed in
        // lower case.
        assertTrue(slash(MEMBER, "bot admin drop " + OWNER).endsWith("Invalid action. Exists action: ADD, CHECK, REMOVE"));
        assertTrue(slash(MEMBER, "bot admin add").endsWith("Please type action and user id."));
    }

    @Test
    @Order(5)
    void chatSendsToTheChannel() throws Exception {
        // Typed directly, because two lines are expected rather than one reply.
        discord.in.println(MEMBER + " chat " + GENERAL + " hello there");
        // The channel message and the reply are queued together and may arrive in either order.
        String[] lines = discord.expectInAnyOrder("message in #general", "reply to /chat");
        // lines[0] matched "message in #general", the message sent to the channel.
        assertTrue(lines[0].endsWith(": hello there"));
        assertTrue(lines[1].endsWith("Force bot send message success."));
        assertTrue(slash(MEMBER, "chat " + GENERAL).endsWith("Usage: /chat <channelId> <message>"));
        assertTrue(slash(MEMBER, "chat 123 hi").endsWith("I can't find this text channel."));
        // Owning the guild does not make a user bot administrator.
        assertTrue(slash(OWNER, "chat " + GENERAL + " hi").endsWith("You are not bot administrator."));
    }

    @Test
    @Order(6)
    void pluginsAreListedUnloadedAndLoaded() throws Exception {
        // Only Hello is listed, because broken.jar failed to load.
        assertTrue(slash(OWNER, "pl").endsWith("Plugins (1): Hello"));
        assertTrue(slash(OWNER, "hello").endsWith("Hello, owner!"));
        assertTrue(slash(OWNER, "plugin unload Hello").endsWith("You are not bot administrator."));

        // Unloading a plugin re-registers the slash commands without hello, so the wait is for the
        // command update rather than for a reply.
        discord.in.println(MEMBER + " plugin unload Hello");
        assertEquals("slash commands updated (9): b, bot, botty, chat, help, pl, plugin, plugins, stop",
                discord.expect("slash commands updated"));
        discord.in.println(MEMBER + " hello");
        // With hello unregistered, DiscordStandIn refuses the command before the bot sees it.
        discord.expect("no slash command /hello");
        assertTrue(slash(MEMBER, "plugins").endsWith("Plugins (0): "));

        // The argument is a jar name without ".jar", looked up in the plugins folder, as the
        // "missing" case shows.
        discord.in.println(MEMBER + " plugin load hello");
        assertTrue(discord.expect("slash commands updated").startsWith("slash commands updated (10)"));
        assertTrue(slash(MEMBER, "hello").endsWith("Hello, member!"));
        assertTrue(slash(MEMBER, "plugin load missing").endsWith("Can't find missing.jar in folder 'plugins'"));
        // The reply carries the exception, here the missing main class of broken.jar.
        assertTrue(slash(MEMBER, "plugin load broken").endsWith("Can't load plugin broken.jar: java.lang.ClassNotFoundException: example.Missing"));
    }

    @Test
    @Order(7)
    void stopEndsTheBotForAnAdministratorOnly() throws Exception {
        // At the end of its input the console closes once, and the bot runs on.
        bot.in.close();
        // Closing the bot's input makes its console report the end of input.
        bot.expect("EOF detected.");
        assertTrue(slash(OWNER, "stop").endsWith("You are not bot administrator."));
        assertTrue(slash(MEMBER, "stop").endsWith("Bot shutting down..."));
        // On stop, the bot clears its slash commands.
        assertEquals("slash commands updated (0): ", discord.expect("slash commands updated"));
        // The bot process must exit on its own within 30 seconds.
        assertTrue(bot.process.waitFor(30, TimeUnit.SECONDS));
        // Locked because the reader thread may still be adding lines. The count covers every line
        // the bot printed, not only those after the cursor.
        synchronized (bot.lines) {
            assertEquals(1, bot.lines.stream().filter(line -> line.contains("EOF detected.")).count());
        }
    }
}
