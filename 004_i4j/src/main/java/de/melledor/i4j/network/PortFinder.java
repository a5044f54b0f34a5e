package de.melledor.i4j.network;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.channels.ServerSocketChannel;
import java.util.HashSet;

/**
 * The PortFinder finds a port that is available (not used) and not yet
 * assigned, and assigns it.
 */
public class PortFinder {
	/**
	 * Both sets are static, so a port assigned by one PortFinder stays reserved for every other
	 * instance in the same JVM.
	 */
	private static final HashSet<Integer> knownUsedPorts = new HashSet<Integer>();
	private static final HashSet<Integer> assignedPorts = new HashSet<Integer>();

	public PortFinder() {
		knownUsedPorts.add(8181);
		knownUsedPorts.add(3820);
		knownUsedPorts.add(3920);
		knownUsedPorts.add(3920);
		knownUsedPorts.add(6666);
		knownUsedPorts.add(9009);
	}

	public int findFreePort(int startPort) {
		// At most 1000 ports are scanned: a start of 8000 checks 8000 to 8999.
		final int maxPortNumber = startPort + 1000;
		int foundPort = -1;

		for (int port = startPort; port < maxPortNumber; port++) {
			// The channels are closed also when a bind fails.
			try (ServerSocketChannel wildcardChannel = ServerSocketChannel.open();
					ServerSocketChannel loopbackChannel = ServerSocketChannel.open();
					ServerSocketChannel hostChannel = ServerSocketChannel.open()) {

				// The port must be bindable on the wildcard address, the
				// loopback address and the local host address
				// A failing bind on any of the three addresses throws IOException, which moves the
				// scan on to the next port.
				wildcardChannel.socket().bind(new InetSocketAddress(port));
				wildcardChannel.socket().close();
				wildcardChannel.close();

				final InetSocketAddress loopbackAddress = new InetSocketAddress(
						"127.0.0.1", port);
				loopbackChannel.socket().bind(loopbackAddress);
				loopbackChannel.socket().close();
				loopbackChannel.close();

				final InetAddress localHost = InetAddress.getLocalHost();

				final InetSocketAddress localHostAddress = new InetSocketAddress(
						localHost, port);
				hostChannel.socket().bind(localHostAddress);
				hostChannel.socket().close();

				// A port that binds but is known to be used or is already assigned is passed over,
				// and the scan continues.
				if (!knownUsedPorts.contains(port)
						&& !assignedPorts.contains(port)) {
					assignedPorts.add(port);
					foundPort = port;
					break;
				}

			} catch (final IOException ex) {
			}
		}
		// -1 means no port in the range qualified.
		return foundPort;
	}
}
