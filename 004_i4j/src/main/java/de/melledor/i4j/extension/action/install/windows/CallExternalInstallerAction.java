/*
 * Runs an external program as one step of a Windows installation, using four bean properties that
 * the installer framework sets. install skips the step on macOS and Unix and rejects a blank path.
 * It then may show a message, builds a command line from the path and the comma-separated
 * parameters, starts the program and waits for it to end. The string getters resolve installer
 * variables on every call, so install always works with resolved values. An exception anywhere in
 * the run is logged and reported as a failed step.
 */
package de.melledor.i4j.extension.action.install.windows;

import com.install4j.api.Util;
import com.install4j.api.actions.AbstractInstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.ProgressInterface;
import com.install4j.api.context.UserCanceledException;

import de.melledor.i4j.extension.util.ResourceLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class CallExternalInstallerAction extends AbstractInstallAction {

	/**
	 * Message keys resolved through ResourceLoader; the exception message takes the exception text
	 * as its argument and the not-existing message takes the resolved path.
	 */
	private static final String ERRORS_EXCEPTION = "errors.callExternalInstallerAction.exception";

	private static final String ERRORS_EXECUTABLE_NOT_EXISTING = "errors.executableNotExisting";

	private static final String ERRORS_MISSING_EXECUTABLE = "errors.callExternalInstallerAction.missingExecutable";

	private static final String ERRORS_WINDOWS_ONLY = "errorMessages.windowsOnlyAction";

	private static final String STATUS_INSTALLING = "statusMessages.callExternalInstallerAction.installing";

	/**
	 * Raw values as stored by the setters; read them through the getters so installer variables
	 * are replaced first.
	 */
	private String executablePath;
	private String executableUserFriendlyName;
	private String installerParameters;
	private boolean showMessageBox;

	public String getExecutablePath() {
		return replaceVariables(executablePath);
	}

	public String getExecutableUserFriendlyName() {
		return replaceVariables(executableUserFriendlyName);
	}

	public String getInstallerParameters() {
		return replaceVariables(installerParameters);
	}

	public boolean getShowMessageBox() {
		return showMessageBox;
	}

	@Override
	public boolean install(InstallerContext installerContext) throws UserCanceledException {

		// On macOS or Unix the step only logs and returns true, so the installation goes on
		// instead of failing.
		if (Util.isMacosInstaller() || Util.isUnixInstaller()) {
			Util.logInfo(this, ResourceLoader.getMessage(ERRORS_WINDOWS_ONLY));
			return true;
		} else if (StringUtils.isBlank(getExecutablePath())) {
			Util.logError(this, ResourceLoader.getMessage(ERRORS_MISSING_EXECUTABLE));
			return false;
		}
		try {

			// The dialog is only shown in interactive mode, and before the program is started.
			if (!installerContext.isUnattended() && getShowMessageBox()) {
				Util.showMessage(ResourceLoader.getMessage(STATUS_INSTALLING, getDisplayName()));
			}
			File executableFile = new File(getExecutablePath());
			if (executableFile.exists()) {
				List<String> executableList;
				// Parameters are split on every comma with no trimming: "/S, /D=x" becomes "/S"
				// and " /D=x", so no single argument can contain a comma.
				if (!StringUtils.isBlank(getInstallerParameters())) {
					executableList = new ArrayList<String>(Arrays.asList(getInstallerParameters()
							.split(",")));
				} else {
					executableList = new ArrayList<String>();
				}
				// The path goes in at index 0 because ProcessBuilder treats the first list element
				// as the program and the rest as its arguments.
				executableList.add(0, getExecutablePath());

				ProgressInterface progressInterface = installerContext.getProgressInterface();
				if (progressInterface != null) {
					progressInterface.setIndeterminateProgress(false);
					progressInterface.setStatusMessage(ResourceLoader.getMessage(STATUS_INSTALLING,
							getDisplayName()));
				}
				// Its output goes to the installer's own, so a full pipe cannot stall it.
				ProcessBuilder pb = new ProcessBuilder(executableList).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.INHERIT);
				pb.start().waitFor();

				return true;
			} else {
				Util.logError(this,
						ResourceLoader.getMessage(ERRORS_EXECUTABLE_NOT_EXISTING, getExecutablePath()));
				return false;
			}

		} catch (Exception ex) {
			// This also catches a failed start or an interrupted wait; only the exception message
			// is logged.
			Util.logError(this, ResourceLoader.getMessage(ERRORS_EXCEPTION, ex.getMessage()));
			return false;
		}

	}

	public void setExecutablePath(String executablePath) {
		this.executablePath = executablePath;
	}

	public void setExecutableUserFriendlyName(String executableUserFriendlyName) {
		this.executableUserFriendlyName = executableUserFriendlyName;
	}

	public void setInstallerParameters(String installerParameters) {
		this.installerParameters = installerParameters;
	}

	public void setShowMessageBox(boolean showMessageBox) {
		this.showMessageBox = showMessageBox;
	}

	/**
	 * Returns the name used of the displayed status message.
	 * {@link #getExecutableUserFriendlyName()} is used if it is set.
	 * {@link #getExecutablePath()} is used if not.
	 */
	private String getDisplayName() {
		if (StringUtils.isBlank(getExecutableUserFriendlyName())) {
			return getExecutablePath();
		} else {
			return getExecutableUserFriendlyName();
		}
	}
}
