/*
 * Adds an inbound allow rule to the Windows firewall for a service executable during installation,
 * and deletes it again on rollback. On macOS or Unix install skips with success. Otherwise it
 * needs a non-blank executable path that exists on disk and a non-blank service name before it
 * runs netsh. A failed check, a non-zero netsh exit or an exception logs a localized error and
 * returns false. The rule name and the program argument come from getters that resolve installer
 * variables on each call.
 */
package de.melledor.i4j.extension.action.install.windows.service;

import com.install4j.api.Util;
import com.install4j.api.actions.AbstractInstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.ProgressInterface;
import com.install4j.api.context.UserCanceledException;

import de.melledor.i4j.extension.util.ResourceLoader;

import java.io.File;

import org.apache.commons.lang.StringUtils;

public class AddServiceToWindowsFirewallAction extends AbstractInstallAction {

	private static final String ERRORS_WINDOWS_ONLY = "errorMessages.windowsOnlyAction";

	private static final String ERRORS_ADDING = "errors.addServiceToWindowsFirewallAction.exception";

	private static final String ERRORS_ROLLBACK = "errors.addServiceToWindowsFirewallAction.rollback";

	private static final String ERRORS_MISSING_EXECUTABLE_PATH = "errors.executableNotExisting";

	private static final String ERRORS_MISSING_SERVICE_PATH = "errors.addServiceToWindowsFirewallAction.invalidServicePath";

	private static final String ERRORS_MISSING_SERVICE_NAME = "errors.actions.missingServiceName";

	private static final String STATUS_MESSAGE = "statusMessages.addServiceToWindowsFirewallAction";

	private static final String LOG_MESSAGE = "logMessages.addServiceToWindowsFirewallAction";

	/**
	 * Raw configured path, which may hold installer variables; the code reads it only through
	 * getExecutableName.
	 */
	private String executableName;

	private String serviceName;

	/**
	 * Resolves installer variables in the stored value on every call, so a variable changed
	 * between install and rollback changes what each one sees.
	 */
	public String getExecutableName() {
		return replaceVariables(this.executableName);
	}

	public String getServiceName() {
		return replaceVariables(this.serviceName);
	}

	public boolean install(InstallerContext context) throws UserCanceledException {
		// Non-Windows installers treat the action as done, and returning true lets the
		// installation go on.
		if (Util.isMacosInstaller() || Util.isUnixInstaller()) {
			Util.logInfo(this, ResourceLoader.getMessage(ERRORS_WINDOWS_ONLY));
			return true;
		}

		// Check if executableName is set
		if (this.getExecutableName() == null || StringUtils.isBlank(this.getExecutableName())) {
			Util.logError(this, ResourceLoader.getMessage(ERRORS_MISSING_EXECUTABLE_PATH));
			return false;
		}

		// File resolves a relative path against the installer process's working directory before
		// the exists check.
		File serviceExecutablePath = new File(this.getExecutableName());

		// Test if serviceExecutablePath exists
		if (!serviceExecutablePath.exists()) {
			Util.logError(this, ResourceLoader.getMessage(ERRORS_MISSING_SERVICE_PATH, serviceExecutablePath));
			return false;
		}

		// Check if serviceName is set
		if (StringUtils.isBlank(this.getServiceName())) {
			Util.logError(this, ResourceLoader.getMessage(ERRORS_MISSING_SERVICE_NAME));
			return false;
		}

		try {

			ProgressInterface progressInterface = context.getProgressInterface();

			if (progressInterface != null) {
				progressInterface.setIndeterminateProgress(false);
				progressInterface.setStatusMessage(ResourceLoader.getMessage(STATUS_MESSAGE, this.getServiceName()));
			}

			// Each element is one netsh argument and no shell is involved; for service name
			// MyService and path C:\app\svc.exe the rule arguments become name=MyService and
			// program=C:\app\svc.exe.
			ProcessBuilder pb = new ProcessBuilder(
					"netsh", "advfirewall", "firewall", "add", "rule", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
					"name=" + this.getServiceName(), //$NON-NLS-1$
					"dir=in", //$NON-NLS-1$
					"action=allow", //$NON-NLS-1$
					"program=" + serviceExecutablePath, //$NON-NLS-1$
					"enable=yes"); //$NON-NLS-1$

			// Standard error is merged into standard output, and waitFor blocks until netsh ends.
			// netsh exits with a non-zero code when it refuses the rule.
			Process process = pb.redirectErrorStream(true).start();
			if (process.waitFor() != 0) {
				Util.logError(this, ResourceLoader.getMessage(ERRORS_ADDING, this.getServiceName()));
				return false;
			}

			Util.logInfo(this, ResourceLoader.getMessage(LOG_MESSAGE, this.getServiceName()));

			return true;

		} catch (Exception ex) {
			// Failures to start netsh and an interrupted wait end here, and they are reported with
			// the same message as a non-zero exit.
			Util.logError(this, ResourceLoader.getMessage(ERRORS_ADDING, this.getServiceName()));
			return false;
		}

	}

	/**
	 * Deletes the rule whose name matches the service name as resolved now; the netsh exit code is
	 * not read, so only an exception reaches the log.
	 */
	public void rollback(InstallerContext context) {
		try {

			ProcessBuilder pb = new ProcessBuilder("netsh", "advfirewall", "firewall", "delete", "rule", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
					"name=" + this.getServiceName()); //$NON-NLS-1$

			Process process = pb.redirectErrorStream(true).start();
			process.waitFor();
		} catch (Exception ex) {
			Util.logError(this, ResourceLoader.getMessage(ERRORS_ROLLBACK, ex.getMessage()));
		}
	}

	public void setExecutableName(String executableName) {
		this.executableName = executableName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

}
