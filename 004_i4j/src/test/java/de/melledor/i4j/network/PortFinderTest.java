/*
 * Keeps a port bound by a server socket and checks three things: the finder passes over that port
 * to a higher one, a second call returns a different port, and the second call leaves the count of
 * open file descriptors as it was.
 */
package de.melledor.i4j.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class PortFinderTest {

    /**
     * Counts the entries of /proc/self/fd, so the test runs only where Linux's proc file system is
     * present.
     */
    private static long openFiles() throws Exception {
        try (Stream<Path> files = Files.list(Paths.get("/proc/self/fd"))) {
            return files.count();
        }
    }

    @Test
    void passesOverTakenAndAssignedPorts() throws Exception {
        try (ServerSocket taken = new ServerSocket(0)) {
            int port = taken.getLocalPort();
            PortFinder portFinder = new PortFinder();

            int found = portFinder.findFreePort(port);
            assertNotEquals(port, found);
            assertEquals(true, found > port);
            // an assigned port is not handed out twice
            long openFiles = openFiles();
            assertNotEquals(found, portFinder.findFreePort(port));
            // the channel of the taken port is closed as well
            assertEquals(openFiles, openFiles());
        }
    }
}
