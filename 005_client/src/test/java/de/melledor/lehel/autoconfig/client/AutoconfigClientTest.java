/*
 * Starts a server process on the test LAN with a device configured and advertises a second service
 * whose url attribute holds a space. Each lookup must return exactly one result, at the server's
 * address, carrying the versions, time stamp and DICOM values the process was started with.
 */
package de.melledor.lehel.autoconfig.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import de.melledor.lehel.autoconfig.model.forum.ForumConfigurationWithIpAddress;
import de.melledor.lehel.autoconfig.model.genericdevice.DeviceConfigurationWithIpAddress;

import forumserver.Lan;

import java.net.InetAddress;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Discovery over mDNS on the project's LAN: runs inside the installer namespace (stubs/lan). */
class AutoconfigClientTest {

    @TempDir
    Path dir;

    @Test
    void findsForumsAndDevicesWithTheirConfiguration() throws Exception {
        String forumAddress = Lan.address("forum");
        // The key store path lies in a JUnit temporary folder, so no key store is left over from
        // an earlier run.
        Process forum = Lan.startForum("forum", "--port=18080", "--forumVersion=4.2.7", "--deviceName=OCT-1", "--deviceModality=OPT",
                "--keystore=" + dir.resolve("forum.jks"));
        // and one advertised with a url that no request can be built from: passed over
        try (AutoconfigClient client = AutoconfigClient.Factory.getInstance();
                JmDNS other = JmDNS.create(InetAddress.getByName(Lan.address("installer")))) {
            // The space in the url leaves no valid request URI, so the expected single result
            // shows that the client passes over that service and the rest of the lookup still
            // succeeds.
            other.registerService(ServiceInfo.create("_czmforum._tcp.local.", "misconfigured", 18099, 0, 0, Map.of("url", "/rest/forum config")));
            List<ForumConfigurationWithIpAddress> forums = client.getForumConfigurationWithIpAddresses(4000);
            assertEquals(1, forums.size());
            assertEquals(forumAddress, forums.get(0).getIpAddress());
            assertEquals("4.2.7", forums.get(0).getSystemInformation().getForumVersion());
            assertNotNull(forums.get(0).getTimeInformation().getForumTimeStamp());
            assertEquals("1.3,1.4", forums.get(0).getSystemConfiguration().getForumPluginInterfaceVersion());

            List<DeviceConfigurationWithIpAddress> devices = client.getDeviceConfigurationWithIpAddresses(4000);
            assertEquals(1, devices.size());
            assertEquals(forumAddress, devices.get(0).getIpAddress());
            assertEquals("OCT-1", devices.get(0).getDicomConfiguration().getStationName());
            assertEquals("OPT", devices.get(0).getDicomConfiguration().getModality());
        } finally {
            // Destroying the process in finally stops it even when an assertion fails, so port
            // 18080 is free for the next run.
            forum.destroy();
        }
    }
}
