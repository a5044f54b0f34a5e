/*
 * Install4j action that checks whether a configured plugin interface version appears among the
 * versions a forum lists in its configuration. install and uninstall both run checkForumVersion.
 * That method reads the configuration JSON through the base class and takes the comma-separated
 * forumPluginInterfaceVersion value from its systemConfiguration object. It then tests the
 * configured version against that list. Optional installer variables receive the boolean result
 * and the highest listed version. After the initial blank checks, any exception is logged and
 * turned into a false result instead of propagating.
 */
package de.melledor.i4j.extension.action.installuninstall.forum;

import com.install4j.api.Util;
import com.install4j.api.context.Context;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.ProgressInterface;
import com.install4j.api.context.UninstallerContext;
import com.install4j.api.context.UserCanceledException;

import de.melledor.i4j.extension.action.installuninstall.forum.base.ForumConfigurationBaseAction;
import de.melledor.i4j.extension.util.ResourceLoader;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.apache.tools.ant.util.DeweyDecimal;
import org.codehaus.jettison.json.JSONObject;

public class ForumPluginInterfaceVersionCheckAction extends ForumConfigurationBaseAction
{
   /**
    * The version list sits at systemConfiguration.forumPluginInterfaceVersion in the forum
    * configuration JSON.
    */
   private static final String JSON_OBJECT_FORUM_PLUGIN_INTERFACE_VERSION = "forumPluginInterfaceVersion";
   private static final String JSON_OBJECT_SYSTEM_CONFIGURATION            = "systemConfiguration";
   private static final String ERRORS_MISSING_FORUM_URL                    = "errors.actions.missingForumUrl";
   private static final String ERRORS_MISSING_PLUGIN_INTERFACE_VERSION     = "errors.forumPluginInterfaceVersionCheckAction.missingPluginInterfaceVersion";
   private static final String ERRORS_MISSING_PARAMETERS                   = "exceptionMessages.missingParameter";
   private static final String ERRORS_EXCEPTION                            = "errors.forumConfigurationBaseAction.exception";
   private static final String STATUS_MESSAGE                              = "statusMessages.forumPluginInterfaceVersionCheckAction";
   private static final String LOG_MESSAGE                                 = "logMessages.forumPluginInterfaceVersionCheckAction";
   private static final String LOG_MESSAGE_PLUGIN_INTERFACE_VERSION_NOT_FOUND = "logMessages.forumPluginInterfaceVersionCheckAction.interfacePluginVersionNotFound";

   /**
    * Optional name of a variable that receives the highest version from the forum's list.
    */
   private String              latestInterfaceVersionOutputVariableName;
   /**
    * The version this installer supports. It may contain installer variables, which
    * getSupportedVersion resolves.
    */
   private String              supportedVersion;

   /**
    * Getter of the property <tt>latestInterfaceVersionOutputVariableName</tt>.
    *
    * @return Returns the latestInterfaceVersionOutputVariableName.
    */
   public String getLatestInterfaceVersionOutputVariableName()
   {
      return this.latestInterfaceVersionOutputVariableName;
   }

   /**
    * Getter of the property <tt>supportedVersion</tt>.
    *
    * @return Returns the supported Version.
    */
   public String getSupportedVersion()
   {
      return replaceVariables(this.supportedVersion);
   }

   /**
    * {@inheritDoc}
    *
    * @see com.install4j.api.actions.AbstractInstallOrUninstallAction#install(com.install4j.api.context.InstallerContext)
    */

   @Override
   public boolean install(InstallerContext installerContext) throws UserCanceledException
   {
      return checkForumVersion(installerContext);
   }

   /**
    * Setter of the property <tt>latestInterfaceVersionOutputVariableName</tt>.
    *
    * @param latestInterfaceVersionOutputVariableName
    *           the latestInterfaceVersionOutputVariableName to set
    */
   public void setLatestInterfaceVersionOutputVariableName(String latestInterfaceVersionOutputVariableName)
   {
      this.latestInterfaceVersionOutputVariableName = latestInterfaceVersionOutputVariableName;
   }

   /**
    * Setter of the property <tt>supportedVersion</tt>.
    *
    * @param supportedVersion The supported Version to set
    */
   public void setSupportedVersion(String supportedVersion)
   {
      this.supportedVersion = supportedVersion;
   }

   /**
    * {@inheritDoc}
    *
    * @see com.install4j.api.actions.AbstractInstallOrUninstallAction#uninstall(com.install4j.api.context.UninstallerContext)
    */
   @Override
   public boolean uninstall(UninstallerContext context) throws UserCanceledException
   {
      return checkForumVersion(context);
   }

   /**
    * Returns true only when the configured version is found in the forum's list. A blank URL or
    * blank version returns false before the output variable is written, so that variable stays
    * untouched in those cases.
    */
   private boolean checkForumVersion(Context currentContext)
   {
      if (StringUtils.isBlank(this.getForumUrl()))
      {
         Util.logError(this, ResourceLoader.getMessage(ERRORS_MISSING_FORUM_URL));
         return false;
      }
      if (StringUtils.isBlank(this.getSupportedVersion()))
      {
         Util.logError(this, ResourceLoader.getMessage(ERRORS_MISSING_PLUGIN_INTERFACE_VERSION));
         return false;
      }

      boolean retValue = false;

      final ProgressInterface progressInterface = currentContext.getProgressInterface();
      // Status updates happen only when the context provides a progress interface.
      if (progressInterface != null)
      {
         progressInterface.setIndeterminateProgress(false);
         progressInterface.setStatusMessage(ResourceLoader.getMessage(STATUS_MESSAGE));
      }

      try
      {
         JSONObject responseObject = this.getForumConfigurationJsonObject();
         // A null response leaves retValue false and logs no error.
         if (responseObject != null)
         {
            JSONObject sysConfigObj = responseObject.getJSONObject(JSON_OBJECT_SYSTEM_CONFIGURATION);
            // getJSONObject throws when systemConfiguration is missing, and the cast throws when
            // the value is not a string. Both cases land in the catch block.
            String supportedInterfaceVersions = (String) sysConfigObj.get(JSON_OBJECT_FORUM_PLUGIN_INTERFACE_VERSION);

            Util.logInfo(this, ResourceLoader.getMessage(LOG_MESSAGE, supportedInterfaceVersions));

            retValue = isVersionCompatible(supportedInterfaceVersions, this.getSupportedVersion());
            if (!StringUtils.isBlank(getLatestInterfaceVersionOutputVariableName()))
            {
               // If sorting throws here, the catch resets retValue to false even when the version
               // had already matched.
               currentContext.setVariable(getLatestInterfaceVersionOutputVariableName(), getLatestInterfaceVersionNumber(supportedInterfaceVersions));
            }
         }
      }
      catch (Exception ex)
      {
         Util.logError(this, ResourceLoader.getMessage(ERRORS_EXCEPTION, ex.getMessage()));
         retValue = false;
      }
      if (!StringUtils.isBlank(getOutputVariableName()))
      {
         // Placed after the catch so the boolean variable is written on both success and failure.
         currentContext.setVariable(getOutputVariableName(), retValue);
      }
      return retValue;
   }

   /**
    * Returns null for a blank list, otherwise the greatest entry. The entry is returned as
    * written, including any surrounding spaces, because only the sort key is trimmed. A single
    * entry returns itself.
    */
   private String getLatestInterfaceVersionNumber(String supportedInterfaceVersions)
   {
      if (StringUtils.isBlank(supportedInterfaceVersions))
      {
         return null;
      }

      String[] versions = supportedInterfaceVersions.split(",");
      // Sorted part by part, so "1.0,2.0,1.5" gives "2.0" and "1.4,1.10" gives "1.10". An entry
      // that is not a dotted number throws NumberFormatException, which the caller turns into a
      // false result.
      List<String> interfaceVersionsOrdered = Arrays.stream(versions).sorted(Comparator.comparing(version -> new DeweyDecimal(version.trim()))).collect(Collectors.toList());

      return interfaceVersionsOrdered.get(interfaceVersionsOrdered.size() - 1);
   }

   /**
    * Throws IllegalArgumentException for blank inputs. checkForumVersion catches it and reports
    * false.
    */
   private boolean isVersionCompatible(String supportedInterfaceVersions, String forumViewerVersion)
   {
      if (StringUtils.isBlank(supportedInterfaceVersions)) { throw new  IllegalArgumentException(ResourceLoader.getMessage(ERRORS_MISSING_PARAMETERS, "supportedInterfaceVersions")); }
      if (StringUtils.isBlank(forumViewerVersion)) { throw new IllegalArgumentException(ResourceLoader.getMessage(ERRORS_MISSING_PARAMETERS, "forumViewerVersion")); }

      boolean retValue = false;

      // Entries are compared as split, ignoring case, with no trimming. For example, "1.2.3,1.2.4"
      // matches "1.2.4".
      String[] validVersions = supportedInterfaceVersions.split(",");
      // a forumViewerVersion with more than three numbers is cut down by its last number before the comparison
      if (StringUtils.countMatches(forumViewerVersion, ".") > 2)
      {
         forumViewerVersion = forumViewerVersion.substring(0, forumViewerVersion.lastIndexOf("."));
      }

      for (final String version : validVersions)
      {
         if (StringUtils.equalsIgnoreCase(forumViewerVersion, version))
         {
            retValue = true;
            break;
         }
      }

      if (!retValue)
      {
         // When shortening applied, the logged version is the shortened one.
         Util.logInfo(this, ResourceLoader.getMessage(LOG_MESSAGE_PLUGIN_INTERFACE_VERSION_NOT_FOUND, forumViewerVersion, supportedInterfaceVersions));
      }

      return retValue;
   }
}
