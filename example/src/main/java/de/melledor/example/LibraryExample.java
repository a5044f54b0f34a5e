package de.melledor.example;

import de.melledor.forum.rest.model.plugin.PluginDescriptor;
import de.melledor.i4j.extension.forum.FORUMPluginRegisterer;
import de.melledor.i4j.extension.forum.ForumService;
import de.melledor.i4j.extension.forum.ForumServiceConnection;
import de.melledor.i4j.network.PortFinder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The library calls of the parts, one subcommand each:
 * <pre>
 *   descriptor JAR_OR_FOLDER   PluginDescriptor.buildFromUri and generateFileName
 *   port START                 PortFinder.findFreePort
 *   register HOST:PORT PLUGIN_ID USER PASSWORD STORE STORE_PASSWORD     FORUMPluginRegisterer.registerPluginWithFORUM
 *   unregister HOST:PORT PLUGIN_ID USER PASSWORD STORE STORE_PASSWORD   FORUMPluginRegisterer.unregisterPluginFromFORUM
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
            ForumService service = ForumServiceConnection.getNewForumService(args[1]);
            List<String> log = new ArrayList<>();
            Object result = args[0].equals("register")
                    ? FORUMPluginRegisterer.registerPluginWithFORUM(service, args[2], args[3], args[4], args[5], args[6], log)
                    : FORUMPluginRegisterer.unregisterPluginFromFORUM(service, args[2], args[3], args[4], args[5], args[6], log);
            log.forEach(System.err::println);
            System.out.println(result);
            break;
        default:
            System.err.println("unknown subcommand " + args[0]);
            System.exit(2);
        }
    }
}
