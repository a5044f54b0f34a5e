/*
 * Runs one library call chosen by the first argument, passes the remaining arguments on by
 * position, and prints results to standard output and the registration log to standard error.
 * Arguments are not checked: a missing one throws ArrayIndexOutOfBoundsException, and a
 * non-numeric port or time throws NumberFormatException.
 */
package de.melledor.example;

import de.melledor.forum.rest.model.plugin.PluginDescriptor;
import de.melledor.i4j.extension.forum.FORUMPluginRegisterer;
import de.melledor.i4j.extension.forum.ForumService;
import de.melledor.i4j.extension.forum.ForumServiceConnection;
import de.melledor.i4j.extension.forum.discoverer.ForumDiscoverer;
import de.melledor.i4j.network.PortFinder;
import de.melledor.lehel.autoconfig.client.AutoconfigClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;

/**
 * The library calls of the parts, one subcommand each:
 * <pre>
 *   descriptor JAR_OR_FOLDER   PluginDescriptor.buildFromUri and generateFileName
 *   port START                 PortFinder.findFreePort
 *   register HOST:PORT PLUGIN_ID USER PASSWORD STORE STORE_PASSWORD     FORUMPluginRegisterer.registerPluginWithFORUM
 *   unregister HOST:PORT PLUGIN_ID USER PASSWORD STORE STORE_PASSWORD   FORUMPluginRegisterer.unregisterPluginFromFORUM
 *   forums                     AutoconfigClient.getForumConfigurationWithIpAddresses (mDNS: only inside stubs/lan)
 *   devices                    AutoconfigClient.getDeviceConfigurationWithIpAddresses (mDNS: only inside stubs/lan)
 *   discover [VERSIONS] [local] SECONDS   ForumDiscoverer.discoverFORUMs into a combo box, all FORUMs or this host's (mDNS: only inside stubs/lan)
 * </pre>
 */
public class LibraryExample {

    public static void main(String[] args) throws Exception {
        switch (args[0]) {
        case "descriptor":
            PluginDescriptor descriptor = PluginDescriptor.buildFromUri(new File(args[1]).getAbsoluteFile().toURI());
            System.out.println(descriptor);
            System.out.println("file name: " + descriptor.generateFileName());
            break;
        case "port":
            System.out.println(new PortFinder().findFreePort(Integer.parseInt(args[1])));
            break;
        case "register":
        case "unregister":
            // args[1] goes to the connection unchanged; args[2] to args[6] go to either
            // registration call in the same order.
            ForumService service = ForumServiceConnection.getNewForumService(args[1]);
            List<String> log = new ArrayList<>();
            Object result = args[0].equals("register")
                    ? FORUMPluginRegisterer.registerPluginWithFORUM(service, args[2], args[3], args[4], args[5], args[6], log)
                    : FORUMPluginRegisterer.unregisterPluginFromFORUM(service, args[2], args[3], args[4], args[5], args[6], log);
            // The log is printed only once the call returns; if the call throws, the collected
            // lines are not printed.
            log.forEach(System.err::println);
            System.out.println(result);
            break;
        case "forums":
            try (AutoconfigClient client = AutoconfigClient.Factory.getInstance()) {
                client.getForumConfigurationWithIpAddresses().forEach(System.out::println);
            }
            break;
        case "devices":
            try (AutoconfigClient client = AutoconfigClient.Factory.getInstance()) {
                client.getDeviceConfigurationWithIpAddresses().forEach(System.out::println);
            }
            break;
        case "discover":
            JComboBox<String> comboBox = new JComboBox<>();
            // The argument count decides the meaning. 'discover 10' gives no versions and all
            // servers, 'discover 1.3 10' gives versions 1.3 and all servers, and 'discover 1.3
            // local 10' gives versions 1.3 and only this host's. 'discover local 10' takes local
            // as the versions, because local is read only in the third position.
            ForumDiscoverer discoverer = ForumDiscoverer.discoverFORUMs(comboBox, args.length > 2 ? args[1] : null, !"local".equals(args.length > 3 ? args[2] : ""));
            // The last argument is the waiting time in seconds; multiplying by 1000L makes this a
            // long product, so a large value does not overflow int.
            Thread.sleep(1000L * Integer.parseInt(args[args.length - 1]));
            discoverer.stop();
            for (int i = 0; i < comboBox.getItemCount(); i++) {
                System.out.println(comboBox.getItemAt(i));
            }
            // System.exit ends the process whatever threads are still running; the break after it
            // is never reached.
            System.exit(0);
            break;
        default:
            System.err.println("unknown subcommand " + args[0]);
            System.exit(2);
        }
    }
}
