package de.melledor.i4j.extension.action.uninstall.windows.service;

import com.install4j.api.Util;
import com.install4j.api.actions.AbstractUninstallAction;
import com.install4j.api.context.ProgressInterface;
import com.install4j.api.context.UninstallerContext;
import com.install4j.api.context.UserCanceledException;

import de.melledor.i4j.extension.util.ResourceLoader;

import org.apache.commons.lang.StringUtils;

/**
 * Uninstall action to remove a service name from the windows firewall.
 */
public class RemoveServiceFromWindowsFirewallUninstallAction extends AbstractUninstallAction {

  /** Resource key for the error message during missing windows environment. */
  private static final String WINDOWS_ONLY_ACTION = "errorMessages.windowsOnlyAction";

  /** Resource key for the error message during a missing service name. */
  private static final String ERRORS_MISSING_SERVICE_NAME = "errors.actions.missingServiceName";

  /** Resource key for the status message. */
  private static final String STATUS_MESSAGE = "statusMessages.removeServiceFromWindowsFirewallUninstallAction.removing";

  /** Resource key for the log message. */
  private static final String LOG_MESSAGE = "logMessages.removeServiceFromWindowsFirewallUninstallAction";

  /** Resource key for the exception message. */
  private static final String ERRORS_EXCEPTION = "errors.removeServiceFromWindowsFirewallUninstallAction.exception";

  /** The name of the service. */
  private String serviceName;

  /**
   * Returns the name of the service with installer variables replaced.
   * 
   * @return the service name
   */
  public String getServiceName() {
    // Variables are replaced on every read, so the stored value can keep installer variable
    // references.
    return this.replaceVariables(this.serviceName);
  }

  /**
   * Sets the name of the service.
   * 
   * @param serviceName
   *          the service name to set
   */
  public void setServiceName(final String serviceName) {
    this.serviceName = serviceName;
  }

  /**
   * {@inheritDoc}
   * @see com.install4j.api.actions.AbstractUninstallAction#uninstall(com.install4j.api.context.UninstallerContext)
   */
  public boolean uninstall(final UninstallerContext context) throws UserCanceledException {

    // Non-Windows installers skip the action but return true so the uninstall goes on; netsh
    // exists only on Windows.
    if (Util.isMacosInstaller() || Util.isUnixInstaller()) {
      Util.logInfo(this, ResourceLoader.getMessage(WINDOWS_ONLY_ACTION));
      return true;
    }

    // A name that is blank after variable replacement fails the action instead of running netsh
    // with an empty rule name.
    if (StringUtils.isBlank(this.getServiceName())) {
      Util.logError(this, ResourceLoader.getMessage(ERRORS_MISSING_SERVICE_NAME));
      return false;
    }

    try {
      // update progress interface
      final ProgressInterface progressInterface = context.getProgressInterface();
      // Guarded because the context may supply no progress interface.
      if (progressInterface != null) {
        progressInterface.setIndeterminateProgress(false);
        progressInterface.setStatusMessage(ResourceLoader.getMessage(STATUS_MESSAGE, this.getServiceName()));
      }
      // delete service from firewall
      ProcessBuilder pb = new ProcessBuilder("netsh", "advfirewall", "firewall", "delete", "rule",
          "name=" + this.getServiceName());
      // Error output is merged into standard output, and waitFor blocks until netsh exits, so the
      // log line below is written only afterwards.
      pb.redirectErrorStream(true).start().waitFor();

      Util.logInfo(this, ResourceLoader.getMessage(LOG_MESSAGE, this.getServiceName()));
      return true;

    } catch (Exception e) {
      // Any failure, such as netsh not starting or an interrupted wait, is logged and makes the
      // action return false.
      Util.logError(this, ResourceLoader.getMessage(ERRORS_EXCEPTION, e.getMessage()));
    }

    return false;
  }

}
