/*
 * Creates one configured directory during installation, including any missing parent directories.
 * The path is resolved through installer variables each time it is read. On macOS or Unix
 * installers the action only logs and returns true, and an already existing path also returns
 * true. A blank path or a failed creation returns false.
 */
package de.melledor.i4j.extension.action.installuninstall.windows;

import com.install4j.api.Util;
import com.install4j.api.actions.AbstractInstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.ProgressInterface;
import com.install4j.api.context.UserCanceledException;

import de.melledor.i4j.extension.util.ResourceLoader;

import java.io.File;
import java.nio.file.Files;

import org.apache.commons.lang.StringUtils;

/**
 * Creates the specified directories (like Program\ and common files directory\) on windows.
 */
public class CreateWindowsDirectoriesAction extends AbstractInstallAction {
  private static final String ERROR_MESSAGES_WINDOWS_ONLY = "errorMessages.windowsOnlyAction";
  private static final String ERROR_MESSAGES_MISSING_DIRECTORY = "errors.createWindowsDirectoriesAction.missingDirectory";
  private static final String ERROR_MESSAGES_DIRECTORY_ALREADY_EXISTS = "errors.createWindowsDirectoriesAction.directoryAlreadyExists";
  private static final String ERROR_MESSAGES_EXCEPTION = "errors.createWindowsDirectoriesAction.exception";
  private static final String  STATUS_MESSAGE = "statusMessages.createWindowsDirectoriesAction";

  /**
   * Raw configured value, which may contain installer variable references that getDirectory
   * resolves on each call.
   */
  private String directory;

  /**
   * @return The directory to create
   */
  public String getDirectory() {
    return this.replaceVariables(this.directory);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean install(final InstallerContext installerContext) throws UserCanceledException {
    // Non-Windows installers skip the work but still return true, so the installer carries on.
    if (Util.isMacosInstaller() || Util.isUnixInstaller()) {
      Util.logInfo(this, ResourceLoader.getMessage(ERROR_MESSAGES_WINDOWS_ONLY));

      return true;
    }

    // The check runs on the resolved value, so a variable that resolves to blank also ends here
    // with false.
    if (StringUtils.isBlank(this.getDirectory())) {
      Util.logInfo(this, ResourceLoader.getMessage(ERROR_MESSAGES_MISSING_DIRECTORY));

      return false;
    }

    final File directoryFilePath = new File(this.getDirectory());

    // Any existing file system entry counts, even a plain file, and is reported as success without
    // changing anything.
    if (directoryFilePath.exists()) {
      Util.logInfo(this, ResourceLoader.getMessage(ERROR_MESSAGES_DIRECTORY_ALREADY_EXISTS, this.getDirectory()));

      return true;
    }

    final ProgressInterface progressInterface = installerContext.getProgressInterface();

    // The progress interface may be null, so status updates are optional and skipped when it is
    // absent.
    if (progressInterface != null) {
      progressInterface.setIndeterminateProgress(false);
      progressInterface.setStatusMessage(ResourceLoader.getMessage(STATUS_MESSAGE));
    }

    try {
      // Missing parent directories are created too. A directory that cannot be created throws,
      // which leads to the false result below.
      Files.createDirectories(directoryFilePath.toPath());
    }
    catch (final Exception ex) {
      Util.logError(this, ResourceLoader.getMessage(ERROR_MESSAGES_EXCEPTION, ex.getMessage()));

      return false;
    }
    
    return true;
  }

  /**
   * Sets the directory to create
   * 
   * @param directory
   *          The directory to create
   */
  public void setDirectory(final String directory) {
    this.directory = directory;
  }
}
