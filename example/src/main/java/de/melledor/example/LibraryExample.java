package de.melledor.example;

import de.melledor.forum.rest.model.plugin.PluginDescriptor;
import de.melledor.i4j.network.PortFinder;

import java.io.File;

/**
 * The library calls of the parts, one subcommand each:
 * <pre>
 *   descriptor JAR_OR_FOLDER   PluginDescriptor.buildFromUri and generateFileName
 *   port START                 PortFinder.findFreePort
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
        default:
            System.err.println("unknown subcommand " + args[0]);
            System.exit(2);
        }
    }
}
