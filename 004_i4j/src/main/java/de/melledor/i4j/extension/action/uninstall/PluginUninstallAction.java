package de.melledor.i4j.extension.action.uninstall;

import com.install4j.api.Util;
import com.install4j.api.actions.AbstractUninstallAction;
import com.install4j.api.beans.PropertyLoggingInterceptor;
import com.install4j.api.context.ProgressInterface;
import com.install4j.api.context.UninstallerContext;
import com.install4j.api.context.UserCanceledException;

import de.melledor.i4j.extension.controller.PluginDeinstallationClient;
import de.melledor.i4j.extension.model.PluginUninstallResult;
import de.melledor.i4j.extension.util.Net;
import de.melledor.i4j.extension.util.ResourceLoader;

import org.apache.commons.lang.StringUtils;
import org.apache.tools.ant.util.DeweyDecimal;

/**
 * This install4j extension uninstalls plugins of an application through the forum server's REST interface.
 */
public class PluginUninstallAction extends AbstractUninstallAction implements PropertyLoggingInterceptor {

    private static final String ERROR_MESSAGES_MISSING_FORUM_URL = "errors.actions.missingForumUrl";

    private static final String ERROR_MESSAGES_MISSING_CREDENTIALS = "errors.actions.missingCredentials";

    private static final String ERROR_MESSAGES_MISSING_APPLICATION_NAME = "errors.missingApplicationName";
    
    private static final String ERROR_MESSAGES_MISSING_APPLICATION_ARTIFACT = "errors.missingApplicationArtifact";
    
    private static final String ERROR_MESSAGES_MISSING_FULL_VERSION = "errors.pluginUninstallAction.missingFullVersion";
    
    private static final String ERROR_MESSAGES_MISSING_MINIMUM_PLUGIN_INTERFACE_VERSION = "errors.pluginUninstallAction.missingPluginInterfaceVersion";
    
    private static final String STATUS_MESSAGES_START_REMOVING = "statusMessages.pluginUninstallAction.startRemoving";
    
    private static final String LOG_MESSAGES_CREATED_URL = "logMessages.pluginUninstallAction.createdUrl";
    
	private String applicationArtifact;
	private String applicationName;
	private String forumUrl;
	private String fullVersion;
	private String outputVariableName;
	private String password;
	private String pluginInterfaceVersion;
	private String username;

	/**
	 * Getter for the application artifact.
	 * @return The application artifact.
	 */
	public String getApplicationArtifact() {
		// Like every getter here, this resolves install4j variables on each call, so the checks
		// and the URL see the values as they are at run time.
		return replaceVariables(this.applicationArtifact);
	}

	/**
	 * Getter for the application name.
	 * @return The application name.
	 */
	public String getApplicationName() {
		return replaceVariables(this.applicationName);
	}

	/**
	 * Getter for the Forum Server URL.
	 * @return The forum server URL.
	 */
	public String getForumUrl() {
		return replaceVariables(this.forumUrl);
	}

	/**
	 * Getter for the full version.
	 * @return The full version.
	 */
	public String getFullVersion() {
		return replaceVariables(this.fullVersion);
	}

	@Override
	public Object getLogValueForProperty(final String propertyName, final Object propertyValue) {
		// The password is masked in install4j's property log; every other property is logged as
		// is.
		if("password".equals(propertyName)) {
			return "*****";
		}

		return propertyValue;
	}
	
	/**
	 * Getter for the output variable name.
	 * @return The output variable name.
	 */
	public String getOutputVariableName() {
		return replaceVariables(this.outputVariableName);
	}

	/**
	 * Getter for the password.
	 * @return The password.
	 */
	public String getPassword() {
		return replaceVariables(this.password);
	}
	
	/**
	 * Getter for the plugin interface version.
	 * @return The plugin interface version.
	 */
	public String getPluginInterfaceVersion() {
		return replaceVariables(this.pluginInterfaceVersion);
	}
	
	/**
	 * Getter for the username.
	 * @return The username.
	 */
	public String getUsername() {
		return replaceVariables(this.username);
	}
	
	/**
	 * Setter for the application artifact.
	 * @param applicationArtifact The application artifact.
	 */
	public void setApplicationArtifact(final String applicationArtifact) {
		this.applicationArtifact = applicationArtifact;
	}

	/**
	 * Setter for the application name.
	 * @param applicationName The application name.
	 */
	public void setApplicationName(final String applicationName) {
		// A null name throws here. Spaces are stored already as "%20", so "My App" becomes
		// "My%20App" before any variable is resolved.
		this.applicationName = applicationName.replace(" ", "%20");
	}

	/**
	 * Setter for the forum server URL.
	 * @param forumUrl The forum server URL.
	 */
	public void setForumUrl(final String forumUrl) {
		this.forumUrl = forumUrl;
	}

	/**
	 * Setter for the full version.
	 * @param fullVersion The full version.
	 */
	public void setFullVersion(final String fullVersion) {
		this.fullVersion = fullVersion;
	}

	/**
	 * Setter for the output variable name.
	 * @param outputVariableName The output variable name.
	 */
	public void setOutputVariableName(final String outputVariableName) {
		this.outputVariableName = outputVariableName;
	}

	/**
	 * Setter for the password.
	 * @param password The password.
	 */
	public void setPassword(final String password) {
		this.password = password;
	}

	/**
	 * Setter for the plugin interface version.
	 * @param pluginInterfaceVersion The plugin interface version.
	 */
	public void setPluginInterfaceVersion(final String pluginInterfaceVersion) {
		this.pluginInterfaceVersion = pluginInterfaceVersion;
	}
	
	/**
	 * Setter for the username.
	 * @param username The username.
	 */
	public void setUsername(final String username) {
		this.username = username;
	}
	
	/**
	 * Each check below logs one message and returns false before any request is made, so only the
	 * first missing value is reported. A variable that resolves to blank fails here even if editor
	 * validation passed.
	 */
	@Override
	public boolean uninstall(final UninstallerContext context) throws UserCanceledException {
		// ------------------------------------------------------------------------
		// Checks for all necessary information whether it is available.
		// ------------------------------------------------------------------------
		if(StringUtils.isBlank(this.getForumUrl())) {
			Util.logError(this, ResourceLoader.getMessage(PluginUninstallAction.ERROR_MESSAGES_MISSING_FORUM_URL));
			return false;
		}

		if(StringUtils.isBlank(this.getUsername()) || StringUtils.isBlank(this.getPassword())) {
			Util.logError(this, ResourceLoader.getMessage(PluginUninstallAction.ERROR_MESSAGES_MISSING_CREDENTIALS));
			return false;
		}

		if(StringUtils.isBlank(this.getApplicationName())) {
			Util.logError(this, ResourceLoader.getMessage(PluginUninstallAction.ERROR_MESSAGES_MISSING_APPLICATION_NAME));
			return false;
		}
		
		if(StringUtils.isBlank(this.getApplicationArtifact())) {
			Util.logError(this, ResourceLoader.getMessage(PluginUninstallAction.ERROR_MESSAGES_MISSING_APPLICATION_ARTIFACT));
			return false;
		}
		
		if(StringUtils.isBlank(this.getFullVersion())) {
			Util.logError(this, ResourceLoader.getMessage(PluginUninstallAction.ERROR_MESSAGES_MISSING_FULL_VERSION));
			return false;
		}
		
		if(StringUtils.isBlank(this.getPluginInterfaceVersion())) {
			Util.logError(this, ResourceLoader.getMessage(PluginUninstallAction.ERROR_MESSAGES_MISSING_MINIMUM_PLUGIN_INTERFACE_VERSION));
			return false;
		}

		// The progress interface can be null, so the status message is only set when one exists.
		final ProgressInterface progressInterface = context.getProgressInterface();
		if (progressInterface != null) {
			progressInterface.setIndeterminateProgress(true);
			progressInterface.setStatusMessage(ResourceLoader.getMessage(PluginUninstallAction.STATUS_MESSAGES_START_REMOVING));
		}
		
		// ------------------------------------------------------------------------
		// Assembles all static and dynamic parts of the uninstallation URL.
		// ------------------------------------------------------------------------
		final String baseForumUrl = Net.addHttpProtocolToUrlIfNecessary(Net.cleanupEndingDelimiterFromUrl(this.getForumUrl()));
		
		// Parse pluginInterfaceVersion parameter and change encoding of username depending on the version
		boolean isUsernameEncodingNeeded = true;
		// Versions of 1.4 and above send the username unencoded, and lower ones encode it. For
		// example "1.3" keeps the encoding, while "1.4" or "2" turn it off. Versions compare part
		// by part, so "1.10" and "1.4.1" count as higher. A value that is not a dotted number
		// throws NumberFormatException.
		if (!StringUtils.isBlank(this.getPluginInterfaceVersion())) {
			DeweyDecimal pVersion = new DeweyDecimal(this.getPluginInterfaceVersion().trim());
			if (pVersion.isGreaterThanOrEqual(new DeweyDecimal("1.4"))) isUsernameEncodingNeeded = false;
		}
		
		String url = Net.cleanupEndingDelimiterFromUrl(String.format("%s%s/{0}/%s/%s/%s", baseForumUrl, "/rest/viewerpluginmanagement/plugins/v1", this.getApplicationArtifact(), this.getFullVersion(), this.getPluginInterfaceVersion()));
		url = url.replace("{0}", Net.parseHtmlString(this.getApplicationName()));
		Util.logInfo(this, ResourceLoader.getMessage(PluginUninstallAction.LOG_MESSAGES_CREATED_URL, url));


		// The credentials are passed as resolved. The client is told whether to encode the
		// username.
		final PluginDeinstallationClient deinstallationClient = new PluginDeinstallationClient(url, this.getUsername(), this.getPassword(), isUsernameEncodingNeeded);
		
	
		// ------------------------------------------------------------------------
		// Parse the result of the uninstall and writes it into a variable if
		// the user has set so.
		// ------------------------------------------------------------------------
		PluginUninstallResult result = deinstallationClient.deinstallPlugins();
		// The result is stored as a boolean, and only when an output variable name is set. The
		// same value is the action's return value.
		final boolean retValue = result.getResult();
		if(!StringUtils.isBlank(this.getOutputVariableName())) {
			context.setVariable(this.getOutputVariableName(), retValue);
		}
		
		return retValue;
	}

}
