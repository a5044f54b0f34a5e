package de.melledor.i4j.extension.controller;

import com.install4j.api.Util;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;

import de.melledor.i4j.extension.model.PluginUninstallResult;
import de.melledor.i4j.extension.util.ResourceLoader;

/**
 * This class provides for unregister and deinstall plugin(s)
 */
public class PluginDeinstallationClient extends PluginClient
{
	private static final String	STATUS_MISSING_AUTHENTICATION	= "plugin.uninstall.authenticationError";
	private static final String	STATUS_INVALID_REQUEST			= "plugin.uninstall.invalidRequest";
	private static final String	STATUS_MULTIPLE_PLUGINS_FOUND	= "plugin.uninstall.multiplePluginsFound";
	private static final String	STATUS_MEDIA_PART_NOT_ACCEPTED	= "plugin.uninstall.mediaPartNotAccepted";
	private static final String	STATUS_UNEXPECTED				= "plugin.error.unexpected";
	private static final String	STATUS_ERROR					= "plugin.uninstall.error";

	public PluginDeinstallationClient(String url, String username, String password, boolean usernameEncodingEnabled)
	{
		super(url, username, password, usernameEncodingEnabled);
	}

	/**
	 * called to delete all plugins/bundles into plugin rest service
	 * 
	 * @return {@link PluginUninstallResult}
	 */
	public PluginUninstallResult deinstallPlugins()
	{
		PluginUninstallResult retValue;

		Client client = createRestClient();
		try
		{
			WebResource webResource = client.resource(_url);

			ClientResponse clientResponse = webResource.type("application/json").delete(ClientResponse.class);

			// verify the response
			retValue = verifyResponse(clientResponse);
		}
		catch (Throwable e)
		{
			Util.logError(null, e.getMessage());

			retValue = new PluginUninstallResult(false, e.getMessage());
		}
		finally
		{
			client.destroy();
		}

		return retValue;
	}

	/**
	 * Verify the response of the plugin rest-service.
	 * 
	 * @param clientResponse
	 *            {@link ClientResponse}
	 * @return {@link PluginUninstallResult} success or error message
	 */
	private PluginUninstallResult verifyResponse(ClientResponse clientResponse)
	{
		// Stays empty on success, so a successful result carries "" as its reason.
		String reason = "";
		boolean result = true;

		// Check status code.
		// up to 300 - success
		// 401 missing authentication (username or password are incorrect)
		// 409 multiple plugins found by given version and identifier
		// 404 no plugins found by given version and identifier
		// 415 not accepted media part
		// Other result - unexpected error
		if (clientResponse.getStatus() > 300)
		{
			// Only statuses above 300 fail here, so 300 itself counts as success. The upload
			// client instead treats 300 as a failure.
			result = false;
			switch (clientResponse.getStatus())
			{
				case 401:
					// 401 missing authentication (username or password are
					// incorrect)
					reason = ResourceLoader.getMessage(STATUS_MISSING_AUTHENTICATION);
					break;
				case 404:
					// 404 no plugins found by given version and identifier
					reason = ResourceLoader.getMessage(STATUS_INVALID_REQUEST);
					break;
				case 409:
					// 409 multiple plugins found by given version and
					// identifier
					reason = ResourceLoader.getMessage(STATUS_MULTIPLE_PLUGINS_FOUND);
					break;
				case 415:
					// 415 not accepted media part
					reason = ResourceLoader.getMessage(STATUS_MEDIA_PART_NOT_ACCEPTED);
					break;
				default:
					// Other result - unexpected error
					reason = ResourceLoader.getMessage(STATUS_UNEXPECTED);
					break;
			}
		}

		if (!result)
		{
			// Only failures are logged, together with the reason and the response's string form.
			Util.logError(null, ResourceLoader.getMessage(STATUS_ERROR, reason, clientResponse.toString()));
		}

		PluginUninstallResult retValue = new PluginUninstallResult(result, reason);
		// The raw status is kept on the result so callers can tell the failure codes apart beyond
		// the message text.
		retValue.setClientResponse(clientResponse.getStatus());

		return retValue;
	}
}
