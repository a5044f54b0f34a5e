/*
 * Stops a Windows service by name and runs the same steps on install and on uninstall through
 * stopService. On macOS or Unix it logs and reports success. Otherwise a blank name fails the
 * action, and a non-blank name is passed to sc stop while the progress interface, if there is one,
 * shows a status message with the service name.
 */
package de.melledor.i4j.extension.action.install.windows.service;

import com.install4j.api.Util;
import com.install4j.api.actions.AbstractInstallOrUninstallAction;
import com.install4j.api.context.Context;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.ProgressInterface;
import com.install4j.api.context.UninstallerContext;
import com.install4j.api.context.UserCanceledException;

import de.melledor.i4j.extension.util.ResourceLoader;

import org.apache.commons.lang.StringUtils;

public class StopServiceAction extends AbstractInstallOrUninstallAction {

	private static final String ERRORS_WINDOWS_ONLY = "errorMessages.windowsOnlyAction"; //$NON-NLS-1$

	private static final String ERRORS_MISSING_SERVICE_NAME = "errors.actions.missingServiceName"; //$NON-NLS-1$

	private static final String ERRORS_STOP_SERVICE = "errors.stopServiceAction"; //$NON-NLS-1$

	private static final String STATUS_MESSAGE = "statusMessages.stopServiceAction"; //$NON-NLS-1$

	private String serviceName;

	public String getServiceName() {
		return replaceVariables(this.serviceName);
	}

	public boolean install(InstallerContext context) throws UserCanceledException {
		return stopService(context);
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public boolean uninstall(UninstallerContext context) throws UserCanceledException {
		return stopService(context);
	}

	/**
	 * Returns true once sc has started and ended, whatever its exit code; only a blank name or an
	 * exception gives false.
	 */
	private boolean stopService(Context currentContext) {
		if (Util.isMacosInstaller() || Util.isUnixInstaller()) {
			Util.logInfo(this, ResourceLoader.getMessage(ERRORS_WINDOWS_ONLY));
			return true;
		}

		if (StringUtils.isBlank(getServiceName())) {
			Util.logError(this, ResourceLoader.getMessage(ERRORS_MISSING_SERVICE_NAME));
			return false;
		} else {
			try {

				ProgressInterface progressInterface = currentContext.getProgressInterface();

				if (progressInterface != null) {
					progressInterface.setIndeterminateProgress(false);
					progressInterface.setStatusMessage(ResourceLoader.getMessage(STATUS_MESSAGE, this.getServiceName()));
				}

				// The service name goes to sc as a separate argument, and the merged output is not
				// read.
				ProcessBuilder pb = new ProcessBuilder("sc", "stop", this.getServiceName()).redirectErrorStream(true); //$NON-NLS-1$ //$NON-NLS-2$
				Process process = pb.start();
				process.waitFor();

			} catch (Exception ex) {
				// The localized error receives both the service name and the exception message.
				Util.logError(this, ResourceLoader.getMessage(ERRORS_STOP_SERVICE, this.getServiceName(), ex.getMessage()));
				return false;
			}
		}

		return true;
	}

}
