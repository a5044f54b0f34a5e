/*
 * Installs a Windows update package only when it is needed. The action checks whether the running
 * Windows version is among those configured and asks wmic for the installed hotfix IDs. It runs
 * wusa.exe on the package only when the configured KB number is not in that list. The getters
 * resolve installer variables each time they are read. A failed wmic query, a missing package file
 * or an unaccepted wusa exit code is logged and returns false. A non-Windows installer, an
 * unlisted version or an already present hotfix returns true.
 */
package de.melledor.i4j.extension.action.install.windows;

import com.install4j.api.Util;
import com.install4j.api.actions.AbstractInstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.ProgressInterface;
import com.install4j.api.context.UserCanceledException;

import de.melledor.i4j.extension.util.ResourceLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class InstallWindowsPatchAction extends AbstractInstallAction {

	private static final String ERRORS_WINDOWS_ONLY = "errorMessages.windowsOnlyAction";

	/** Missing binary located at executable path */
	private static final String ERRORS_MISSING_EXECUTABLE = "errors.executableNotExisting";
	
	private static final String ERRORS_INSTALLATION_EXCEPTION = "errors.installWindowsPatchAction.installationException";
	
	/**
	 * The wmic message takes the exception text; the installation message takes the KB number and
	 * then the exception text.
	 */
	private static final String ERRORS_EXCEPTION_ON_WMIC_CALL = "errors.installWindowsPatchAction.exceptionOnWmic";

	private static final String LOG_MESSAGES_PATCH_NOT_NEEDED = "logMessages.installWindowsPatchAction.patchNotNeeded";
	
	private static final String STATUS_MESSAGE = "statusMessages.installWindowsPatchAction";
	
	private static final String STATUS_MESSAGE_INSTALLATION_REQUIRED = "statusMessages.installWindowsPatchAction.installationRequired";

	private String executablePath;
	/**
	 * A comma-separated list of the tokens XP, Vista, 7, 8, 2008 and 2012; blank means any Windows
	 * version.
	 */
	private String requiredWindowsVersion;
	/**
	 * Compared with each trimmed wmic output line by exact, case-sensitive equality, so it must be
	 * written the way wmic prints it.
	 */
	private String windowsKbNumber;

	public String getExecutablePath() {
		return replaceVariables(executablePath);
	}

	public String getRequiredWindowsVersion() {
		return replaceVariables(requiredWindowsVersion);
	}

	public String getWindowsKbNumber() {
		return replaceVariables(windowsKbNumber);
	}

	@Override
	public boolean install(InstallerContext installerContext) throws UserCanceledException {
		if (Util.isMacosInstaller() || Util.isUnixInstaller()) {
			Util.logInfo(this, ResourceLoader.getMessage(ERRORS_WINDOWS_ONLY));
			return true;
		} else {
			if (!StringUtils.isBlank(getRequiredWindowsVersion())
					&& !checkWindowsVersion()) {
				// required Windows versions are given, but the installed Windows version is not among them
				Util.logInfo(this, ResourceLoader
						.getMessage(LOG_MESSAGES_PATCH_NOT_NEEDED, getWindowsKbNumber()));
				return true;
			}
			// Starts as true, so output with no matching line, or empty output, leads to an
			// installation.
			boolean patchInstallationRequired = true;
			ProgressInterface progressInterface = installerContext.getProgressInterface();
			if (progressInterface != null) {
				// Indeterminate, because the wmic query gives no measurable progress.
				progressInterface.setIndeterminateProgress(true);
				progressInterface.setStatusMessage(ResourceLoader.getMessage(STATUS_MESSAGE));
			}
			try {
				// The error stream is merged into standard output, so the single reader below gets
				// both, line by line until the end of the stream.
				Process process = new ProcessBuilder("wmic", "qfe", "get", "hotfixid")
						.redirectErrorStream(true).start();
				BufferedReader br = new BufferedReader(new InputStreamReader(
						process.getInputStream()));
				String line;
				while ((line = br.readLine()) != null) {
					// Each line, trimmed, must equal the KB number. A null KB number throws here, and
					// the catch then fails the action.
					if (getWindowsKbNumber().equals(line.trim())) {
						patchInstallationRequired = false;
						// Stops at the first match; the process is destroyed below, so the unread
						// output does not matter.
						break;
					}
				}
				br.close();
				process.destroy();
			} catch (Exception ex) {
				Util.logError(this, ResourceLoader.getMessage(ERRORS_EXCEPTION_ON_WMIC_CALL, ex.getMessage()));
				return false;
			}
			if (patchInstallationRequired) {
				// The package file is only checked when the hotfix is missing, so a missing
				// package is harmless on systems that already have it.
				File executableFile = new File(getExecutablePath());
				if (!executableFile.exists()) {
					Util.logError(this, ResourceLoader.getMessage(ERRORS_MISSING_EXECUTABLE, getExecutablePath()));
					return false;
				}

				if (progressInterface != null) {
					progressInterface.setStatusMessage(ResourceLoader.getMessage(STATUS_MESSAGE_INSTALLATION_REQUIRED, 
							getWindowsKbNumber()));
				}
				try {
					// /quiet runs without a user interface and /norestart suppresses the reboot, so
					// 3010 (reboot required) counts as installed, as does 2359302 (already installed).
					Process process = new ProcessBuilder("wusa.exe", getExecutablePath(), "/quiet", "/norestart")
							.redirectErrorStream(true).start();
					int exitValue = process.waitFor();
					if (exitValue != 0 && exitValue != 3010 && exitValue != 2359302) {
						// Thrown so that a rejected code takes the same logging path as other
						// failures, for example exit 1 logs "wusa.exe exited with 1".
						throw new IOException("wusa.exe exited with " + exitValue);
					}
				} catch (Exception ex) {
					Util.logError(this, ResourceLoader.getMessage(ERRORS_INSTALLATION_EXCEPTION, getWindowsKbNumber(), ex.getMessage()));
					return false;
				}
			}
		}
		return true;
	}

	public void setExecutablePath(String executablePath) {
		this.executablePath = executablePath;
	}

	public void setRequiredWindowsVersion(String requiredWindowsVersion) {
		this.requiredWindowsVersion = requiredWindowsVersion;
	}

	public void setWindowsKbNumber(String windowsKbNumber) {
		this.windowsKbNumber = windowsKbNumber;
	}

	/**
	 * Returns true when the list is blank or when any listed token matches the running Windows
	 * version. Tokens are compared exactly: "XP,7" matches Windows 7, but "XP, 7" yields " 7",
	 * which matches nothing.
	 */
	private boolean checkWindowsVersion() {
		if (StringUtils.isBlank(getRequiredWindowsVersion())) {
			return true;
		}
		List<String> windowsVersions = Arrays.asList(getRequiredWindowsVersion().split(","));
		boolean isWindowsXP = windowsVersions.contains("XP");
		boolean isWindowsVista = windowsVersions.contains("Vista");
		boolean isWindows7 = windowsVersions.contains("7");
		boolean isWindows8 = windowsVersions.contains("8");
		boolean isWindows2008 = windowsVersions.contains("2008");
		boolean isWindows2012 = windowsVersions.contains("2012");
		// The checks are independent and the first one that holds returns true, so their order
		// does not change the result.
		if (Util.isWindowsXP() && isWindowsXP) {
			return true;
		}
		if (Util.isWindowsVista() && isWindowsVista) {
			return true;
		}
		if (Util.isWindows7() && isWindows7) {
			return true;
		}
		if (Util.isWindows8() && isWindows8) {
			return true;
		}
		if (Util.isWindows2008() && isWindows2008) {
			return true;
		}
		if (Util.isWindows2012() && isWindows2012) {
			return true;
		}

		return false;
	}
}
