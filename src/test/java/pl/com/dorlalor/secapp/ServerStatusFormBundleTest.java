/*
 * Guards the serverstatusform bundles. It scans the main sources for literal getString("…") keys
 * and checks that the English and Polish bundles hold the same key set. It then checks that every
 * scanned key is present and that each key's two texts carry the same placeholders. A fixed Polish
 * word confirms that the Polish file is decoded as UTF-8.
 */
package pl.com.dorlalor.secapp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.PropertyResourceBundle;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/**
 * Every window builds its texts from the "serverstatusform" bundle and a missing key aborts the
 * build with MissingResourceException, so both languages must hold every key the code reads, with
 * the same placeholders.
 */
class ServerStatusFormBundleTest {

    /**
     * Only string literals passed straight to getString are found; keys held in variables or built
     * at run time escape the check.
     */
    private static final Pattern KEY = Pattern.compile("getString\\(\\s*\"([^\"]+)\"\\s*\\)");
    /**
     * Placeholders are {n} with a single digit, %s or <>; {10} would not match.
     */
    private static final Pattern PLACEHOLDER = Pattern.compile("\\{\\d}|%s|<>");

    private static PropertyResourceBundle load(String name) throws IOException {
        // Read from the classpath root; the InputStream constructor of PropertyResourceBundle
        // decodes UTF-8.
        try (InputStream in = ServerStatusFormBundleTest.class.getResourceAsStream("/" + name)) {
            return new PropertyResourceBundle(in);
        }
    }

    private static Set<String> keysReadByCode() throws IOException {
        Set<String> keys = new TreeSet<>();
        // Relative paths, so the test must run with the project root as its working directory.
        for (String dir : new String[]{"src/main/java/pl/com/dorlalor/secapp", "src/main/java/com/talronor"}) {
            try (Stream<Path> files = Files.walk(Path.of(dir))) {
                // The stream's iterator is cast to Iterable so the loop body can throw the checked
                // IOException from readString, which a lambda could not.
                for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".java"))::iterator) {
                    Matcher m = KEY.matcher(Files.readString(p));
                    while (m.find())
                        keys.add(m.group(1));
                }
            }
        }
        return keys;
    }

    private static Set<String> placeholders(String text) {
        Set<String> found = new TreeSet<>();
        Matcher m = PLACEHOLDER.matcher(text);
        while (m.find())
            found.add(m.group());
        return found;
    }

    @Test
    void bothLanguagesHoldEveryKeyReadByTheCodeWithTheSamePlaceholders() throws IOException {
        PropertyResourceBundle en = load("serverstatusform.properties");
        PropertyResourceBundle pl = load("serverstatusform_pl.properties");
        assertEquals(en.keySet(), pl.keySet());

        // Copied so removeAll leaves the scanned set untouched; whatever remains is read by the
        // code but absent from the bundles.
        Set<String> missing = new TreeSet<>(keysReadByCode());
        missing.removeAll(en.keySet());
        assertTrue(missing.isEmpty(), "keys missing from the bundles: " + missing);

        // Sets ignore order and repetition: "{0} of %s" matches "%s: {0}", but not a text missing
        // %s.
        for (String key : en.keySet())
            assertEquals(placeholders(en.getString(key)), placeholders(pl.getString(key)), key);
        // Decoding as ISO-8859-1 would split ł and ą into several wrong characters and fail this
        // check.
        assertEquals("Błąd", pl.getString("ServerStatusForm.error"), "the Polish bundle is read as UTF-8");
    }
}
