package de.melledor.i4j.extension.action.install.forum;

import com.install4j.api.Util;
import com.install4j.api.actions.AbstractInstallAction;
import com.install4j.api.context.Context;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.UserCanceledException;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;

import de.melledor.lehel.autoconfig.model.forum.ForumConfiguration;

import javax.ws.rs.core.MediaType;

import org.apache.commons.validator.routines.UrlValidator;

/**
 * Action to retrieve a ForumConfiguration object from the Autoconfig-Server.
 * The URL to request the FORUM configuration is set with the <i>requestUrl</i>
 * parameter.  If the request was successful, the ForumConfiguration object is
 * stored in the given installer variable with the <i>installerVariableName</i>
 * parameter.
 *
 */
public class ForumConfigurationRequestAction extends AbstractInstallAction {

    /**
     * Timeout in milliseconds.
     */
    private int timeoutInMillis;

    private String requestUrl;
    private String installerVariableName;

    /**
     * REST Client to access the REST-Controller of the Autoconfig-Server.
     */
    private Client restClient;

    private UrlValidator urlValidator;

    @Override
    public void init(Context ctx) {
        super.init(ctx);

        // The timeouts are copied into the client once, when init runs. Changing timeoutInMillis
        // afterwards does not reach the existing client.
        restClient = new Client();
        restClient.setConnectTimeout(timeoutInMillis);
        restClient.setReadTimeout(timeoutInMillis);

        urlValidator = new UrlValidator();
    }

    @Override
    public boolean install(InstallerContext ctx) throws UserCanceledException {
        // With the default constructor only http, https and ftp URLs are valid. Any other URL
        // fails the action with no message and no request.
        if (!urlValidator.isValid(getRequestUrl())) {
            return false;
        }

        ClientResponse clientResponse;
        try {
            // establish get request
            clientResponse = restClient.resource(getRequestUrl()).
                    accept(MediaType.APPLICATION_JSON_TYPE).get(ClientResponse.class);
        } catch (Exception exc) {
            // Any exception from the request ends here, including a timeout or an unknown host.
            // The cause is not logged.
            Util.showErrorMessage("Unable to contact FORUM Server. Please check "
                    + "that the server is running and the given URL is correct.");
            return false;
        }

        // analyse response type
        if (clientResponse != null && clientResponse.getStatus() >= 300) {
            // A redirect or error status of 300 and above fails the action silently, and no
            // variable is set.
            return false;
        }
        ForumConfiguration forumConfiguration = clientResponse
                .getEntity(ForumConfiguration.class);

        // add forumConfiguration as variable to install4j
        ctx.setVariable(getInstallerVariableName(), forumConfiguration);
        return true;
    }

    public String getRequestUrl() {
        // Installer variables are resolved on each call, so validation and the request each
        // resolve the URL separately.
        return replaceVariables(this.requestUrl);
    }

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    public String getInstallerVariableName() {
        return replaceVariables(installerVariableName);
    }

    public void setInstallerVariableName(String installerVariableName) {
        this.installerVariableName = installerVariableName;
    }

    public int getTimeoutInMillis() {
        return timeoutInMillis;
    }

    public void setTimeoutInMillis(int timeoutInMillis) {
        this.timeoutInMillis = timeoutInMillis;
    }

}
