package de.melledor.i4j.extension.action.installuninstall.forum.base;

import com.install4j.api.Util;
import com.install4j.api.actions.AbstractInstallOrUninstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.UninstallerContext;
import com.install4j.api.context.UserCanceledException;

import de.melledor.i4j.extension.util.Net;
import de.melledor.i4j.extension.util.ResourceLoader;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.codehaus.jettison.json.JSONObject;

/**
 * Base class for actions that retrieve the forum configuration via the forum web service.
 */
public abstract class ForumConfigurationBaseAction extends AbstractInstallOrUninstallAction {
  private static final String ERRORS_EXCEPTION = "errors.forumConfigurationBaseAction.exception";

  private String forumUrl;
  private String outputVariableName;

  /**
   * @return The URL of the forum.
   */
  public String getForumUrl() {
    // Variables are replaced on every call, so the value reflects the installer variables at that
    // moment.
    return this.replaceVariables(this.forumUrl);
  }

  /**
   * @return The name of the output variable.
   */
  public String getOutputVariableName() {
    return this.replaceVariables(this.outputVariableName);
  }

  /**
   * {@inheritDoc}
   */
  public abstract boolean install(final InstallerContext installerContext) throws UserCanceledException;

  /**
   * Sets the URL of the forum.
   * 
   * @param forumUrl The URL of the forum.
   */
  public void setForumUrl(String forumUrl) {
    this.forumUrl = forumUrl;
  }

  /**
   * Sets the name of the output variable.
   * 
   * @param outputVariableName The name of the output variable.
   */
  public void setOutputVariableName(final String outputVariableName) {
    this.outputVariableName = outputVariableName;
  }

  /**
   * {@inheritDoc}
   */
  public abstract boolean uninstall(final UninstallerContext uninstallerContext) throws UserCanceledException;

  /**
   * Retrieves the forum configuration from the REST call and returns it.
   * 
   * @return The forum configuration from the REST call, or null if there is no response from the REST call.
   */
  @SuppressWarnings("null")
  protected JSONObject getForumConfigurationJsonObject() {
    // Stays null unless every step below succeeds, so callers must handle a null result.
    JSONObject responseObject = null;

    try {
      // The service path is appended to whatever this returns, so the configured URL may be given
      // without a protocol.
      final String forumUrlWithPrefix = Net.addHttpProtocolToUrlIfNecessary(this.getForumUrl());
      final HttpURLConnection conn = Net.createHttpConnection(forumUrlWithPrefix + "/rest/forum/autoconfig/forumconfiguration");

      // A null connection skips the request and yields null.
      if (conn != null) {
        final int responseCode = conn.getResponseCode();

        // Any status other than 200 yields null without reading the body.
        if (responseCode == HttpURLConnection.HTTP_OK) {

          // The body is decoded with the platform default charset.
          final BufferedReader br = new BufferedReader(new InputStreamReader((conn.getInputStream())));

          final String jsonResult = IOUtils.toString(br);

          // A blank body yields null instead of a JSON parse error.
          if (StringUtils.isNotBlank(jsonResult)) {
            responseObject = new JSONObject(jsonResult);
          }
        }
      }
    }
    catch (final Exception ex) {
      Util.logError(this, ResourceLoader.getMessage(ERRORS_EXCEPTION, ex.getMessage()));
    }

    return responseObject;
  }
}
