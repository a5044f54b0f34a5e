/*
 * Install4j action that copies a plugin file into the plugins folder of a forum directory the user
 * picks during install, and deletes the matching plugin files there during uninstall. install and
 * uninstall both pass their context to execute. execute chooses between copy and delete by
 * checking whether the context is an InstallerContext. The action does its work only on Windows.
 * It asks the user for confirmation unless a boolean installer variable says to skip it, then
 * shows a directory chooser. The sourceFile property goes through replaceVariables on every read,
 * so installer variables in it are resolved at run time.
 */
package de.melledor.i4j.extension.action.installuninstall.forum;

import com.install4j.api.Util;
import com.install4j.api.actions.AbstractInstallOrUninstallAction;
import com.install4j.api.context.Context;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.UninstallerContext;
import com.install4j.api.context.UserCanceledException;

import de.melledor.i4j.extension.util.ResourceLoader;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.apache.commons.lang.StringUtils;

public class CopyOrDeletePluginInForumAction extends AbstractInstallOrUninstallAction
{
   /**
    * These are keys passed to ResourceLoader.getMessage, not the texts themselves.
    */
   private static final String DIALOG_MESSAGE_SELECT_FORUM_DIRECTORY_TITLE = "dialogMessage.copyOrDeletePluginInForumAction.selectForumDirectory.title";
   private static final String DIALOG_MESSAGE_USER_CONFIRMATION             = "dialogMessage.copyOrDeletePluginInForumAction.userConfirmation";
   private static final String ERROR_MESSAGES_EXCEPTION                     = "errors.copyOrDeletePluginInForumAction.exception";
   private static final String ERROR_MESSAGES_MISSING_SOURCE_FILE           = "errors.copyOrDeletePluginInForumAction.missingSourceFile";
   private static final String ERRORS_WINDOWS_ONLY                          = "errorMessages.windowsOnlyAction";
   private static final String STATUS_MESSAGES_DELETING_FILE                = "statusMessages.copyOrDeletePluginInForumAction.deletingFiles";
   private static final String STATUS_MESSAGES_FOUND_FILES                  = "statusMessages.copyOrDeletePluginInForumAction.foundFiles";

   /**
    * Name of an installer variable. When it is set and that variable is true, the Yes/No
    * confirmation is skipped. When it is blank, the dialog is always shown.
    */
   private String              skipUserConfirmationVariableName;
   /**
    * Path of the plugin file. It may contain installer variables, which getSourceFile resolves.
    */
   private String              sourceFile;

   /**
    * Getter of the property <tt>skipUserConfirmationVariableName</tt>.
    *
    * @return Returns the skipUserConfirmationVariableName.
    */
   public String getSkipUserConfirmationVariableName()
   {
      return this.skipUserConfirmationVariableName;
   }

   /**
    * Getter of the property <tt>sourceFile</tt>.
    *
    * @return Returns the sourceFile.
    */
   public String getSourceFile()
   {
      // Resolves installer variables on each call, so execute sees the value current at run time
      // rather than the configured text.
      return replaceVariables(this.sourceFile);
   }

   /**
    * {@inheritDoc}
    *
    * @see com.install4j.api.actions.AbstractInstallOrUninstallAction#install(com.install4j.api.context.InstallerContext)
    */
   @Override
   public boolean install(InstallerContext installerContext) throws UserCanceledException
   {
      return execute(installerContext);
   }

   /**
    * Setter of the property <tt>skipUserConfirmationVariableName</tt>.
    *
    * @param skipUserConfirmationVariableName the skipUserConfirmationVariableName to set
    */
   public void setSkipUserConfirmationVariableName(String skipUserConfirmationVariableName)
   {
      this.skipUserConfirmationVariableName = skipUserConfirmationVariableName;
   }

   /**
    * Setter of the property <tt>sourceFile</tt>.
    *
    * @param sourceFile The sourceFile to set.
    */
   public void setSourceFile(String sourceFile)
   {
      this.sourceFile = sourceFile;
   }

   /**
    * {@inheritDoc}
    *
    * @see com.install4j.api.actions.AbstractInstallOrUninstallAction#uninstall(com.install4j.api.context.UninstallerContext)
    */
   @Override
   public boolean uninstall(UninstallerContext context) throws UserCanceledException
   {
      return execute(context);
   }

   /**
    * Returns true after a successful copy or delete, and also on macOS or Unix, where nothing is
    * done. Returns false for a blank source file, a No answer, a cancelled directory chooser or
    * any exception during the file work.
    */
   private boolean execute(Context currentContext) throws UserCanceledException
   {
      /* The copy functionality does only support Windows */
      if ((Util.isMacosInstaller()) || (Util.isUnixInstaller()))
      {
         Util.logInfo(this, ResourceLoader.getMessage(ERRORS_WINDOWS_ONLY));
         // Returning true lets the installer continue on non-Windows platforms instead of treating
         // the action as failed.
         return true;
      }
      if (StringUtils.isBlank(this.getSourceFile()))
      {
         Util.logInfo(this, ResourceLoader.getMessage(ERROR_MESSAGES_MISSING_SOURCE_FILE));
         return false;
      }

      boolean skipUserConfirmation = false;
      // Starts at 0, the index of "Yes", so a skipped confirmation proceeds as if the user had
      // agreed.
      int userConfirmationDialogResult = 0;

      if (!StringUtils.isBlank(this.getSkipUserConfirmationVariableName()))
      {
         skipUserConfirmation = currentContext.getBooleanVariable(this.getSkipUserConfirmationVariableName());
      }

      if (!skipUserConfirmation)
      {
         // showOptionDialog returns the index of the chosen button, 0 for "Yes" and 1 for "No".
         // Only 0 continues below.
         userConfirmationDialogResult = Util.showOptionDialog(ResourceLoader.getMessage(DIALOG_MESSAGE_USER_CONFIRMATION), new String[]
         { "Yes", "No" }, JOptionPane.QUESTION_MESSAGE);
      }

      if (userConfirmationDialogResult == 0)
      {
         JFileChooser fileChooser = new JFileChooser();
         // Browsing starts in the folder named by the ProgramFiles environment variable, which is
         // a Windows setting.
         fileChooser.setCurrentDirectory(new File(System.getenv("ProgramFiles")));
         fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

         fileChooser.setDialogTitle(ResourceLoader.getMessage(DIALOG_MESSAGE_SELECT_FORUM_DIRECTORY_TITLE));
         int fcDialogResult = fileChooser.showOpenDialog(null);
         if (fcDialogResult == JFileChooser.APPROVE_OPTION)
         {
            // Declared outside the try so the error message can name the folder. It is still null
            // if the failure happens before the folder is built.
            File pluginsFolder = null;
            try
            {
               File sourceFile = new File(getSourceFile());

               File forumFolder = fileChooser.getSelectedFile();
               // The target is always the plugins subfolder of the chosen directory, never the
               // chosen directory itself.
               pluginsFolder = new File(forumFolder, "plugins");

               File targetFile = new File(pluginsFolder, sourceFile.getName());

               if (currentContext instanceof InstallerContext)
               {
                  // REPLACE_EXISTING lets a reinstall overwrite an earlier copy with the same file
                  // name.
                  Files.copy(sourceFile.toPath(), targetFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
               }
               else
               {
                  final Path sourcePath = Paths.get(getSourceFile());
                  String pluginFileName = sourcePath.getFileName().toString();
                  // Uninstall matches on the part of the file name before the first hyphen. For
                  // example, "viewer-2.1.jar" gives "viewer", so every file in plugins whose name
                  // starts with "viewer-" is deleted. A name without a hyphen matches itself only.
                  String[] fileParts = pluginFileName.split("-");

                  // listFiles returns null when the plugins folder does not exist or cannot be
                  // read. In that case nothing is deleted and the method still returns true.
                  final File[] pluginFiles = pluginsFolder.listFiles((dir, name) -> name.startsWith(fileParts[0] + "-") || name.equals(pluginFileName));
                  if (pluginFiles != null)
                  {
                     Util.logInfo(this, ResourceLoader.getMessage(STATUS_MESSAGES_FOUND_FILES, pluginFiles.length));
                     for (File f : pluginFiles)
                     {
                        Util.logInfo(this, ResourceLoader.getMessage(STATUS_MESSAGES_DELETING_FILE, f.getName()));
                        Files.deleteIfExists(f.toPath());
                     }
                  }
               }
               return true;
            }
            catch (Exception ex)
            {
               // Only the folder's simple name, not its full path, goes into the error message.
               Util.logError(this, ResourceLoader.getMessage(ERROR_MESSAGES_EXCEPTION, getSourceFile(), pluginsFolder != null ? pluginsFolder.getName() : "incorrect plugin folder",
                     ex.getMessage()));
               return false;
            }
         }
      }
      // Reached when the user answers No or closes the directory chooser without approving.
      return false;
   }
}
