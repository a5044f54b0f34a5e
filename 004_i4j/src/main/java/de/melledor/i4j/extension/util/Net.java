package de.melledor.i4j.extension.util;

import com.install4j.api.Util;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Enumeration;

import org.apache.commons.lang.StringUtils;

/**
 * Helper class to modify URLs, open HTTP connections and determine the local
 * LAN address.
 */
public class Net {

	private static final String EXCEPTION_MESSAGE_HTTP_CONNECT_ERROR = "exceptionMessages.connectToHttpConnectionError";
	private static final String ERROR_MESSAGE_GET_LOCAL_HOST = "The JDK InetAddress.getlocalHost() method unexpectedly returned null.";
	private static final String ERROR_MESSAGE_UNKNOWN_HOST = "Failed to determine LAN address: %s";
	private static final String EXCEPTION_MESSAGE_MISSING_PARAMETER = "exceptionMessages.missingParameter";

	/**
	 * No instances; every member is static.
	 */
	private Net() {

	}

	/**
	 * Prepends 'http://' if required.
	 * 
	 * @param url
	 *            the url to prepend
	 * 
	 * @return the prepended url, or null if the url is null or empty
	 */
	public static String addHttpProtocolToUrlIfNecessary(final String url) {
		// Null and empty both give null, so callers must handle a null result rather than an empty
		// string.
		if (url == null || url.isEmpty()) {
			return null;
		} else if (StringUtils.startsWith(url, "http://") || StringUtils.startsWith(url, "https://")) {
			return url;
		} else {
			return "http://" + url;
		}
	}

	/**
	 * Removes trailing slash and backslash. Usefull to avoid '//' in urls.
	 * 
	 * @param url
	 *            the url to clean up
	 * 
	 * @return a cleaned up url, or null if the url is null or empty
	 */
	public static String cleanupEndingDelimiterFromUrl(String url) {
		if (url == null || url.isEmpty()) {
			return null;
		} else {
			while (url.endsWith("/") || url.endsWith("\\")) {
				url = url.substring(0, url.length() - 1);
			}
			return url;
		}
	}

	/**
	 * Parse a HTML string. Space characters are substituted by '%20'.
	 * 
	 * @param str
	 *            the html string
	 * @return the space-free html string
	 */
	public static String parseHtmlString(final String str) {
		// Whitespace-only input is rejected too, so "  " never becomes "%20%20".
		if (StringUtils.isBlank(str)) {
			throw new IllegalArgumentException(ResourceLoader.getMessage(
					EXCEPTION_MESSAGE_MISSING_PARAMETER, "str"));
		}

		// Only the plain space is encoded: "a b c" gives "a%20b%20c". All other characters are
		// left unchanged.
		return str.replace(" ", "%20");
	}

	/**
	 * Create a HTTP connection to the given URL.
	 * 
	 * @param url
	 *            to establish the connection to
	 * @return HttpURLConnection Representation of the HTTP connection, or null
	 *         if the connection failed
	 */
	public static HttpURLConnection createHttpConnection(final String url) {
		if (url == null || url.isEmpty()) {
			throw new IllegalArgumentException(ResourceLoader.getMessage(
					EXCEPTION_MESSAGE_MISSING_PARAMETER, "url"));
		}
		try {
			final URL baseUrl = new URL(url);
			final HttpURLConnection connection = (HttpURLConnection) baseUrl
					.openConnection();
			// Both timeouts are 10 seconds, so an unreachable host cannot block the caller
			// indefinitely.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			// Connecting here makes connection failures show up in this method rather than on the
			// first read.
			connection.connect();
			return connection;
		} catch (final Exception ex) {
			// Any failure is logged and turned into null, including a malformed URL or a scheme
			// whose connection is not an HttpURLConnection. Callers must check for null.
			Util.logError(null, ResourceLoader.getMessage(
					EXCEPTION_MESSAGE_HTTP_CONNECT_ERROR, url, ex.getMessage()));
			return null;
		}
	}

	/**
	 * Returns an <code>InetAddress</code> object encapsulating what is most
	 * likely the machine's LAN IP address.
	 * <p/>
	 * This is an alternative to {@link java.net.InetAddress#getLocalHost()},
	 * which is only used as a fallback.
	 */
	public static InetAddress getLocalHostLANAddress()
			throws UnknownHostException {
		try {
			// Preference order: the first site-local address is returned at once, otherwise the
			// first other non-loopback address, otherwise InetAddress.getLocalHost().
			InetAddress candidateAddress = null;
			// Iterate all NICs (network interface cards)...
			final Enumeration ifaces = NetworkInterface.getNetworkInterfaces();
			while (ifaces.hasMoreElements()) {
				final NetworkInterface iface = (NetworkInterface) ifaces
						.nextElement();
				// Iterate all IP addresses assigned to each card...
				final Enumeration inetAddrs = iface.getInetAddresses();
				while (inetAddrs.hasMoreElements()) {
					final InetAddress inetAddr = (InetAddress) inetAddrs
							.nextElement();
					if (!inetAddr.isLoopbackAddress()) {
						if (inetAddr.isSiteLocalAddress()) {
							// Found non-loopback site-local address. Return
							// it immediately...
							return inetAddr;
						} else if (candidateAddress == null) {
							// Found non-loopback address, but not necessarily
							// site-local.
							// Store it as a candidate to be returned if
							// site-local address is not subsequently found...
							candidateAddress = inetAddr;
							// Note that we don't repeatedly assign non-loopback
							// non-site-local addresses as candidates,
							// only the first. For subsequent iterations,
							// candidate will be non-null.
						}
					}
				}
			}
			if (candidateAddress != null) {
				// We did not find a site-local address, but we found some other
				// non-loopback address.
				// Return this non-loopback candidate address...
				return candidateAddress;
			}
			// At this point, we did not find a non-loopback address.
			// Fall back to returning whatever InetAddress.getLocalHost()
			// returns...
			final InetAddress jdkSuppliedAddress = InetAddress.getLocalHost();
			if (jdkSuppliedAddress == null) {
				throw new UnknownHostException(ERROR_MESSAGE_GET_LOCAL_HOST);
			}
			return jdkSuppliedAddress;
		} catch (final Exception ex) {
			// Every failure, including the null check above, is rethrown as UnknownHostException
			// with the original cause kept.
			final UnknownHostException unknownHostException = new UnknownHostException(
					String.format(ERROR_MESSAGE_UNKNOWN_HOST, ex.getMessage()));
			unknownHostException.initCause(ex);
			throw unknownHostException;
		}
	}
}
