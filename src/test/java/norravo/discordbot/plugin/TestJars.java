/*
 * Writes plugin jars for the tests. jar stores the given entries by name, and config makes a jar
 * holding only a plugin.json. readmeExample takes the first java and json code blocks from
 * README.md, compiles the java with the JDK compiler against the test class path, and packs the
 * compiled classes with the json as plugin.json.
 */
package norravo.discordbot.plugin;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.tools.ToolProvider;

/**
 * Writes plugin jars for the tests, among them the README's example plugin, built from the README
 * itself the way it tells.
 */
public class TestJars {

    public static File jar(File file, Map<String, byte[]> entries) throws IOException {
        // Creates the plugins folder when it does not exist yet.
        file.getParentFile().mkdirs();
        try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(file.toPath()))) {
            for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
                // Entries go in the map's iteration order; no manifest is written.
                jar.putNextEntry(new JarEntry(entry.getKey()));
                jar.write(entry.getValue());
            }
        }
        return file;
    }

    public static File readmeExample(File repository, File file) throws IOException {
        String readme = Files.readString(new File(repository, "README.md").toPath());
        Path work = Files.createTempDirectory("plugin");
        Path source = work.resolve("example/HelloPlugin.java");
        Files.createDirectories(source.getParent());
        Files.writeString(source, block(readme, "java"));

        // Compiler output is discarded, while its errors still go to System.err.
        OutputStream quiet = OutputStream.nullOutputStream();
        // A result of 0 means compilation succeeded.
        int result = ToolProvider.getSystemJavaCompiler().run(null, quiet, System.err, "-cp",
                System.getProperty("java.class.path"), "-d", work.resolve("classes").toString(), source.toString());
        if (result != 0)
            throw new IllegalStateException("The README's plugin does not compile");

        Path classes = work.resolve("classes");
        // A TreeMap sorts the entry names, so the jar's contents come in a fixed order.
        Map<String, byte[]> entries = new TreeMap<>();
        entries.put("plugin.json", block(readme, "json").getBytes(StandardCharsets.UTF_8));
        for (Path path : (Iterable<Path>) Files.walk(classes).filter(Files::isRegularFile)::iterator)
            entries.put(classes.relativize(path).toString().replace(File.separatorChar, '/'), Files.readAllBytes(path));
        return jar(file, entries);
    }

    private static String block(String readme, String language) {
        // DOTALL lets the block span lines, and the reluctant .*? stops at the first closing
        // fence. The fence must be followed directly by "\n", so a README with "\r\n" line ends
        // gives no match.
        Matcher matcher = Pattern.compile("```" + language + "\n(.*?)```", Pattern.DOTALL).matcher(readme);
        if (!matcher.find())
            throw new IllegalStateException("The README has no " + language + " block");
        return matcher.group(1);
    }

    public static Map<String, byte[]> config(String json) {
        return Map.of("plugin.json", json.getBytes(StandardCharsets.UTF_8));
    }
}
