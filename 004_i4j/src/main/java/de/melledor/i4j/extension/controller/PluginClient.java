package de.melledor.i4j.extension.controller;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.config.ClientConfig;
import com.sun.jersey.api.client.config.DefaultClientConfig;
import com.sun.jersey.api.client.filter.ClientFilter;
import com.sun.jersey.api.client.filter.HTTPBasicAuthFilter;

import org.apache.commons.codec.Charsets;
import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang.StringUtils;

/**
 * This class provides basic functionalities for working with the plugin rest service
 */
public abstract class PluginClient
{
	protected String	_password;

	protected String	_url;

	protected String	_username;
	
	protected boolean _usernameEncodingEnabled;

	/**
	 * @param url
	 * @param username
	 *            - if username is blank no authentication will be used
	 * @param password
	 * @param usernameEncodingEnabled
	 *            - if true the username is sent Base64 encoded
	 */
	protected PluginClient(String url, String username, String password, boolean usernameEncodingEnabled)
	{
		_url = url;
		_username = username;
		_password = password;
		_usernameEncodingEnabled = usernameEncodingEnabled;
	}


	/**
	 * Only a 404 counts as unavailable, so any other status, including 401 or 500, reports the
	 * service as available. A connection failure is thrown to the caller, and the client is still
	 * destroyed.
	 */
	public boolean isServiceAvailable()
	{
		Client restClient = createRestClient();

		try
		{
			// simple head call to check the plugin rest service is available
			WebResource resource = restClient.resource(_url);

			ClientResponse clientResponse = resource.head();

			return clientResponse.getStatus() != 404;
		}
		finally
		{
			// Each call builds its own client, so it is torn down here whether or not the HEAD
			// succeeded.
			restClient.destroy();
		}
	}

	/**
	 * Create a rest client depending of the use of authentication
	 */
	protected Client createRestClient()
	{
		ClientConfig clientConfig = new DefaultClientConfig();

		// create rest client
		Client restClient = Client.create(clientConfig);

		// A username that is null, empty or only whitespace means no authentication filter is
		// added at all.
		if (isAuthenticationRequired())
		{
			restClient.addFilter(createHttpAuthenticationFilter());
		}

		return restClient;
	}

	private ClientFilter createHttpAuthenticationFilter()
	{
		/* Client filter for basic authentication */
		String authenticationUserName = _username;
		
		if (_usernameEncodingEnabled) {
			// The username's UTF-8 bytes are Base64 encoded, e.g. "admin" becomes "YWRtaW4=".
			authenticationUserName = Base64.encodeBase64String(_username.getBytes(Charsets.UTF_8));
		}
		
		// The password is sent as its MD5 hex digest (32 lowercase hex characters), not as given.
		return new HTTPBasicAuthFilter(authenticationUserName, DigestUtils.md5Hex(_password));
	}

	private boolean isAuthenticationRequired()
	{
		return !StringUtils.isBlank(_username);
	}

}
