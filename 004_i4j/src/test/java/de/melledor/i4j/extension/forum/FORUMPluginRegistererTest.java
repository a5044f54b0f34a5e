/*
 * Registers a plugin as an OAuth2 client with a FORUM server over HTTPS through
 * FORUMPluginRegisterer, passing the server's keystore as the trust store on every call. One
 * server, with an admin user, covers several cases: a first registration that returns a secret, a
 * repeat that returns the same secret, calls that fail and return null with a log entry,
 * unregistering, and registering again. Two more servers check that a store trusted by one server
 * is refused by another, and that a certificate used on another address is refused. Every server
 * is stopped in a finally block.
 */
package de.melledor.i4j.extension.forum;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import forumserver.ForumServer;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** OAuth2 client registration over HTTPS, trusting the FORUM stand-in's certificate store. */
class FORUMPluginRegistererTest {

    @TempDir
    Path dir;

    @Test
    void registersReadsBackAndUnregisters() throws Exception {
        // Port 0 lets the server pick a free port, which is read back with getPort.
        ForumServer forum = ForumServer.start("--port=0", "--user=admin:s3cret", "--keystore=" + dir.resolve("forum.jks"), "--keystorePassword=storepass");
        try {
            ForumService service = ForumServiceConnection.getNewForumService("127.0.0.1:" + forum.getPort());
            String store = forum.getKeystore().toString();
            List<String> log = new ArrayList<>();

            String secret = FORUMPluginRegisterer.registerPluginWithFORUM(service, "de/melledor/plugin", "admin", "s3cret", store, "storepass", log);
            assertNotNull(secret);
            // A second registration under the same name returns the same secret and logs that the
            // existing PSK information is being read.
            assertEquals(secret, FORUMPluginRegisterer.registerPluginWithFORUM(service, "de/melledor/plugin", "admin", "s3cret", store, "storepass", log));
            assertTrue(log.contains("Plugin already registered, reading old PSK information"));

            log.clear();
            // A wrong user password returns null, and the last log line says why. A missing store
            // file or a wrong store password also return null.
            assertNull(FORUMPluginRegisterer.registerPluginWithFORUM(service, "other", "admin", "wrong", store, "storepass", log));
            assertTrue(log.get(log.size() - 1).startsWith("Failed to retrieve PSK information"));
            assertNull(FORUMPluginRegisterer.registerPluginWithFORUM(service, "other", "admin", "s3cret", dir.resolve("none.jks").toString(), "storepass", log));
            assertNull(FORUMPluginRegisterer.registerPluginWithFORUM(service, "other", "admin", "s3cret", store, "wrongpass", log));

            // Unregistering with a wrong user password returns false; with the right password it
            // succeeds.
            assertFalse(FORUMPluginRegisterer.unregisterPluginFromFORUM(service, "de/melledor/plugin", "admin", "wrong", store, "storepass", log));
            assertTrue(FORUMPluginRegisterer.unregisterPluginFromFORUM(service, "de/melledor/plugin", "admin", "s3cret", store, "storepass", log));
            log.clear();
            assertFalse(FORUMPluginRegisterer.unregisterPluginFromFORUM(service, "x", "admin", "s3cret", store, "wrongpass", log));
            // A wrong store password fails with an exception, logged as the first entry after
            // clearing.
            assertTrue(log.get(0).startsWith("Deregistration failed with exception"));
            // registered anew after removal: a fresh secret
            String fresh = FORUMPluginRegisterer.registerPluginWithFORUM(service, "de/melledor/plugin", "admin", "s3cret", store, "storepass", log);
            assertNotNull(fresh);
            assertFalse(fresh.equals(secret));

            // each registration trusts its own store, and the certificate must be issued for the host
            ForumServer other = ForumServer.start("--port=0", "--user=admin:s3cret", "--keystore=" + dir.resolve("other.jks"), "--keystorePassword=storepass");
            ForumServer misnamed = ForumServer.start("--port=0", "--bind=127.0.0.2", "--user=admin:s3cret", "--keystore=" + store, "--keystorePassword=storepass");
            try {
                ForumService otherService = ForumServiceConnection.getNewForumService("127.0.0.1:" + other.getPort());
                assertNotNull(FORUMPluginRegisterer.registerPluginWithFORUM(otherService, "p", "admin", "s3cret", other.getKeystore().toString(), "storepass", log));
                // The other server is reached with its own store but is refused with the first
                // server's store.
                assertNull(FORUMPluginRegisterer.registerPluginWithFORUM(otherService, "p", "admin", "s3cret", store, "storepass", log));
                ForumService misnamedService = ForumServiceConnection.getNewForumService("127.0.0.2:" + misnamed.getPort());
                assertNull(FORUMPluginRegisterer.registerPluginWithFORUM(misnamedService, "p", "admin", "s3cret", store, "storepass", log));
            } finally {
                other.stop();
                misnamed.stop();
            }
        } finally {
            forum.stop();
        }
    }
}
