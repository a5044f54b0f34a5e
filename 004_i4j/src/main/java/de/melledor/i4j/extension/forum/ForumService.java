package de.melledor.i4j.extension.forum;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * Information about a single FORUM service and whether it was
 * auto-discovered
 */
public class ForumService
{
	/**
	 * Default path of the FORUM auto-configuration endpoint.
	 */
	public static final String FORUM_DEFAULT_CONFIG_PATH = "/rest/forum/autoconfig/forumconfiguration"; 
	
	private boolean		_discovered;

	private InetAddress	_inetAddress;

	private int			_port;

	private String		_path;

	public ForumService(boolean discovered, InetAddress inetAddress, int port, String path)
	{
		super();
		_discovered = discovered;
		_inetAddress = inetAddress;
		_port = port;
		_path = path;
	}

	/**
	 * @return the inetAddress
	 */
	public InetAddress getInetAddress()
	{
		return _inetAddress;
	}

	/**
	 * @return the path
	 */
	public String getPath()
	{
		return _path;
	}

	/**
	 * @return the port
	 */
	public int getPort()
	{
		return _port;
	}

	/**
	 * @return the discovered
	 */
	public boolean isDiscovered()
	{
		return _discovered;
	}

	/**
	 * Whether this service runs on this machine
	 * 
	 * @return true if the address belongs to one of this machine's network interfaces
	 */
	public boolean isLocalMachine()
	{
		// A service without an address never counts as local.
		if (_inetAddress == null)
			return false;

		try
		{
			// getLocalHost returns a single address, so the interface scan below catches the
			// machine's other addresses.
			if (_inetAddress.equals(InetAddress.getLocalHost()))
				return true;

			// Just in case this host has multiple IP addresses....
			Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
			while (networkInterfaces.hasMoreElements())
			{
				NetworkInterface networkInterface = networkInterfaces.nextElement();
				Enumeration<InetAddress> inetAddresses = networkInterface.getInetAddresses();
				while (inetAddresses.hasMoreElements())
				{
					if (_inetAddress.equals(inetAddresses.nextElement()))
						return true;
				}
			}
		}
		catch (Exception e)
		{
			// A lookup failure, such as an unresolvable local host name, is treated as not local.
			return false;
		}

		return false;
	}

	@Override
	public String toString()
	{
		if (_inetAddress instanceof Inet6Address)
			return "[" + _inetAddress.getHostAddress() + "]:" + _port;

		return _inetAddress.getHostAddress() + ":" + _port;
	}
}
