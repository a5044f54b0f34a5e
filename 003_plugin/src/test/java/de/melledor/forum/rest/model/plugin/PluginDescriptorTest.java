/*
 * Builds plugin jars and an unpacked plugin folder in a temporary folder. It checks what
 * PluginDescriptor.buildFromUri reads from their manifests and which inputs it refuses with
 * NotValidPluginJarException.
 */
package de.melledor.forum.rest.model.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PluginDescriptorTest {

    @TempDir
    Path dir;

    /**
     * Main attributes shared by all tests. FullVersion is left out when null, so one test gets a
     * manifest that lacks a field the descriptor needs.
     */
    private static Manifest manifest(String fullVersion) {
        Manifest manifest = new Manifest();
        Attributes attributes = manifest.getMainAttributes();
        attributes.put(Attributes.Name.MANIFEST_VERSION, "1.0");
        attributes.putValue("ApplicationName", "My App");
        attributes.putValue("ApplicationArtifact", "core");
        attributes.putValue("PluginInterfaceVersion", "3");
        attributes.putValue("Build", "42");
        if (fullVersion != null) {
            attributes.putValue("FullVersion", fullVersion);
        }
        return manifest;
    }

    /**
     * A jar whose only content is the manifest. Closing the stream finishes the archive.
     */
    private File jar(String name, Manifest manifest) throws Exception {
        File jar = dir.resolve(name).toFile();
        new JarOutputStream(new FileOutputStream(jar), manifest).close();
        return jar;
    }

    @Test
    void readsDescriptorFromJarAndGeneratesFileName() throws Exception {
        PluginDescriptor descriptor = PluginDescriptor.buildFromUri(jar("a-plugin.jar", manifest("1.0 beta")).toURI());

        assertEquals("My App", descriptor.getApplicationName());
        assertEquals("core", descriptor.getApplicationArtifact());
        assertEquals("3", descriptor.getPluginInterfaceVersion());
        assertEquals("42", descriptor.getBuildNumber());
        // The file name joins application name, artifact and full version with hyphens, and spaces
        // become hyphens too. My App, core and 1.0 beta give My-App-core-1.0-beta.jar.
        assertEquals("My-App-core-1.0-beta.jar", descriptor.generateFileName());
    }

    @Test
    void readsDescriptorFromExplodedFolder() throws Exception {
        // The manifest sits under META-INF of a plain folder, so buildFromUri must also accept a
        // directory URI.
        Path metaInf = Files.createDirectories(dir.resolve("plugin/META-INF"));
        try (OutputStream out = Files.newOutputStream(metaInf.resolve("MANIFEST.MF"))) {
            manifest("2.1").write(out);
        }

        assertEquals("2.1", PluginDescriptor.buildFromUri(dir.resolve("plugin").toUri()).getFullVersion());
    }

    @Test
    void refusesMissingManifestOrField() throws Exception {
        File noField = jar("nofield.jar", manifest(null));
        File noManifest = dir.resolve("nomanifest.jar").toFile();
        // A zip with no entries at all, hence no manifest.
        new java.util.zip.ZipOutputStream(new FileOutputStream(noManifest)).close();
        Files.createDirectories(dir.resolve("empty"));

        // Four refusals: a manifest without FullVersion, a jar without a manifest, an empty folder
        // and a path that does not exist.
        assertThrows(PluginDescriptor.NotValidPluginJarException.class, () -> PluginDescriptor.buildFromUri(noField.toURI()));
        assertThrows(PluginDescriptor.NotValidPluginJarException.class, () -> PluginDescriptor.buildFromUri(noManifest.toURI()));
        assertThrows(PluginDescriptor.NotValidPluginJarException.class, () -> PluginDescriptor.buildFromUri(dir.resolve("empty").toUri()));
        assertThrows(PluginDescriptor.NotValidPluginJarException.class, () -> PluginDescriptor.buildFromUri(dir.resolve("missing.txt").toUri()));
    }
}
