/*
 * Uploads each entry whose name ends in plugin.jar from a configured directory to a REST path
 * appended to a configured server URL, using PluginUploadClient. Setters store raw strings and
 * every getter runs replaceVariables, so install4j variables are resolved each time a value is
 * read. install checks the server URL, then username and password, then the source directory path,
 * logs the first one that is blank and returns false; only after that does it build the client,
 * upload, and judge the outcome by PluginUploadResult's error code. getLogValueForProperty hides
 * the password whenever install4j logs the action's properties.
 */
package de.melledor.i4j.extension.action.install.forum;

import com.install4j.api.Util;
import com.install4j.api.actions.AbstractInstallAction;
import com.install4j.api.beans.PropertyLoggingInterceptor;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.ProgressInterface;
import com.install4j.api.context.UserCanceledException;

import de.melledor.i4j.extension.controller.PluginUploadClient;
import de.melledor.i4j.extension.model.PluginUploadFile;
import de.melledor.i4j.extension.model.PluginUploadResult;
import de.melledor.i4j.extension.util.Net;
import de.melledor.i4j.extension.util.ResourceLoader;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.tools.ant.util.DeweyDecimal;

/**
 * This installer action type can be used to upload all viewer plugin configurations that are available
 * in a specific directory.
 * <p>
 * If the FORUM rest endpoint that is connected with the plugin manager can be accessed successfully an
 * install4j variable with the name <i>outputVariableName</i> is set to the upload result. If the upload
 * fails for any plugin, an error message is shown and the action fails.
 */
public class PluginBundleUploadAction extends AbstractInstallAction implements PropertyLoggingInterceptor {

    /**
     * Keys passed to ResourceLoader.getMessage; install logs or shows the error keys and sends the
     * status keys to the progress interface.
     */
    private static final String ERROR_MESSAGES_MISSING_FORUM_URL = "errors.actions.missingForumUrl";
    private static final String ERROR_MESSAGES_MISSING_CREDENTIALS = "errors.actions.missingCredentials";
    private static final String ERROR_MESSAGES_MISSING_SOURCE_DIRECTORY = "errors.pluginBundleUploadAction.missingSourceDirectory";
    private static final String ERROR_MESSAGES_SOURCE_DIRECTORY_NOT_EXISTING = "errors.pluginBundleUploadAction.sourceDirectoryNotExisting";
    private static final String ERROR_MESSAGES_UPLOAD_EXCEPTION = "errors.pluginBundleUploadAction.uploadException";
    private static final String STATUS_MESSAGES_START = "statusMessages.pluginBundleUploadAction.start";
    private static final String STATUS_MESSAGES_COLLECTING = "statusMessages.pluginBundleUploadAction.collecting";
    private static final String STATUS_MESSAGES_UPLOADING = "statusMessages.pluginBundleUploadAction.uploading";

    /**
     * Raw values as passed to the setters; read them only through the getters, which resolve
     * variables.
     */
    private String forumUrl;
    private String outputVariableName;
    private String password;
    private String pluginInterfaceVersion;
    private String pluginSourceDirectoryPath;
    private String username;


    public String getForumUrl() {
        return this.replaceVariables(forumUrl);
    }

    /**
     * Called by install4j for each property it logs; the literal "password" must equal the bean
     * property name, so the password is written as asterisks and every other value is returned
     * unchanged.
     */
    @Override
    public Object getLogValueForProperty(String propertyName, Object propertyValue) {
        if ("password".equals(propertyName)) {
            return "*****";
        }
        return propertyValue;
    }

    public String getOutputVariableName() {
        return this.replaceVariables(outputVariableName);
    }

    public String getPassword() {
        return this.replaceVariables(password);
    }

    public String getPluginInterfaceVersion() {
        return this.replaceVariables(pluginInterfaceVersion);
    }

    public String getPluginSourceDirectoryPath() {
        return this.replaceVariables(pluginSourceDirectoryPath);
    }

    public String getUsername() {
        return this.replaceVariables(username);
    }

    /**
     * Returns true only when the upload result has error code 0; each early check, the
     * missing-directory case and any exception return false without touching the output variable.
     */
    @Override
    public boolean install(InstallerContext context) throws UserCanceledException {
        // check properties and start upload
        if (StringUtils.isBlank(this.getForumUrl())) {
            Util.logError(this, ResourceLoader.getMessage(ERROR_MESSAGES_MISSING_FORUM_URL));
            return false;
        } else if (StringUtils.isBlank(this.getUsername())
                || StringUtils.isBlank(this.getPassword())) {
            Util.logError(this, ResourceLoader.getMessage(ERROR_MESSAGES_MISSING_CREDENTIALS));
            return false;
        } else if (StringUtils.isBlank(this.getPluginSourceDirectoryPath())) {
            Util.logError(this, ResourceLoader.getMessage(ERROR_MESSAGES_MISSING_SOURCE_DIRECTORY));
            return false;
        } else {
            try {
                File sourceDirectory = new File(this.getPluginSourceDirectoryPath());

                if (!sourceDirectory.exists()) {
                    Util.logError(
                            this, ResourceLoader.getMessage(ERROR_MESSAGES_SOURCE_DIRECTORY_NOT_EXISTING, this.getPluginSourceDirectoryPath())
                    );
                    return false;
                }

                // The progress interface can be absent, so every progress update below is guarded
                // by a null check and the upload still runs without one.
                ProgressInterface progressInterface = context.getProgressInterface();
                if (progressInterface != null) {
                    progressInterface.setIndeterminateProgress(true);
                    progressInterface.setStatusMessage(ResourceLoader.getMessage(STATUS_MESSAGES_START));
                }

                // Username encoding stays on when the version is blank. A version that is not a
                // dotted number throws NumberFormatException, and the outer catch logs it as a
                // failure. For example, "1.3" keeps encoding on, while "1.4", "1.10" or "2" turns it off.
                boolean isUsernameEncodingNeeded = true;

                if (!StringUtils.isBlank(this.getPluginInterfaceVersion())) {
                    // The version is trimmed first, so " 1.4 " parses; DeweyDecimal compares
                    // component by component, which is why 1.10 counts as newer than 1.4.
                    DeweyDecimal pVersion = new DeweyDecimal(this.getPluginInterfaceVersion().trim());
                    // from plugin interface version 1.4 on the username is not encoded
                    if (pVersion.isGreaterThanOrEqual(new DeweyDecimal("1.4"))) {
                        isUsernameEncodingNeeded = false;
                    }
                }

                // The base URL goes through the two Net helpers before the fixed REST path is
                // appended, so the helpers never see that path; a blank URL cannot reach here
                // because of the first check.
                String url = Net.addHttpProtocolToUrlIfNecessary(
                        Net.cleanupEndingDelimiterFromUrl(this.getForumUrl())) + "/rest/viewerpluginmanagement/plugins/v1";

                // The client gets the full endpoint URL, the literal "pluginFile", the resolved
                // credentials and the encoding flag decided above.
                PluginUploadClient pluginUploadClient = new PluginUploadClient(
                        url, "pluginFile", this.getUsername(), this.getPassword(), isUsernameEncodingNeeded
                );

                if (progressInterface != null) {
                    progressInterface.setDetailMessage(ResourceLoader.getMessage(STATUS_MESSAGES_COLLECTING));
                }
                File baseDir = new File(this.getPluginSourceDirectoryPath());
                // Only names ending in plugin.jar are kept, for example foo-plugin.jar but not
                // foo.jar or plugin.jar.bak; the filter looks at names only.
                File[] bundles = baseDir.listFiles((dir, name) -> name.endsWith("plugin.jar"));

                if (progressInterface != null) {
                    progressInterface.setDetailMessage(ResourceLoader.getMessage(STATUS_MESSAGES_UPLOADING));
                }
                // The per-file outcomes returned by the client are wrapped in PluginUploadResult,
                // whose error code decides success and whose summary text fills the error dialog.
                List<PluginUploadFile> uploadFiles = pluginUploadClient.uploadFiles(Arrays.asList(bundles));

                PluginUploadResult pluginUploadResult = new PluginUploadResult(
                        uploadFiles
                );

                int resultCode = pluginUploadResult.getErrorCode();
                // A nonzero code is shown to the user in a dialog, while the blank-property checks
                // above and the exceptions below are only logged.
                if (resultCode != 0) {
                    Util.showErrorMessage(
                            ResourceLoader.getMessage(ERROR_MESSAGES_UPLOAD_EXCEPTION, pluginUploadResult.getSummaryText()));
                }

                boolean retValue = resultCode == 0;
                // The output variable receives a Boolean success flag only on this path and only
                // when a variable name is configured; otherwise it keeps whatever value it had.
                if (!StringUtils.isBlank(this.getOutputVariableName())) {
                    context.setVariable(getOutputVariableName(), retValue);
                }
                return retValue;
            } catch (Exception ex) {
                // Any exception in the upload phase lands here, including a NumberFormatException
                // from an unparsable interface version and failures inside the client; its message
                // is inserted into the upload error text.
                Util.logError(
                        this,
                        ResourceLoader.getMessage(ERROR_MESSAGES_UPLOAD_EXCEPTION, ex.getMessage())
                );
                return false;
            }
        }
    }

    /**
     * Setters keep the raw text, including any install4j variable references, which the getters
     * resolve later.
     */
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

    public void setPluginSourceDirectoryPath(String pluginSourceDirectoryPath) {
        this.pluginSourceDirectoryPath = pluginSourceDirectoryPath;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
