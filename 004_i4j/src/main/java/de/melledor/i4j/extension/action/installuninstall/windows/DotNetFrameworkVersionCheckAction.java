package de.melledor.i4j.extension.action.installuninstall.windows;

import com.install4j.api.Util;
import com.install4j.api.actions.AbstractInstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.ProgressInterface;
import com.install4j.api.context.UserCanceledException;
import com.install4j.api.windows.RegistryRoot;
import com.install4j.api.windows.RegistryView;
import com.install4j.api.windows.WinRegistry;

import de.melledor.i4j.extension.util.ResourceLoader;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Performs a check if a specific .NET framework version is installed.
 */
public class DotNetFrameworkVersionCheckAction extends AbstractInstallAction {
  private static final String ERRORS_WINDOWS_ONLY = "errorMessages.windowsOnlyAction";
  private static final String ERRORS_MISSING_NET_VERSION_TO_CHECK = "errors.dotNetFrameworkVersionCheckAction.missingNetVersion";
  private static final String ERRORS_INVALID_NET_VERSION = "errors.dotNetFrameworkVersionCheckAction.invalidNetVersion";

  private static final String STATUS_MESSAGE_STARTING = "statusMessages.dotNetFrameworkVersionCheckAction.starting";
  private static final String STATUS_MESSAGE_CHECK_OLD_VERSIONS = "statusMessages.dotNetFrameworkVersionCheckAction.checkOldVersions";
  private static final String STATUS_MESSAGE_CHECK_NEWER_VERSIONS = "statusMessages.dotNetFrameworkVersionCheckAction.checkNewerVersions";

  private String netVersionToCheck;
  private String outputVariableName;

  /**
   * @return The version to check (e.g. 4.0).
   */
  public String getNetVersionToCheck() {
    // Re-resolved on every call, and install calls it several times.
    return this.replaceVariables(this.netVersionToCheck);
  }

  /**
   * @return The name of the variable that gets set to true if and only if the version is installed.
   */
  public String getOutputVariableName() {
    return this.outputVariableName;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean install(final InstallerContext installerContext) throws UserCanceledException {
    // On macOS or Unix the output variable is set to false and the action still succeeds.
    if (Util.isMacosInstaller() || Util.isUnixInstaller()) {
      Util.logInfo(this, ResourceLoader.getMessage(ERRORS_WINDOWS_ONLY));
      installerContext.setVariable(this.outputVariableName, false);

      return true;
    }

    // A blank version fails the action and sets the output variable to false.
    if (StringUtils.isBlank(this.getNetVersionToCheck())) {
      Util.logError(this, ResourceLoader.getMessage(ERRORS_MISSING_NET_VERSION_TO_CHECK));
      installerContext.setVariable(this.outputVariableName, false);

      return false;
    }

    final ProgressInterface progressInterface = installerContext.getProgressInterface();

    if (progressInterface != null) {
      progressInterface.setIndeterminateProgress(false);
      progressInterface.setStatusMessage(ResourceLoader.getMessage(STATUS_MESSAGE_STARTING));
    }

    // An unknown version fails the action without writing the output variable. Versions are
    // compared literally against the list in isValidNetFrameworkVersion, so "4" or "4.0.0" are
    // rejected.
    if (!this.isValidNetFrameworkVersion(this.getNetVersionToCheck())) {
      Util.logError(this, ResourceLoader.getMessage(ERRORS_INVALID_NET_VERSION, this.getNetVersionToCheck()));

      return false;
    }

    boolean retValue = false;

    // Every version accepted above appears in exactly one of the two lists, so one of these
    // branches always runs.
    if (this.checkFramework40OrOlder(this.getNetVersionToCheck())) {
      if (progressInterface != null) {
        progressInterface.setStatusMessage(ResourceLoader.getMessage(STATUS_MESSAGE_CHECK_OLD_VERSIONS));
      }

      // Versions up to 4.0 are detected by registry subkey names, and 4.5 and later by the Release
      // value.
      retValue = this.isNetFramework4OrSmallerInstalled(this.getNetVersionToCheck());
    }
    else if (this.checkFramework45OrNewer(this.getNetVersionToCheck())) {
      if (progressInterface != null) {
        progressInterface.setStatusMessage(ResourceLoader.getMessage(STATUS_MESSAGE_CHECK_NEWER_VERSIONS));
      }

      retValue = this.isNetFramework45OrNewerInstalled(this.getNetVersionToCheck());
    }

    // The variable is written as true only when the requested version was found.
    installerContext.setVariable(this.outputVariableName, retValue);

    return retValue;
  }

  /**
   * Sets the version to check (e.g. 4.0).
   * 
   * @param netVersionToCheck The version to check (e.g. 4.0)
   */
  public void setNetVersionToCheck(final String netVersionToCheck) {
    this.netVersionToCheck = netVersionToCheck;
  }

  /**
   * Sets the name of the variable that gets set to true if and only if the version is installed.
   * 
   * @param outputVariableName Name of the variable that gets set to true if and only if the version is installed (e.g. net40IsInstalled).
   */
  public void setOutputVariableName(final String outputVariableName) {
    this.outputVariableName = outputVariableName;
  }

  /**
   * Checks whether a given .NET version is version 2.0, 3.0, 3.5 or 4.0.
   * 
   * @param netVersionToCheck The .NET version to check.
   * @return True if and only if the given .NET version is version 2.0, 3.0, 3.5 or 4.0.
   */
  private boolean checkFramework40OrOlder(final String netVersionToCheck) {
    if (StringUtils.isBlank(netVersionToCheck)) {
      return false;
    }

    // Must stay in step with isValidNetFrameworkVersion. A version added there but not here is
    // accepted yet never reported as installed.
    final List<String> netVersions = Arrays.asList(new String[] {
        "2.0",
        "3.0",
        "3.5",
        "4.0"
    });

    return netVersions.contains(netVersionToCheck);
  }

  /**
   * Checks whether a given .NET version is version 4.5, 4.5.1, 4.5.2, 4.6, 4.6.1 or 4.6.2.
   * 
   * @param netVersionToCheck The .NET version to check.
   * @return True if and only if the given .NET version is version 4.5, 4.5.1, 4.5.2, 4.6, 4.6.1 or 4.6.2.
   */
  private boolean checkFramework45OrNewer(final String netVersionToCheck) {
    if (StringUtils.isBlank(netVersionToCheck)) {
      return false;
    }

    // Must stay in step with isValidNetFrameworkVersion. A version added there but not here is
    // accepted yet never reported as installed.
    final List<String> netVersions = Arrays.asList(new String[] {
        "4.5",
        "4.5.1",
        "4.5.2",
        "4.6",
        "4.6.1",
        "4.6.2"
    });

    return netVersions.contains(netVersionToCheck);
  }

  /**
   * Checks whether the requested 4.5-or-newer version is installed by reading the Release value,
   * first from the 64-bit registry view and then from the 32-bit one.
   */
  private boolean isNetFramework45OrNewerInstalled(final String netVersionToCheck) {
    if (StringUtils.isBlank(netVersionToCheck)) {
      return false;
    }

    // The "Release" value of the v4 full setup node is compared against the minimum release key of each version.
    Object netVersionString = WinRegistry.getValue(RegistryRoot.HKEY_LOCAL_MACHINE,
                                                   "SOFTWARE\\Microsoft\\NET Framework Setup\\NDP\\v4\\Full",
                                                   "Release",
                                                   RegistryView.BIT64);
    if (netVersionString == null) {
      Util.logInfo(this, "Could not read the .NET Version from 64-bit node; trying to read from 32-bit node.");

      netVersionString = WinRegistry.getValue(RegistryRoot.HKEY_LOCAL_MACHINE,
                                              "SOFTWARE\\Microsoft\\NET Framework Setup\\NDP\\v4\\Full",
                                              "Release",
                                              RegistryView.BIT32);
    }

    // If neither view holds the value, the result is false.
    if (netVersionString != null) {
      // The value is expected to be an Integer, and any other type makes the cast throw.
      final int releaseKey = ((Integer)netVersionString).intValue();

      // Each version passes when the value reaches the smallest threshold listed for it.
      // Thresholds rise with the version, so a higher value also satisfies every older version.
      // For example, 394254 passes "4.6.1", "4.6" and "4.5.2" but not "4.6.2".
      if (releaseKey >= 394806 && netVersionToCheck.equals("4.6.2")) {
        return true;
      }

      if (releaseKey >= 394802 && netVersionToCheck.equals("4.6.2")) {
        return true;
      }

      if (releaseKey >= 394271 && netVersionToCheck.equals("4.6.1")) {
        return true;
      }

      if (releaseKey >= 394254 && netVersionToCheck.equals("4.6.1")) {
        return true;
      }

      if (releaseKey >= 393297 && netVersionToCheck.equals("4.6")) {
        return true;
      }

      if (releaseKey >= 393295 && netVersionToCheck.equals("4.6")) {
        return true;
      }

      if (releaseKey >= 380042 && netVersionToCheck.equals("4.5")) {
        return true;
      }

      if (releaseKey >= 379893 && netVersionToCheck.equals("4.5.2")) {
        return true;
      }

      if (releaseKey >= 378758 && netVersionToCheck.equals("4.5.1")) {
        return true;
      }

      if (releaseKey >= 378675 && netVersionToCheck.equals("4.5.1")) {
        return true;
      }

      if (releaseKey >= 378389 && netVersionToCheck.equals("4.5")) {
        return true;
      }
    }

    return false;
  }

  /**
   * Checks whether a given .NET version 4.0 or an older (2.0, 3.0 or 3.5) is installed.
   * 
   * @param netVersionToCheck The .NET version to be checked for (e.g. 4.0).
   * @return True if and only if there is a matching install path for the given .NET version in the registry (e.g. "v4.0.*").
   */
  private boolean isNetFramework4OrSmallerInstalled(final String netVersionToCheck) {
    if (StringUtils.isBlank(netVersionToCheck)) {
      return false;
    }

    // Matching is by prefix: "3.5" matches any subkey name starting with "v3.5", and "4.0" any
    // starting with "v4.0".
    final String searchString = "v" + netVersionToCheck;
    // Only the subkey names under NDP are checked, not their values.
    final List<String> netVersions = Arrays.asList(WinRegistry.getSubKeyNames(RegistryRoot.HKEY_LOCAL_MACHINE,
                                                                              "SOFTWARE\\Microsoft\\NET Framework Setup\\NDP"));

    for (final String netVersion : netVersions) {
      if (netVersion.startsWith(searchString)) {
        return true;
      }
    }

    return false;
  }

  /**
   * @param netVersion The .NET version to be checked
   * @return True if and only if the given version is a known .NET version.
   */
  private boolean isValidNetFrameworkVersion(final String netVersion) {
    if (StringUtils.isBlank(netVersion)) {
      return false;
    }

    // These are the only accepted inputs. The two lists used to choose the check method must
    // together cover exactly these.
    final List<String> netVersions = Arrays.asList(new String[] {
        "2.0",
        "3.0",
        "3.5",
        "4.0",
        "4.5",
        "4.5.1",
        "4.5.2",
        "4.6",
        "4.6.1",
        "4.6.2"
    });

    return netVersions.contains(netVersion);
  }
}
