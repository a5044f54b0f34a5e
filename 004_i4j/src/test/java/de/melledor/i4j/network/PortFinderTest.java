package de.melledor.i4j.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.net.ServerSocket;

import org.junit.jupiter.api.Test;

class PortFinderTest {

    @Test
    void passesOverTakenAndAssignedPorts() throws Exception {
        try (ServerSocket taken = new ServerSocket(0)) {
            int port = taken.getLocalPort();
            PortFinder portFinder = new PortFinder();

            int found = portFinder.findFreePort(port);
            assertNotEquals(port, found);
            assertEquals(true, found > port);
            // an assigned port is not handed out twice
            assertNotEquals(found, portFinder.findFreePort(port));
        }
    }
}
