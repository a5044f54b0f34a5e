/*
 * Removes, as an install4j step that behaves the same on install and on uninstall, the plugins a
 * forum holds under an application name and artifact, using its REST plugin-management endpoint.
 * Both entry points call performUninstallation. It checks the required settings, builds the
 * endpoint URL, decides from the plugin interface version whether the username needs encoding, and
 * hands the request to PluginDeinstallationClient. The result is returned and, when an output
 * variable name is set, also stored in the installer context, while logged property values hide
 * the password.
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

import de.melledor.i4j.extension.controller.PluginDeinstallationClient;
import de.melledor.i4j.extension.model.PluginUninstallResult;
import de.melledor.i4j.extension.util.Net;
import de.melledor.i4j.extension.util.ResourceLoader;

import org.apache.commons.lang.StringUtils;
import org.apache.tools.ant.util.DeweyDecimal;

public class PluginUninstallAnyVersionAction extends AbstractInstallOrUninstallAction implements PropertyLoggingInterceptor{

	private static final String ERROR_MESSAGES_MISSING_FORUM_URL = "errors.actions.missingForumUrl";
	private static final String ERROR_MESSAGES_MISSING_CREDENTIALS = "errors.actions.missingCredentials";
	private static final String ERROR_MESSAGES_MISSING_APPLICATION_NAME = "errors.missingApplicationName";
	private static final String ERROR_MESSAGES_MISSING_APPLICATION_ARTIFACT = "errors.missingApplicationArtifact";
	
	private static final String STATUS_MESSAGES_START = "statusMessages.pluginUninstallAnyVersionAction.start";
	
	// properties 
	private String applicationArtifact;
	
	/**
	 * Stored with spaces already replaced by %20 in the setter.
	 */
	private String applicationName;
	
	private String forumUrl;
	
	private String outputVariableName;
	
	private String password;
	
	private String pluginInterfaceVersion;
	
	private String username;
	
	public String getApplicationArtifact() {
		return replaceVariables(applicationArtifact);
	}

	public String getApplicationName() {
		return replaceVariables(applicationName);
	}

	public String getForumUrl() {
		return replaceVariables(forumUrl);
	}

	/**
	 * install4j asks this interceptor for the value to log for each property. Only the password
	 * property is masked; every other value is logged unchanged.
	 */
	@Override
	public Object getLogValueForProperty(String propertyName,
			Object propertyValue) {
		if("password".equals(propertyName)){
			return "*****";
		}
		return propertyValue;
	}

	public String getOutputVariableName() {
		return replaceVariables(outputVariableName);
	}

	public String getPassword() {
		return replaceVariables(password);
	}

	public String getPluginInterfaceVersion() {
		return replaceVariables(pluginInterfaceVersion);
	}
	public String getUsername() {
		return replaceVariables(username);
	}

	@Override
	public boolean install(InstallerContext context) throws UserCanceledException {
		return performUninstallation(context);
	}

	public void setApplicationArtifact(String applicationArtifact) {
		this.applicationArtifact = applicationArtifact;
	}

	/**
	 * Spaces become %20 so the name can sit in the URL path, for example My App becomes My%20App.
	 * The result is later passed through Net.parseHtmlString when the URL is built.
	 */
	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName.replace(" ", "%20");
	}

	public void setForumUrl(String forumUrl) {
		this.forumUrl = forumUrl;
	}

	public void setOutputVariableName(String outputVariableName) {
		this.outputVariableName = outputVariableName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setPluginInterfaceVersion(String pluginInterfaceVersion) {
		this.pluginInterfaceVersion = pluginInterfaceVersion;
	}
	

	public void setUsername(String username) {
		this.username = username;
	}

	@Override
	public boolean uninstall(UninstallerContext context) throws UserCanceledException {
		return performUninstallation(context);
	}
	
	/**
	 * Checks run in this order: forum URL, credentials, application name, artifact. The first
	 * blank one is logged and returns false before any request is made or the output variable is
	 * set.
	 */
	private boolean performUninstallation(Context currentContext){
		if(StringUtils.isBlank(getForumUrl())){
			Util.logError(this, ResourceLoader.getMessage(ERROR_MESSAGES_MISSING_FORUM_URL));
			return false;
		}
		if(StringUtils.isBlank(getUsername()) || StringUtils.isBlank(getPassword())){
			Util.logError(this, ResourceLoader.getMessage(ERROR_MESSAGES_MISSING_CREDENTIALS));
			return false;
		}
		if(StringUtils.isBlank(getApplicationName())){
			Util.logError(this, ResourceLoader.getMessage(ERROR_MESSAGES_MISSING_APPLICATION_NAME));
			return false;
		}
		if(StringUtils.isBlank(getApplicationArtifact())){
			Util.logError(this, ResourceLoader.getMessage(ERROR_MESSAGES_MISSING_APPLICATION_ARTIFACT));
			return false;
		}
		
		ProgressInterface progressInterface = currentContext.getProgressInterface();
		if(progressInterface != null){
			progressInterface.setIndeterminateProgress(true);
			progressInterface.setStatusMessage(ResourceLoader.getMessage(STATUS_MESSAGES_START));
		}
		
		String baseForumUrl = Net.addHttpProtocolToUrlIfNecessary(Net.cleanupEndingDelimiterFromUrl(getForumUrl()));
		// username encoding is needed unless the plugin interface version is 1.4 or higher
		boolean isUsernameEncodingNeeded = true;
		// A blank version keeps encoding on. For example, "1.4", "1.10" or "2" turns it off, while
		// "1.3" keeps it on. A value that is not a dotted number throws NumberFormatException,
		// which is not caught in this method.
		if(!StringUtils.isBlank(getPluginInterfaceVersion())){
			DeweyDecimal pVersion = new DeweyDecimal(getPluginInterfaceVersion().trim());
			if(pVersion.isGreaterThanOrEqual(new DeweyDecimal("1.4"))){
				isUsernameEncodingNeeded = false;
			}
		}
		// Builds <base>/rest/viewerpluginmanagement/plugins/v1/<name>/<artifact>. The format has
		// no separator between its first two parts because the path constant already starts with a
		// slash.
		String url = Net.cleanupEndingDelimiterFromUrl(String.format(
				"%s%s/%s/%s", 
				baseForumUrl,
				 "/rest/viewerpluginmanagement/plugins/v1",
				 Net.parseHtmlString(getApplicationName()),
				 getApplicationArtifact()));
		
		// The client receives the encoding flag decided above together with the credentials as
		// configured.
		PluginDeinstallationClient deinstallationClient = new PluginDeinstallationClient(url, getUsername(), getPassword(), isUsernameEncodingNeeded);
		PluginUninstallResult result =  deinstallationClient.deinstallPlugins();
		
		Boolean retValue;
		// a plugin that was not found (404) counts as successfully uninstalled
		if(!result.getResult() && result.getClientResult() == 404){
			retValue = true;
		}
		else {
			retValue = result.getResult();
		}
		
		// The variable receives the same value that is returned, including true for the 404 case,
		// and a blank name leaves the context untouched.
		if(!StringUtils.isBlank(getOutputVariableName())){
			currentContext.setVariable(getOutputVariableName(), retValue);
		}
		return retValue;
	}
}
