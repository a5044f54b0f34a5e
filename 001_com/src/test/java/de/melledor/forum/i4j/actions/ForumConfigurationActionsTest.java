/*
 * Starts one ForumServer for the whole class with interface version 1007 and a keystore in the
 * temporary folder. It then runs the version validation and secure port retrieval actions against
 * its configuration endpoint. Each action runs through Installer as its class name followed by
 * name=value properties, and the boolean result is the outcome. HTTPS calls are made both with an
 * explicit store location and password and with no store at all. In the second case the trust
 * store property set in startForum decides.
 */
package de.melledor.forum.i4j.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.install4j.standin.Installer;
import com.install4j.standin.StandInContext;

import forumserver.ForumServer;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The interface version check and the secure port retrieval, over HTTP and over HTTPS with the FORUM's certificate store. */
class ForumConfigurationActionsTest {

    private static final String CONFIGURATION = "/rest/forum/autoconfig/forumconfiguration";

    /**
     * Static because the server and its keystore serve every test. JUnit fills a static TempDir
     * before BeforeAll runs.
     */
    @TempDir
    static Path dir;

    private static ForumServer forum;

    @BeforeAll
    static void startForum() throws Exception {
        // Port 0 is passed, so the tests read the actual ports back through getPort and
        // getHttpsPort rather than using fixed ones.
        forum = ForumServer.start("--port=0", "--interfaceVersion=1007", "--keystore=" + dir.resolve("forum.jks"), "--keystorePassword=storepass");
        // without secure connection support, HTTPS trusts as the JVM does: here the FORUM's store
        System.setProperty("javax.net.ssl.trustStore", forum.getKeystore().toString());
    }

    @AfterAll
    static void stopForum() throws Exception {
        forum.stop();
    }

    private static boolean run(StandInContext context, String... beanAndProperties) throws Exception {
        // A single bean: the action class name first, then its property settings.
        return new Installer(context, false).run(Collections.singletonList(Arrays.asList(beanAndProperties)));
    }

    @Test
    void interfaceVersionValidation() throws Exception {
        String action = ForumInterfaceVersionValidationAction.class.getName();
        String http = "url=http://127.0.0.1:" + forum.getPort() + CONFIGURATION;
        String https = "url=https://127.0.0.1:" + forum.getHttpsPort() + CONFIGURATION;
        String secure = "supportSecureConnections=true";
        String store = "keystoreLocation=" + forum.getKeystore();

        // 1007 matches the server and passes, while 1008 fails, both over HTTP and over HTTPS with
        // the server's store.
        assertTrue(run(new StandInContext(true), action, http, "forumInterfaceVersion=1007"));
        assertFalse(run(new StandInContext(true), action, http, "forumInterfaceVersion=1008"));
        assertTrue(run(new StandInContext(true), action, https, "forumInterfaceVersion=1007", secure, store, "keystorePassword=storepass"));
        assertFalse(run(new StandInContext(true), action, https, "forumInterfaceVersion=1008", secure, store, "keystorePassword=storepass"));
        // A wrong store password fails the run even though the version matches.
        assertFalse(run(new StandInContext(true), action, https, "forumInterfaceVersion=1007", secure, store, "keystorePassword=wrong"));
        // No secure connection settings: the connection still succeeds through the JVM trust store
        // set in startForum.
        assertTrue(run(new StandInContext(true), action, https, "forumInterfaceVersion=1007"));
    }

    @Test
    void securePortRetrieval() throws Exception {
        String action = ForumSecurePortRetrievalAction.class.getName();
        StandInContext context = new StandInContext(true);
        // The property is spelled varibaleName, as the tests pass it. Asked over plain HTTP, the
        // variable still receives the HTTPS port, as a string.
        assertTrue(run(context, action, "url=http://127.0.0.1:" + forum.getPort() + CONFIGURATION, "varibaleName=securePort"));
        assertEquals(String.valueOf(forum.getHttpsPort()), context.getVariable("securePort"));

        context = new StandInContext(true);
        assertTrue(run(context, action, "url=https://127.0.0.1:" + forum.getHttpsPort() + CONFIGURATION, "varibaleName=securePort",
                "supportSecureConnections=true", "keystoreLocation=" + forum.getKeystore(), "keystorePassword=storepass"));
        assertEquals(String.valueOf(forum.getHttpsPort()), context.getVariable("securePort"));

        // A wrong password fails the retrieval, so no variable is checked.
        assertFalse(run(new StandInContext(true), action, "url=https://127.0.0.1:" + forum.getHttpsPort() + CONFIGURATION,
                "varibaleName=securePort", "supportSecureConnections=true", "keystoreLocation=" + forum.getKeystore(), "keystorePassword=wrong"));

        // A fresh context each time, so a value left by an earlier run cannot satisfy the
        // assertion.
        context = new StandInContext(true);
        assertTrue(run(context, action, "url=https://127.0.0.1:" + forum.getHttpsPort() + CONFIGURATION, "varibaleName=securePort"));
        assertEquals(String.valueOf(forum.getHttpsPort()), context.getVariable("securePort"));
    }
}
