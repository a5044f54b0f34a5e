/*
 * Finds configuration servers on the local network through mDNS and fetches each one's XML
 * configuration over HTTP. The nested Factory hands out one shared instance, which owns a Jersey
 * client and a JmDNS instance. Each discovery method lists the services of one mDNS type and
 * builds an HTTP URL for every address a service advertises, from its port and its "url" text
 * property. It then calls the matching fetch helper for each URL. Failed fetches are logged and
 * skipped, so the returned lists hold only configurations that were actually read, each paired
 * with the address it came from.
 */
package de.melledor.lehel.autoconfig.client;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.UniformInterfaceException;
import com.sun.jersey.api.client.WebResource;

import de.melledor.lehel.autoconfig.model.forum.ForumConfiguration;
import de.melledor.lehel.autoconfig.model.forum.ForumConfigurationWithIpAddress;
import de.melledor.lehel.autoconfig.model.genericdevice.DeviceConfiguration;
import de.melledor.lehel.autoconfig.model.genericdevice.DeviceConfigurationWithIpAddress;

import java.io.Closeable;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.util.ArrayList;
import java.util.List;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AutoconfigClient implements Closeable {

    /**
     * Used in milliseconds for both the connect and the read timeout of the HTTP client.
     */
    private static final int CONNECT_TIMEOUT = 5000;

    private Log log = LogFactory.getLog(AutoconfigClient.class);

    /**
     * Default time in milliseconds that JmDNS.list spends collecting answers when a discovery
     * method is called without a timeout.
     */
    private static final int JMDNS_DEFAULT_TIMEOUT = 6000;

    /**
     * Shared instance handed out by Factory; close sets it back to null.
     */
    private static AutoconfigClient autoconfigClient;

    public static class Factory {
        public static AutoconfigClient getInstance() throws IOException {
            return getInstance(false);
        }

        /**
         * Creates the shared client on the first call. While an instance exists it is returned
         * unchanged, so the enableIPV6 argument of later calls has no effect until close has
         * cleared it.
         */
        public static AutoconfigClient getInstance(boolean enableIPV6) throws IOException {
            if (autoconfigClient == null) {
                autoconfigClient = new AutoconfigClient(enableIPV6);
            }
            return autoconfigClient;
        }
    }

    private Client client;
    private JmDNS jmDNS;
    /**
     * When true, each service's IPv6 addresses are tried before its IPv4 ones; IPv4 addresses are
     * tried in every case.
     */
    private boolean enableIPV6 = false;

    /**
     * An IOException from JmDNS.create propagates out of Factory.getInstance before the assignment
     * there, so no shared instance is stored.
     */
    private AutoconfigClient(boolean enableIPV6) throws IOException {

        this.enableIPV6 = enableIPV6;
        this.client = Client.create();
        client.setConnectTimeout(CONNECT_TIMEOUT);
        client.setReadTimeout(CONNECT_TIMEOUT);

        jmDNS = JmDNS.create();
        log.info("Using JmDNS version 3.4.2-CZMS_07");
        log.info("Created JmDNS on interface " + jmDNS.getInetAddress().getHostAddress());
        log.info("Is IPV6 enabled: " + this.enableIPV6);
    }

    /**
     * Destroys the HTTP client before closing JmDNS. A failure closing JmDNS is only logged, and
     * the shared reference is cleared either way, so the next getInstance call builds a fresh
     * instance rather than returning this closed one.
     */
    @Override
    public void close() {
        this.client.destroy();
        try {
            this.jmDNS.close();
        } catch (IOException ex) {
            log.warn("Error closing jmdns", ex);
        }
        autoconfigClient = null;
        log.info("AutoconfigClient instance closed.");

    }


    public List<ForumConfigurationWithIpAddress> getForumConfigurationWithIpAddresses() {
        return getForumConfigurationWithIpAddresses(JMDNS_DEFAULT_TIMEOUT);
    }

    public List<ForumConfigurationWithIpAddress> getForumConfigurationWithIpAddresses(long timeout) {
        log.info("Discovering FORUMS with a timeout of " + timeout + " ms.");
        ServiceInfo[] serviceInfos = jmDNS.list("_czmforum._tcp.local.", timeout);
        log.info("Discovered number of FORUMS: " + serviceInfos.length);

        List<ForumConfigurationWithIpAddress> forumConfigurationAndIpAdresses = new ArrayList<ForumConfigurationWithIpAddress>();
        for (ServiceInfo serviceInfo : serviceInfos) {
            if (enableIPV6) {
                Inet6Address[] inet6Addresses = serviceInfo.getInet6Addresses();
                for (Inet6Address inetAddress : inet6Addresses) {
                    String hostAddress = inetAddress.getHostAddress();
                    // IPv6 literals must be wrapped in square brackets inside a URL so that their
                    // colons are not read as the port separator.
                    String url = "http://[" + hostAddress + "]" + ":" + serviceInfo.getPort() + serviceInfo.getPropertyString("url");
                    ForumConfiguration forumConfiguration = getForumConfigurationFromUrl(url);
                    if (forumConfiguration != null) {
                        forumConfigurationAndIpAdresses.add(new ForumConfigurationWithIpAddress(forumConfiguration, hostAddress));
                    }
                }
            }
            Inet4Address[] inet4Addresses = serviceInfo.getInet4Addresses();
            for (Inet4Address inetAddress : inet4Addresses) {
                String hostAddress = inetAddress.getHostAddress();
                String url = "http://" + hostAddress + ":" + serviceInfo.getPort() + serviceInfo.getPropertyString("url");
                ForumConfiguration forumConfiguration = getForumConfigurationFromUrl(url);
                if (forumConfiguration != null) {
                    forumConfigurationAndIpAdresses.add(new ForumConfigurationWithIpAddress(forumConfiguration, hostAddress));
                }
            }
        }
        log.info("Resolved number of FORUMS: " + forumConfigurationAndIpAdresses.size());
        // Empty when no service was found within the timeout or every fetch failed.
        return forumConfigurationAndIpAdresses;
    }

    public List<DeviceConfigurationWithIpAddress> getDeviceConfigurationWithIpAddresses() {
        return getDeviceConfigurationWithIpAddresses(JMDNS_DEFAULT_TIMEOUT);
    }

    /**
     * Same flow as the forum discovery, but for the generic device service type and
     * DeviceConfiguration; the two methods are duplicated, so a change to one usually belongs in
     * both.
     */
    public List<DeviceConfigurationWithIpAddress> getDeviceConfigurationWithIpAddresses(long timeout) {
        log.info("Discovering Generic Devices with a timeout of " + timeout + " ms.");
        ServiceInfo[] serviceInfos = jmDNS.list("_czmgd._tcp.local.", timeout);
        log.info("Discovered number of Generic Devices: " + serviceInfos.length);

        List<DeviceConfigurationWithIpAddress> deviceConfigutationsAndIpAdresses = new ArrayList<DeviceConfigurationWithIpAddress>();
        for (ServiceInfo serviceInfo : serviceInfos) {
            if (enableIPV6) {
                Inet6Address[] inet6Addresses = serviceInfo.getInet6Addresses();
                for (Inet6Address inetAddress : inet6Addresses) {
                    String hostAddress = inetAddress.getHostAddress();
                    String url = "http://[" + hostAddress + "]" + ":" + serviceInfo.getPort() + serviceInfo.getPropertyString("url");
                    DeviceConfiguration deviceConfiguration = getDeviceConfigurtationInformationFromUrl(url);
                    if (deviceConfiguration != null) {
                        deviceConfigutationsAndIpAdresses.add(new DeviceConfigurationWithIpAddress(deviceConfiguration, hostAddress));
                    }
                }
            }
            Inet4Address[] inet4Addresses = serviceInfo.getInet4Addresses();
            for (Inet4Address inetAddress : inet4Addresses) {
                String hostAddress = inetAddress.getHostAddress();
                String url = "http://" + hostAddress + ":" + serviceInfo.getPort() + serviceInfo.getPropertyString("url");
                DeviceConfiguration deviceConfiguration = getDeviceConfigurtationInformationFromUrl(url);
                if (deviceConfiguration != null) {
                    deviceConfigutationsAndIpAdresses.add(new DeviceConfigurationWithIpAddress(deviceConfiguration, hostAddress));
                }
            }
        }
        log.info("Resolved number of Generic Devices: " + deviceConfigutationsAndIpAdresses.size());
        return deviceConfigutationsAndIpAdresses;
    }

    /**
     * Returns null instead of throwing on any failure. An error HTTP status surfaces as
     * UniformInterfaceException and is logged with its code. Connection problems, timeouts and
     * unreadable bodies fall into the generic catch. Callers rely on null to skip the address.
     */
    private ForumConfiguration getForumConfigurationFromUrl(String url) {
        ForumConfiguration forumConfiguration = null;
        try {
            // inside the try: a URL that cannot be built fails this address only
            WebResource webResource = client.resource(url);
            // Sets Accept and Content-Type to application/xml, and Jersey maps the response body
            // onto ForumConfiguration.
            forumConfiguration = webResource.accept("application/xml").type("application/xml").get(ForumConfiguration.class);
        } catch (UniformInterfaceException uie) {
            log.warn("Error returned from FORUM server, status code: " + uie.getResponse().getStatus() + " for URL " + url);
        } catch (Exception ex) {
            log.warn("Error evaluating serviceInfo for FORUM-URL: " + url, ex);
        }
        return forumConfiguration;
    }

    /**
     * Device counterpart of the forum fetch, with the same null-on-failure handling, so one
     * unreachable device never aborts the whole discovery.
     */
    private DeviceConfiguration getDeviceConfigurtationInformationFromUrl(String url) {
        DeviceConfiguration deviceConfiguration = null;
        try {
            // inside the try: a URL that cannot be built fails this address only
            WebResource webResource = client.resource(url);
            deviceConfiguration = webResource.accept("application/xml").type("application/xml").get(DeviceConfiguration.class);
        } catch (UniformInterfaceException uie) {
            log.warn("Error returned from GD server, status code: " + uie.getResponse().getStatus() + " for URL " + url);
        } catch (Exception ex) {
            log.warn("Error evaluating serviceInfo for GD-URL: " + url, ex);
        }
        return deviceConfiguration;
    }


}
