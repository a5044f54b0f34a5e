/*
 * Checks forum credentials against a REST endpoint during install or uninstall and can store the
 * outcome in an installer variable. performAuthenticationCheck validates the URL and the
 * credentials and hashes the password with MD5. It calls tryAuthenticate first with the plain user
 * name and no dialogs, and if that fails it retries with the Base64 form of the user name and
 * shows dialogs. tryAuthenticate sends a GET with basic authentication and passes the response to
 * checkResponseStatus, which maps the status code to true or false. Password values are masked
 * when the properties are logged.
 */
package de.melledor.i4j.extension.action.installuninstall.forum;

import com.install4j.api.Util;
import com.install4j.api.actions.AbstractInstallOrUninstallAction;
import com.install4j.api.beans.PropertyLoggingInterceptor;
import com.install4j.api.context.Context;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.ProgressInterface;
import com.install4j.api.context.UninstallerContext;
import com.install4j.api.context.UserCanceledException;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientHandlerException;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.config.DefaultClientConfig;
import com.sun.jersey.api.client.filter.ClientFilter;
import com.sun.jersey.api.client.filter.HTTPBasicAuthFilter;

import de.melledor.i4j.extension.util.Net;
import de.melledor.i4j.extension.util.ResourceLoader;

import java.net.HttpURLConnection;

import org.apache.commons.codec.Charsets;
import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang.StringUtils;

public class CheckAuthenticationAction extends AbstractInstallOrUninstallAction implements PropertyLoggingInterceptor {

	private static final String ERRORS_AUTHENTICATION_FAILED = "errors.CheckAuthenticationAction.authenticationFailed"; //$NON-NLS-1$

	private static final String ERRORS_SERVER_NOT_FOUND = "errors.CheckAuthenticationAction.serverNotFound"; //$NON-NLS-1$

	private static final String ERRORS_UNKNOWN_AUTHENTICATION_ERROR = "errors.CheckAuthenticationAction.unknownAuthenticationError"; //$NON-NLS-1$

	private static final String ERROR_MESSAGES_MISSING_FORUM_URL = "errors.actions.missingForumUrl"; //$NON-NLS-1$

	private static final String ERROR_MESSAGES_MISSING_CREDENTIALS = "errors.actions.missingCredentials"; //$NON-NLS-1$

	private static final String STATUS_MESSAGE = "statusMessages.checkAuthenticationAction"; //$NON-NLS-1$

	private static final String STATUS_MESSAGE_FORUM_42_FAILED = "statusMessages.checkAuthenticationAction.forum42authenticationFailed"; //$NON-NLS-1$

	private static final String STATUS_MESSAGE_RESPONSE = "statusMessages.checkAuthenticationAction.responseCheck"; //$NON-NLS-1$

	private String password;

	private String forumUrl;

	private String username;

	/**
	 * Name of the installer variable that receives the Boolean result; when it is blank, nothing
	 * is stored.
	 */
	private String authenticationResultVariableName;

	/**
	 * Unlike the other getters, this one returns the stored name without variable replacement.
	 */
	public String getAuthenticationResultVariableName() {
		return this.authenticationResultVariableName;
	}

	public String getForumUrl() {
		return replaceVariables(this.forumUrl);
	}

	/**
	 * install4j calls this when it logs property values; the literal must match the registered
	 * password property name, otherwise the real value is returned.
	 */
	public Object getLogValueForProperty(String propertyName, Object propertyValue) {
		if ("password".equals(propertyName)) { //$NON-NLS-1$
			return "*****"; //$NON-NLS-1$
		} else {
			return propertyValue;
		}
	}

	public String getPassword() {
		return replaceVariables(this.password);
	}

	public String getUsername() {
		return replaceVariables(this.username);
	}

	@Override
	public boolean install(InstallerContext context) throws UserCanceledException {
		return performAuthenticationCheck(context);
	}

	public void setAuthenticationResultVariableName(String authenticationResultVariableName) {
		this.authenticationResultVariableName = authenticationResultVariableName;
	}

	public void setForumUrl(String forumUrl) {
		this.forumUrl = forumUrl;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	@Override
	public boolean uninstall(UninstallerContext context) throws UserCanceledException {
		return performAuthenticationCheck(context);
	}

	/**
	 * Check the status code and show a messagebox depending on the response.
	 * 
	 * @param restCallResponse ClientResponse instance
	 * @param silentMode if true, no messagebox is shown
	 * @return true if the status code is below 400, false otherwise
	 */
	private boolean checkResponseStatus(ClientResponse restCallResponse, boolean silentMode) {
		boolean responseOk = false;

		final int status = restCallResponse.getStatus();

		Util.logInfo(this, ResourceLoader.getMessage(STATUS_MESSAGE_RESPONSE, status));

		// Example: 403 matches neither case, so it falls to default, is at least 400, and gives
		// the unknown-error dialog with 403 and false; 200 or 302 gives true. The status is logged
		// whatever silentMode is.
		switch (status) {
		case HttpURLConnection.HTTP_UNAUTHORIZED:
			if (!silentMode) {
				Util.showErrorMessage(ResourceLoader.getMessage(ERRORS_AUTHENTICATION_FAILED));
			}
			break;
		case HttpURLConnection.HTTP_NOT_FOUND:
			if (!silentMode) {
				Util.showErrorMessage(ResourceLoader.getMessage(ERRORS_SERVER_NOT_FOUND));
			}
			break;
		default:
			if (status >= HttpURLConnection.HTTP_BAD_REQUEST) {

				if (!silentMode) {
					Util.showErrorMessage(ResourceLoader.getMessage(ERRORS_UNKNOWN_AUTHENTICATION_ERROR, status));
				}
			} else {
				responseOk = true;
			}
			break;
		}

		return responseOk;
	}

	private boolean performAuthenticationCheck(Context currentContext) {

		// Check if url is set
		if (StringUtils.isBlank(getForumUrl())) {
			Util.logError(this, ResourceLoader.getMessage(ERROR_MESSAGES_MISSING_FORUM_URL));
			return false;
		}

		// isBlank also covers null, so the getUsername calls below never run on a null value.
		if (StringUtils.isBlank(getUsername()) || StringUtils.isBlank(getPassword())) {
			Util.logError(this, ResourceLoader.getMessage(ERROR_MESSAGES_MISSING_CREDENTIALS));
			return false;
		}

		ProgressInterface progressInterface = currentContext.getProgressInterface();

		if (progressInterface != null) {
			progressInterface.setIndeterminateProgress(false);
			progressInterface.setStatusMessage(ResourceLoader.getMessage(STATUS_MESSAGE));
		}

		// The server receives the 32-character lowercase hex MD5 digest of the password rather
		// than the password as entered, and both attempts use the same digest.
		final String encryptedPsw = DigestUtils.md5Hex(getPassword());

		boolean result = tryAuthenticate(getUsername(), encryptedPsw, true);

		if (!result) {
			Util.logInfo(this, ResourceLoader.getMessage(STATUS_MESSAGE_FORUM_42_FAILED));

			// The UTF-8 bytes are encoded, so the user name admin becomes YWRtaW4=.
			final String encodedUserName = Base64.encodeBase64String(getUsername().getBytes(Charsets.UTF_8));

			// try again with the Base64 encoded user name
			result = tryAuthenticate(encodedUserName, encryptedPsw, false);
		}

		// The variable is set after both attempts, so it holds the final outcome as a Boolean.
		if (!StringUtils.isBlank(getAuthenticationResultVariableName())) {
			currentContext.setVariable(getAuthenticationResultVariableName(), result);
		}

		return result;
	}

	/**
	 * Creates a new client on each call; the request URL is the forum URL passed through
	 * Net.addHttpProtocolToUrlIfNecessary, with the fixed isUserInRole/ArchiveAdminRole path
	 * appended.
	 */
	private boolean tryAuthenticate(String username, String password, boolean silentMode) {

		DefaultClientConfig clientConfig = new DefaultClientConfig();

		Client client = Client.create(clientConfig);

		WebResource webResource = client
				.resource(Net.addHttpProtocolToUrlIfNecessary(getForumUrl()) + "/rest/forum/security/usermanagement/v1/isUserInRole/ArchiveAdminRole"); //$NON-NLS-1$

		// The Jersey filter adds a Basic Authorization header, built from the given user name and
		// password, to requests on this resource.
		ClientFilter authenticationFilter = new HTTPBasicAuthFilter(username, password);
		webResource.addFilter(authenticationFilter);

		// Requesting ClientResponse returns the response for error statuses instead of throwing,
		// so checkResponseStatus sees 401 and 404. A server that cannot be reached throws.
		ClientResponse clientResponse;
		try {
			clientResponse = webResource.get(ClientResponse.class);
		} catch (ClientHandlerException ex) {
			// A connection failure is logged on both attempts, but the dialog appears only on the
			// non-silent retry.
			Util.logError(this, ex.getMessage());
			if (!silentMode) {
				Util.showErrorMessage(ResourceLoader.getMessage(ERRORS_SERVER_NOT_FOUND));
			}
			return false;
		}

		return checkResponseStatus(clientResponse, silentMode);
	}

}
