/*
 * Tests the actions, the OAuth screen and the ForumServiceConnection helpers that talk to a FORUM
 * server. One server is started for the whole class, with its plugin folder and keystore under the
 * static temp directory, and the JVM trust store is pointed at that keystore so HTTPS calls are
 * accepted. Actions run through Installer exactly as configured beans. Results are read from run's
 * return value, from context variables, and from the jars stored under the plugin folder. Some
 * tests start extra servers with other options and stop them in finally blocks.
 */
package de.melledor.i4j.extension.forum;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.install4j.standin.Installer;
import com.install4j.standin.StandInContext;

import de.melledor.i4j.extension.model.PluginUploadFile;
import de.melledor.i4j.extension.screen.oauth.OAuthPluginRegisterScreen;
import de.melledor.lehel.autoconfig.model.forum.ForumConfiguration;

import forumserver.ForumServer;

import java.awt.Component;
import java.awt.Container;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.stream.Stream;

import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The actions, screen and connection helpers that talk to a FORUM server, against the stand-in. */
class ForumActionsTest {

    /**
     * Joined with each action's package-relative class name to give the full bean class.
     */
    private static final String ACTIONS = "de.melledor.i4j.extension.action.";

    @TempDir
    static Path dir;

    private static ForumServer forum;

    private static String url;

    @BeforeAll
    static void startForum() throws Exception {
        // Port 0 picks a free port; the plugin folder is the one that storedJars counts.
        forum = ForumServer.start("--port=0", "--user=admin:s3cret", "--pluginDir=" + dir.resolve("plugins"),
                "--keystore=" + dir.resolve("forum.jks"));
        url = "http://127.0.0.1:" + forum.getPort();
        // this test class runs in a JVM of its own that trusts the FORUM's certificate store
        System.setProperty("javax.net.ssl.trustStore", forum.getKeystore().toString());
    }

    @AfterAll
    static void stopForum() throws Exception {
        forum.stop();
    }

    /** Runs beans as the installer does: each a class name followed by its property=value settings. */
    private static boolean run(StandInContext context, boolean uninstall, String... beanAndProperties) throws Exception {
        // The installer is given a list of beans that here holds exactly one: the class name
        // followed by its property=value strings. The boolean it returns is the run's result.
        return new Installer(context, uninstall).run(Collections.singletonList(Arrays.asList(beanAndProperties)));
    }

    private static StandInContext context() {
        // A fresh unattended context on every call, so variables never carry over between runs.
        return new StandInContext(true);
    }

    @Test
    void checkAuthentication() throws Exception {
        String action = ACTIONS + "installuninstall.forum.CheckAuthenticationAction";
        StandInContext context = context();
        assertTrue(run(context, false, action, "forumUrl=" + url, "username=admin", "password=s3cret", "authenticationResultVariableName=ok"));
        assertEquals(true, context.getVariable("ok"));
        // An address without a scheme is accepted too, here in uninstall mode.
        assertTrue(run(context(), true, action, "forumUrl=127.0.0.1:" + forum.getPort(), "username=admin", "password=s3cret"));
        // The same context is reused, so the failed check overwrites the earlier true with false.
        assertFalse(run(context, false, action, "forumUrl=" + url, "username=admin", "password=wrong", "authenticationResultVariableName=ok"));
        assertEquals(false, context.getVariable("ok"));
        // no server there: a failed check, stored as well
        context = context();
        assertFalse(run(context, false, action, "forumUrl=http://127.0.0.1:1", "username=admin", "password=s3cret", "authenticationResultVariableName=ok"));
        assertEquals(false, context.getVariable("ok"));

        // A server that accepts only encoded user names still passes the check.
        ForumServer older = ForumServer.start("--port=0", "--user=admin:s3cret", "--encodedUserNamesOnly=true", "--keystore=" + dir.resolve("forum.jks"));
        try {
            assertTrue(run(context(), false, action, "forumUrl=http://127.0.0.1:" + older.getPort(), "username=admin", "password=s3cret"));
        } finally {
            older.stop();
        }
    }

    @Test
    void versionChecksAndConfiguration() throws Exception {
        String versionCheck = ACTIONS + "installuninstall.forum.ForumVersionCheckAction";
        // The server reports version 4.2.0, so matching 4.2 passes and 4.3 fails.
        assertTrue(run(context(), false, versionCheck, "forumUrl=" + url, "versionToMatchAgainst=4.2"));
        assertFalse(run(context(), false, versionCheck, "forumUrl=" + url, "versionToMatchAgainst=4.3"));

        String interfaceCheck = ACTIONS + "installuninstall.forum.ForumPluginInterfaceVersionCheckAction";
        StandInContext context = context();
        // 1.3 is one of the server's 1.3 and 1.4, so it is supported, and the highest version,
        // 1.4, is written to latest.
        assertTrue(run(context, false, interfaceCheck, "forumUrl=" + url, "supportedVersion=1.3", "outputVariableName=supported",
                "latestInterfaceVersionOutputVariableName=latest"));
        assertEquals(true, context.getVariable("supported"));
        assertEquals("1.4", context.getVariable("latest"));
        assertFalse(run(context, false, interfaceCheck, "forumUrl=" + url, "supportedVersion=2.0", "outputVariableName=supported"));
        assertEquals(false, context.getVariable("supported"));
        // versions compare part by part
        ForumServer newer = ForumServer.start("--port=0", "--pluginInterfaceVersions=1.10.1,1.4", "--keystore=" + dir.resolve("forum.jks"));
        try {
            assertTrue(run(context, false, interfaceCheck, "forumUrl=http://127.0.0.1:" + newer.getPort(), "supportedVersion=1.4",
                    "latestInterfaceVersionOutputVariableName=latest"));
            // Compared part by part, 1.10.1 is newer than 1.4 because 10 > 4; a plain string
            // comparison would put "1.4" last.
            assertEquals("1.10.1", context.getVariable("latest"));
        } finally {
            newer.stop();
        }

        context = context();
        assertTrue(run(context, false, ACTIONS + "install.forum.ForumConfigurationRequestAction",
                "requestUrl=" + url + "/rest/forum/autoconfig/forumconfiguration", "installerVariableName=config", "timeoutInMillis=5000"));
        // The fetched configuration is stored as an object, so its server version and HTTPS port
        // can be read back directly.
        ForumConfiguration configuration = (ForumConfiguration) context.getVariable("config");
        assertEquals("4.2.0", configuration.getSystemInformation().getForumVersion());
        assertEquals(String.valueOf(forum.getHttpsPort()), configuration.getSystemConfiguration().getForumHTTPSPort());
    }

    /**
     * Writes a jar with no entries, only a manifest naming the application, artifact "viewer", the
     * given full version and plugin interface version 1.4.1.
     */
    private static void pluginJar(Path file, String name, String version) throws Exception {
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().putValue("Manifest-Version", "1.0");
        manifest.getMainAttributes().putValue("ApplicationName", name);
        manifest.getMainAttributes().putValue("ApplicationArtifact", "viewer");
        manifest.getMainAttributes().putValue("FullVersion", version);
        manifest.getMainAttributes().putValue("PluginInterfaceVersion", "1.4.1");
        new JarOutputStream(new FileOutputStream(file.toFile()), manifest).close();
    }

    /**
     * Counts .jar files anywhere under plugins/<name>, and returns 0 if that folder was never
     * created.
     */
    private static long storedJars(String name) throws Exception {
        Path folder = dir.resolve("plugins").resolve(name);
        if (!Files.exists(folder)) {
            return 0;
        }
        try (Stream<Path> files = Files.walk(folder)) {
            return files.filter(f -> f.toString().endsWith(".jar")).count();
        }
    }

    @Test
    void uploadAndUninstallPlugins() throws Exception {
        Path bundles = Files.createDirectories(dir.resolve("bundles"));
        pluginJar(bundles.resolve("a-plugin.jar"), "My App", "1.0.0");
        pluginJar(bundles.resolve("b-plugin.jar"), "My App", "1.1.0");
        // An empty jar file; it is not stored, because the count after the upload is 2.
        Files.write(bundles.resolve("ignored.jar"), new byte[0]);
        String upload = ACTIONS + "install.forum.PluginBundleUploadAction";
        // Index 5 is the source directory setting, which is replaced later to point at the invalid
        // bundle.
        String[] settings = { upload, "forumUrl=" + url, "username=admin", "password=s3cret", "pluginInterfaceVersion=1.4.1",
                "pluginSourceDirectoryPath=" + bundles, "outputVariableName=uploaded" };

        StandInContext context = context();
        // Both plugin jars, versions 1.0.0 and 1.1.0, end up stored under "My App".
        assertTrue(run(context, false, settings));
        assertEquals(true, context.getVariable("uploaded"));
        assertEquals(2, storedJars("My App"));
        // again: both are duplicates
        assertFalse(run(context, false, settings));
        assertEquals(false, context.getVariable("uploaded"));

        Path invalid = Files.createDirectories(dir.resolve("invalid"));
        Files.write(invalid.resolve("x-plugin.jar"), "no jar".getBytes());
        settings[5] = "pluginSourceDirectoryPath=" + invalid;
        // A file named like a plugin but not a jar makes the upload fail.
        assertFalse(run(context(), false, settings));

        String uninstall = ACTIONS + "uninstall.PluginUninstallAction";
        String[] one = { uninstall, "forumUrl=" + url, "username=admin", "password=s3cret", "applicationName=My App",
                "applicationArtifact=viewer", "fullVersion=1.0.0", "pluginInterfaceVersion=1.4.1" };
        // Only version 1.0.0 is removed, so the stored count drops from 2 to 1.
        assertTrue(run(context(), true, one));
        assertEquals(1, storedJars("My App"));
        // a missing plugin is a failure here
        assertFalse(run(context(), true, one));

        String any = ACTIONS + "installuninstall.forum.PluginUninstallAnyVersionAction";
        String[] all = { any, "forumUrl=" + url, "username=admin", "password=s3cret", "applicationName=My App", "applicationArtifact=viewer",
                "pluginInterfaceVersion=1.4.1", "outputVariableName=removed" };
        // Every remaining version is removed, taking the count to 0.
        assertTrue(run(context(), false, all));
        assertEquals(0, storedJars("My App"));
        // and counts as removed for any version
        context = context();
        assertTrue(run(context, true, all));
        assertEquals(true, context.getVariable("removed"));

        // a manual's report names a locale code that is not one as it is
        PluginUploadFile manual = new PluginUploadFile();
        // The file is never created; only its name is used.
        manual.setData(dir.resolve("help_english.pdf").toFile());
        assertTrue(manual.report().startsWith("english - "));
    }

    @Test
    void forumServiceConnection() {
        // The service keeps the given port. An address works as host:port, but adding a path makes
        // verification fail.
        ForumService service = ForumServiceConnection.getNewForumService("127.0.0.1:" + forum.getPort());
        assertEquals(forum.getPort(), service.getPort());
        assertTrue(ForumServiceConnection.verifyForumAddress("127.0.0.1:" + forum.getPort()));
        assertFalse(ForumServiceConnection.verifyForumAddress("127.0.0.1:" + forum.getPort() + "/no/such/path"));
        // The default server offers exactly 1.3 and 1.4, so 1.4 verifies and 1.5 does not.
        assertEquals(List.of("1.3", "1.4"), ForumServiceConnection.getForumPluginInterfaceVersions(service));
        assertTrue(ForumServiceConnection.verifyForumPluginInterfaceVersion(service, "1.4"));
        assertFalse(ForumServiceConnection.verifyForumPluginInterfaceVersion(service, "1.5"));
        assertTrue(ForumServiceConnection.verifyForumCredentials(url, "admin", "s3cret", getClass()));
        assertFalse(ForumServiceConnection.verifyForumCredentials(url, "admin", "wrong", getClass()));
    }

    /**
     * Depth-first search that returns the first component of the given type in child order, or
     * null if there is none.
     */
    private static <T> T find(Component component, Class<T> type) {
        if (type.isInstance(component)) {
            return type.cast(component);
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                T found = find(child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    void oauthScreenStoresCredentialsOnlyWhenTheyAreRight() {
        StandInContext context = new StandInContext(false);
        context.setVariable("forumUrl", url);
        OAuthPluginRegisterScreen screen = new OAuthPluginRegisterScreen();
        screen.setContext(context);
        screen.setForumUrlVariableName("forumUrl");
        screen.setUserNameVariableName("forumUser");
        screen.setPasswordVariableName("forumPassword");
        Component panel = screen.createComponent();
        // JPasswordField is a subclass of JTextField, so this finds the user name field only if
        // that field comes before the password field in child order.
        find(panel, JTextField.class).setText("admin");
        find(panel, JPasswordField.class).setText("wrong");

        // With a wrong password, next refuses and stores nothing.
        assertFalse(screen.next());
        assertNull(context.getVariable("forumUser"));

        find(panel, JPasswordField.class).setText("s3cret");
        // The right credentials pass, and both are written to their variables.
        assertTrue(screen.next());
        assertEquals("admin", context.getVariable("forumUser"));
        assertEquals("s3cret", context.getVariable("forumPassword"));

        // the https:// URL that the FORUM scan writes when it prefers secured connections
        context.setVariable("forumUrl", "https://127.0.0.1:" + forum.getHttpsPort());
        // This is accepted because the JVM trust store was pointed at the server's keystore during
        // setup.
        assertTrue(screen.next());
    }
}
