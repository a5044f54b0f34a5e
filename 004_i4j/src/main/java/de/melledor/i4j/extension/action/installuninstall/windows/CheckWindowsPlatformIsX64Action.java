package de.melledor.i4j.extension.action.installuninstall.windows;

import com.install4j.api.Util;
import com.install4j.api.actions.AbstractInstallOrUninstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.UninstallerContext;
import com.install4j.api.context.UserCanceledException;

import de.melledor.i4j.extension.util.ResourceLoader;

/**
 * Checks whether the installation is performed on a Windows 64 bit operating system.
 */
public class CheckWindowsPlatformIsX64Action extends AbstractInstallOrUninstallAction {
  private static final String ERRORS_WINDOWS_ONLY = "errorMessages.windowsOnlyAction";

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean install(InstallerContext installerContext) throws UserCanceledException {
    // Install and uninstall run the same check.
    return this.performCheck();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean uninstall(UninstallerContext context) throws UserCanceledException {
    return this.performCheck();
  }

  /**
   * Performs the actual Windows architecture check.
   * 
   * @return true if the installation is performed on Windows 64 bit, otherwise false.
   */
  private boolean performCheck() {
    // On macOS or Unix the check is skipped and reported as passed. It can only fail on a Windows
    // installer that is not 64-bit.
    if (Util.isMacosInstaller() || Util.isUnixInstaller()) {
      Util.logInfo(this, ResourceLoader.getMessage(ERRORS_WINDOWS_ONLY));

      return true;
    }

    return Util.is64BitWindows();
  }
}
