/*
 * Checks forum credentials by sending an HTTP Basic-authenticated GET to a fixed role-check REST
 * path under the forum URL and reading the status code. verifyCredentials sends the MD5 hex digest
 * of the password, not the password itself. It first tries the plain username silently, then
 * retries with the Base64 of the username's UTF-8 bytes with error dialogs enabled.
 * tryAuthenticate builds a new Jersey client for each attempt, and checkResponseStatus turns the
 * status into the boolean result.
 */
package de.melledor.i4j.extension.forum;

import com.install4j.api.Util;
import com.sun.jersey.api.client.Client;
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

public class ForumServiceAuthentication {

    private static final String ERRORS_AUTHENTICATION_FAILED = "errors.CheckAuthenticationAction.authenticationFailed";

    private static final String ERRORS_SERVER_NOT_FOUND = "errors.CheckAuthenticationAction.serverNotFound";

    private static final  String ERRORS_UNKNOWN_AUTHENTICATION_ERROR = "errors.CheckAuthenticationAction.unknownAuthenticationError";

    private static final String ERROR_MESSAGES_MISSING_FORUM_URL = "errors.actions.missingForumUrl";

    private static final String ERROR_MESSAGES_MISSING_CREDENTIALS = "errors.actions.missingCredentials";

    private static final String STATUS_MESSAGE = "statusMessages.checkAuthenticationAction";

    private static final String STATUS_MESSAGE_FORUM_42_FAILED = "statusMessages.checkAuthenticationAction.forum42authenticationFailed";

    private static final String STATUS_MESSAGE_RESPONSE = "statusMessages.checkAuthenticationAction.responseCheck";



    /**
     * Verify the credentials by a rest call
     *
     * @param forumUrl The url to the forum
     * @param password the password as a String
     * @param username the username as a String
     */
    public static boolean verifyCredentials(final String forumUrl, final String password, final String username) {
        // Both attempts reuse this 32-character lowercase hex digest.
        String encryptedPsw = DigestUtils.md5Hex(password);

        // Silent mode keeps a failed first attempt from showing a dialog, because a second attempt
        // still follows.
        boolean result = tryAuthenticate(username, encryptedPsw, forumUrl, true);
        if(!result){
            // try encoded name as username
            String encodedUserName = Base64.encodeBase64String(username.getBytes(Charsets.UTF_8));

            // Only this attempt can show an error, so the user sees at most one message, and it
            // reflects the encoded-name attempt.
            result = tryAuthenticate(encodedUserName, encryptedPsw, forumUrl, false);
        }

        return result;
    }

    /**
     * Try to authenticate against the forum with the given credentials.
     */
    private static boolean tryAuthenticate(String username, String password, String forumUrl, boolean silentMode) {
        final DefaultClientConfig clientConfig = new DefaultClientConfig();
        final Client client = Client.create(clientConfig);

        WebResource webResource = client.resource(Net.addHttpProtocolToUrlIfNecessary(forumUrl) +
                "/rest/forum/security/usermanagement/v1/isUserInRole/ArchiveAdminRole");
        ClientFilter authenticationFilter =  new HTTPBasicAuthFilter(username, password);
        webResource.addFilter(authenticationFilter);
        // Asking for ClientResponse returns the response for 4xx and 5xx codes instead of
        // throwing, so the status can be inspected. Connection failures are not caught here and
        // reach the caller.
        ClientResponse clientResponse = webResource.get(ClientResponse.class);

        return checkResponseStatus(clientResponse, silentMode);
    }

    /**
     * Give the corresponding message
     *
     * @param restCallResponse A ClientResponse object
     * @param silentMode if false raises an error dialog otherwise not
     */
    private static boolean checkResponseStatus(final ClientResponse restCallResponse, boolean silentMode) {
        boolean responseOk = false;
        final int status = restCallResponse.getStatus();

        // 401 and 404 get their own messages. The default branch sorts every other code by the 400
        // boundary.
        switch (status) {
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                if (!silentMode) {
                    Util.showErrorMessage(
                            ResourceLoader.getMessage(ERRORS_AUTHENTICATION_FAILED));
                }
                break;
            case HttpURLConnection.HTTP_NOT_FOUND:
                if (!silentMode) {
                    Util.showErrorMessage(
                            ResourceLoader.getMessage(ERRORS_SERVER_NOT_FOUND));
                }
                break;
            default:
                // For example, 403 or 500 fail and pass the code into the message. 200, 204 or a
                // 3xx redirect count as success.
                if (status >= HttpURLConnection.HTTP_BAD_REQUEST) {
                    if (!silentMode) {
                        Util.showErrorMessage(
                                ResourceLoader.getMessage(ERRORS_UNKNOWN_AUTHENTICATION_ERROR, status));
                    }
                } else {
                    responseOk = true;
                }
                break;
        }
        return responseOk;
    }


}
