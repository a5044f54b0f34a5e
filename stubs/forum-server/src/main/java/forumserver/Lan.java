/*
 * Part of the FORUM server stand-in: starts stand-ins on either side of the project's own LAN
 * (stubs/lan), for discovery runs that happen inside its installer namespace and nowhere else.
 */
package forumserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Lan {

    /**
     * The address of a side ("forum" or "installer"). Refuses when this process does not run in the
     * installer namespace, so that no mDNS traffic reaches the machine's real network.
     */
    public static String address(String side) throws IOException {
        String installer = System.getenv("LAN_INSTALLER_ADDRESS");
        if (installer == null || NetworkInterface.getByInetAddress(InetAddress.getByName(installer)) == null) {
            throw new IllegalStateException("not inside the installer namespace: run this through 'stubs/lan installer'");
        }
        return side.equals("installer") ? installer : System.getenv("LAN_FORUM_ADDRESS");
    }

    /** Starts a FORUM stand-in on the given side, listening and advertised on that side's address. */
    public static Process startForum(String side, String... settings) throws IOException {
        String address = address(side);
        List<String> command = new ArrayList<>(Arrays.asList(System.getenv("LAN"), side,
                Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-Djava.net.preferIPv4Stack=true", "-cp",
                System.getProperty("java.class.path"), ForumServer.class.getName(), "--bind=" + address, "--advertise=" + address));
        command.addAll(Arrays.asList(settings));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream()));
        for (String line = output.readLine(); line != null; line = output.readLine()) {
            if (line.startsWith("HTTPS port")) {
                new Thread(() -> output.lines().forEach(l -> { })).start();
                return process;
            }
        }
        throw new IOException("the FORUM stand-in did not start on the " + side + " side");
    }
}
