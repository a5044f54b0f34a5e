/*
 * Runs the patch installer's I4jScript_Internal_ classes through Installer against installations
 * built in a temporary folder, then checks the files and context variables they leave. Each
 * installation holds a log configuration, an image conversion jar and a log4j-core jar that
 * carries the JndiLookup class. Scripts share state only through the StandInContext given to run.
 * A test that calls run several times on one context therefore sees variables that earlier scripts
 * set, such as installations and patchedVersions. The tests set the install4j.applications and
 * install4j.platform properties and clear them after each test.
 */
package com.install4j.script;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.install4j.standin.Installer;
import com.install4j.standin.StandInContext;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The compiled scripts of the log4j patch installer, run in order in one context as the installer runs them. */
class PatchInstallerScriptsTest {

    /**
     * Entry name of the class that script 35 must remove from a matched installation's log4j-core
     * jar, and that must survive in an installation left out of installations.
     */
    private static final String JNDI_LOOKUP = "org/apache/logging/log4j/core/lookup/JndiLookup.class";

    @TempDir
    Path dir;

    /**
     * Both properties are global to the JVM, so clearing them here keeps one test's installation
     * list or platform from reaching the next.
     */
    @AfterEach
    void clearSettings() {
        System.clearProperty("install4j.applications");
        System.clearProperty("install4j.platform");
    }

    /**
     * Writes a zip with one entry per name, each holding its own name as bytes, after creating the
     * parent folders. Entries keep the order given, which entries() reports back.
     */
    private static void jar(Path file, String... entries) throws Exception {
        Files.createDirectories(file.getParent());
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file.toFile()))) {
            for (String entry : entries) {
                out.putNextEntry(new ZipEntry(entry));
                out.write(entry.getBytes());
            }
        }
    }

    /**
     * The names are collected into a list before the ZipFile closes, in the jar's entry order.
     */
    private static List<String> entries(Path jar) throws Exception {
        try (ZipFile zip = new ZipFile(jar.toFile())) {
            return zip.stream().map(ZipEntry::getName).collect(Collectors.toList());
        }
    }

    /** An installation of the FORUM viewer: its log configuration, the image conversion jar and a log4j jar. */
    private Path installation(String name) throws Exception {
        Path installation = dir.resolve(name);
        Files.createDirectories(installation.resolve("config"));
        // Root starts at level info. After script 34 the tests expect it at error, plus a logger
        // named waffle.
        Files.writeString(installation.resolve("config/forum-log4j.xml"), "<Loggers>\n    <Root level=\"info\">\n</Loggers>\n");
        jar(installation.resolve("server/forumnucleus/DicomImageConversion/ForumDicomImageConversion-1.0.jar"), "a.class");
        // Other.class comes first, so a patched jar holds only it and an untouched jar has
        // JndiLookup at index 1.
        jar(installation.resolve("lib/log4j-core.jar"), "org/apache/Other.class", JNDI_LOOKUP);
        return installation;
    }

    /**
     * Each script becomes a bean list that holds only its class name and no properties. The false
     * argument runs them as an install, not an uninstall.
     */
    private boolean run(StandInContext context, String... scripts) throws Exception {
        List<List<String>> beans = Arrays.stream(scripts).map(script -> List.of("com.install4j.script.I4jScript_Internal_" + script))
                .collect(Collectors.toList());
        return new Installer(context, false).run(beans);
    }

    @Test
    void findsAndPatchesMatchingInstallations() throws Exception {
        Path patched = installation("viewer");
        Path other = installation("newer");
        // Two lines with the same application id and path, versions 4.2.5 and 14.2.5. Only the
        // 4.2.5 one must end up in installations.
        Files.writeString(dir.resolve("applications.txt"), "5181-8630-0967-1334;4.2.5;" + patched + "\n5181-8630-0967-1334;14.2.5;" + other + "\n");
        System.setProperty("install4j.applications", dir.resolve("applications.txt").toString());
        StandInContext context = new StandInContext(true);

        // Scripts 28 and 29 run together on the shared context. The key set must hold the 4.2.5
        // installation alone, and its jre/bin/java.exe must be listed as a running process file.
        assertTrue(run(context, "28", "29"));
        Map<?, ?> installations = (Map<?, ?>) context.getVariable("installations");
        assertEquals(List.of(patched.toString()), List.copyOf(installations.keySet()));
        assertEquals(patched + " (version 4.2.5)\n\n", context.getVariable("patchedVersions"));
        assertTrue(((List<?>) context.getVariable("runningProcessesFiles")).contains(patched.resolve("jre/bin/java.exe").toFile()));

        // Script 34 rewrites the log configuration of the installations found above.
        assertTrue(run(context, "34"));
        String log4j = Files.readString(patched.resolve("config/forum-log4j.xml"));
        assertTrue(log4j.contains("<Logger name=\"waffle\" level=\"info\" additivity=\"false\">"));
        assertTrue(log4j.contains("<Root level=\"error\"> <!-- CAREFUL HERE!"));
        // A second run of script 34 must leave the text unchanged, so the edit is not applied
        // twice.
        assertTrue(run(context, "34"));
        assertEquals(log4j, Files.readString(patched.resolve("config/forum-log4j.xml")));

        // Script 35 strips JndiLookup from the matched jar, writes the patched marker file and
        // appends a success line to patchedVersions. The 14.2.5 installation was never in
        // installations, so its jar keeps both entries.
        assertTrue(run(context, "35"));
        assertEquals(List.of("org/apache/Other.class"), entries(patched.resolve("lib/log4j-core.jar")));
        assertTrue(Files.exists(patched.resolve("Vulnerability-CVE202144228-patched.txt")));
        assertTrue(((String) context.getVariable("patchedVersions")).contains(patched.resolve("lib/log4j-core.jar") + " => success"));
        assertEquals(List.of(JNDI_LOOKUP), entries(other.resolve("lib/log4j-core.jar")).subList(1, 2));
    }

    @Test
    void rebuildsJarsOnMacosAndFailsOnABrokenJar() throws Exception {
        Path installation = installation("viewer");
        Files.write(installation.resolve("lib/broken.jar"), "not a zip".getBytes());
        System.setProperty("install4j.platform", "macos");
        StandInContext context = new StandInContext(true);
        // installations is set directly, mapping the path to an array of version and an empty
        // string array, so script 35 runs without 28 and 29.
        context.setVariable("installations", new java.util.LinkedHashMap<>(Map.of(installation.toString(), new Object[] { "4.2.5", new String[0] })));

        // On macos the log4j jar still loses JndiLookup. broken.jar is not a zip, so the run
        // returns false, the unpatched marker is written and patchedVersions records an error.
        assertFalse(run(context, "35"));
        assertEquals(List.of("org/apache/Other.class"), entries(installation.resolve("lib/log4j-core.jar")));
        assertTrue(Files.exists(installation.resolve("Vulnerability-CVE202144228-unpatched-DO-NOT-USE.txt")));
        assertTrue(((String) context.getVariable("patchedVersions")).contains("=> error"));
    }

    @Test
    void attendedConditionsAndConsoleWait() throws Exception {
        // Script 30 succeeds with StandInContext(false). Script 31 fails with false and succeeds
        // with true.
        assertTrue(run(new StandInContext(false), "30"));
        assertFalse(run(new StandInContext(false), "31"));
        assertTrue(run(new StandInContext(true), "31"));

        // System.in is global, so the original is kept and put back in finally whatever the
        // assertions do.
        InputStream in = System.in;
        try {
            // Two empty lines answer the two scripts, and a third line stays behind to be read
            // afterwards.
            System.setIn(new ByteArrayInputStream("\n\nnext\n".getBytes()));
            // each waits for its Enter: the line after both is left on the console
            assertTrue(run(new StandInContext(false), "33", "39"));
            assertEquals("next", StandInContext.console().readLine());
        } finally {
            System.setIn(in);
        }
    }
}
