package de.melledor.i4j.extension.action.install;

import com.install4j.api.Util;
import com.install4j.api.actions.AbstractInstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.ProgressInterface;
import com.install4j.api.context.UserCanceledException;
import com.install4j.api.windows.RegistryRoot;
import com.install4j.api.windows.WinRegistry;

import de.melledor.i4j.extension.util.ResourceLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.function.Supplier;

import javax.swing.JOptionPane;

/**
 * Custom action to support removal of the services of a previously installed application, equipped with
 * an i4j Windows Services extension.
 * Install4J does only offer a generic service removal, which is not capable to remove multiple existing services
 * based on command-line parameters.
 * This action should be used to call the previous-existing uninstaller, and will be skipped if not present. Even
 * multiple installations of i4j-Windows-services based applications should be removed, if a unique path-prefix
 * of the both installations is happening in the granted install4j-path.
 * </p>
 * <p>
 * Setup:
 * <ul>
 *     <li>Add the parameter <code>applicationUninstallRegistryName</code>, if the previous plugin has used any
 *     other-than-the-install4j-calculated application-uninstall-name.</li>
 *     <li>Set the parameter <code>useNsisUninstaller</code> to true, if the uninstaller to be executed is an
 *     NSIS-installer. If you want to execute the JRE_Shell uninstaller, or any other, set this parameter to false.
 *     With the flag set to true, the uninstaller will be called in "silent-mode", using the "/S"-command.
 *     In case of JRE_Shell or not defined, the silent-mode will be "-q".</li>
 * </ul>
 * </p>
 * <p>
 * Notes on multiple plugin-installations:
 * <ul>
 *     <li>For each plugin, a differing <code>applicationUninstallRegistryName</code> must be set.</li>
 *     <li>All services must be removed in a previous action of the new application and matching the scheme:
 *     <pre>
 *     &lt;install4j-variable>&lt;installation path>\
 *         &lt;pluginname-from-settings>\
 *         plugins\
 *         &lt;unique-sub-folder-for-plugin-installation>
 *     </pre>
 *     which will place a matching directory to wrap the uninstaller.
 *     </li>
 * </ul>
 * </p>
 */
public class RemovePreviousPluginVersionsAction extends AbstractInstallAction {

    // static strings related to the installJ_action
    private static final String INSTALL4J_APPLICATION_DIR = "sys.applicationId";
    /**
     * The value name read from each uninstall registry key. Its data is used as the path of the
     * uninstaller executable.
     */
    private static final String WINDOWS_REGISTRY_KEY_UNINSTALL_STRING = "UninstallString";
    private static final String WINDOWS_REGISTRY_APPLICATION_UNINSTALL_PATH = "Software\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\";
    private static final String WINDOWS_REGISTRY_APPLICATION_UNINSTALL_PATH_X64 = "Software\\Wow6432Node\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\";
    // e.g. "Software\\Wow6432Node\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\UpdaterPortable";
    private static final String WINDOWS_REGISTRY_UNINSTALL_PATH = "Software\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\";
    private static final String WINDOWS_REGISTRY_UNINSTALL_PATH_X64 = "Software\\Wow6432Node\\Microsoft\\Windows\\CurrentVersion\\Uninstall";

    /**
     * These are keys resolved through ResourceLoader, not literal message text.
     */
    private static final String ERROR_MESSAGES_WINDOWS_ONLY = "errorMessages.windowsOnlyAction";
    private static final String ERROR_MESSAGES_MISSING_PRUNSRV_PATH = "errors.removePreviousPluginVersionsAction.prunsrvNotFound";
    private static final String ERROR_MESSAGE_EXECUTING_UNINSTALLER = "errors.removePreviousPluginVersionsAction.errorExecutingUninstaller";
    private static final String STATUS_MESSAGE = "statusMessages.removePreviousPluginVersionsAction";
    private static final String DIALOG_MESSAGE_REMOVE_PREVIOUS_VERSIONS = "dialogMessage.removePreviousPluginVersionsAction";
    /** How long an NSIS uninstaller is given to remove prunsrv.exe, in seconds. */
    private static final int PRUNSRV_REMOVAL_TIMEOUT_SECONDS = 120;

    // configure specially for each plugin, according to the values set in:
    // C:\Program Files\<vendor>\<myPlugin>\plugins\<someSubFolder>\prunsrv\prunsrv.exe
    private String applicationUninstallRegistryName;
    // if this flag is set to true, the NSIS-uninstaller will be called, all others (JRE_Shell) only by calling the uninstaller .exe with some parameters
    private boolean useNsisUninstaller;

    /** * @return the replaced variable  name with configured uninstaller registry name*/
    public String getApplicationUninstallRegistryName() {
        // The name is returned with install4j variables replaced, so the configured value may
        // contain variables.
        return replaceVariables(applicationUninstallRegistryName);
    }

    /** * @return if silent-mode command to be used.*/
    public boolean getUseNsisUninstaller() {
        return useNsisUninstaller;
    }

    /** * Main mechanism to execute service removal, depending on the get uninstall string from the Windows-registry.*/
    @Override
    public boolean install(InstallerContext context) throws UserCanceledException {
        // On macOS and Unix this action does nothing and returns true, so the installer continues.
        if (Util.isMacosInstaller() || Util.isUnixInstaller()) {
            Util.logInfo(this, ResourceLoader.getMessage(ERROR_MESSAGES_WINDOWS_ONLY));
            // no error, continue
            return true;
        }
        // The progress interface is null-checked, so status text is shown only when the context
        // supplies one.
        final ProgressInterface progressInterface = context.getProgressInterface();
        if (progressInterface != null) {
            progressInterface.setIndeterminateProgress(true);
            progressInterface.setStatusMessage(ResourceLoader.getMessage(STATUS_MESSAGE));
        }
        // holds uninstaller arguments
        ArrayList<String> silentArguments = new ArrayList<>();

        // multiple repeat-executions possible (for older versions repeatedly installed in different sub-folders)
        Supplier<Object> valueSupplier = () -> {
            // command line argument(s) to be used for uninstaller execution in command-line
            String silentArgument = "-q"; // JRE_SHELL
            // Query for the current version (install4j default)
            Object uninstallString = WinRegistry.getValue(RegistryRoot.HKEY_LOCAL_MACHINE,
                    WINDOWS_REGISTRY_APPLICATION_UNINSTALL_PATH + context.getCompilerVariable(INSTALL4J_APPLICATION_DIR),
                    WINDOWS_REGISTRY_KEY_UNINSTALL_STRING);
            // Query for the most recent version (x64 install4j default)
            if (uninstallString == null) {
                // Lookup order is: application id in the 32-bit path, then in Wow6432Node, then
                // the configured name in both. The first entry found wins.
                uninstallString = WinRegistry.getValue(RegistryRoot.HKEY_LOCAL_MACHINE,
                        WINDOWS_REGISTRY_APPLICATION_UNINSTALL_PATH_X64 + context.getCompilerVariable(INSTALL4J_APPLICATION_DIR),
                        WINDOWS_REGISTRY_KEY_UNINSTALL_STRING);
            }
            // Query for the old uninstaller by plugin-name according to i4j settings
            if (uninstallString == null) {
                // Only a hit on the configured name switches to "/S". A hit on the application id
                // always keeps "-q".
                uninstallString = WinRegistry.getValue(RegistryRoot.HKEY_LOCAL_MACHINE,
                        WINDOWS_REGISTRY_APPLICATION_UNINSTALL_PATH + getApplicationUninstallRegistryName(),
                        WINDOWS_REGISTRY_KEY_UNINSTALL_STRING);

                // NSIS installer must be installed silently by command line parameter
                if (uninstallString != null) {
                    // overwrite JRE_Shell command with nsis command
                    silentArgument = "/S";
                }
            }
            // Query for the older x64 uninstaller by plugin-name according to i4j settings
            if (uninstallString == null) {
                uninstallString = WinRegistry.getValue(RegistryRoot.HKEY_LOCAL_MACHINE,
                        WINDOWS_REGISTRY_APPLICATION_UNINSTALL_PATH_X64 + getApplicationUninstallRegistryName(),
                        WINDOWS_REGISTRY_KEY_UNINSTALL_STRING);
                // NSIS installer must be installed silently by command line parameter
                if (uninstallString != null) {
                    // overwrite JRE_Shell command with nsis command
                    silentArgument = "/S";
                }
            }
            // if defined so, overwrite the previous recognition of NSIS-installer and use / set to JRE_Shell
            if (!getUseNsisUninstaller()) {
                // When the flag is false this forces "-q" even for name-based hits. When it is
                // true, "/S" is still used only for name-based hits.
                silentArgument = "-q";
            }
            // The list always holds exactly one element, so get(0) is the argument matching the
            // uninstall string returned here.
            silentArguments.clear();
            silentArguments.add(silentArgument);
            return uninstallString;
        };

        // The registry is queried again after each uninstaller run. The loop ends only when none
        // of the four locations holds an uninstall string, so several older installations are
        // removed one per pass.
        for (Object value = valueSupplier.get(); value != null; value = valueSupplier.get()) {
            // test if prunsrv was installed
            File pathOfExistingPrunsrv = new File(new File(value.toString()).getParentFile(), "prunsrv.exe");
            if (!pathOfExistingPrunsrv.exists()) {
                // the prunsrv exe may be located in a "prunsrv" subfolder
                pathOfExistingPrunsrv = new File(new File(new File(value.toString()).getParent(), "prunsrv"), "prunsrv.exe");
                if (!pathOfExistingPrunsrv.exists()) {
                    Util.logError(this, ResourceLoader.getMessage(ERROR_MESSAGES_MISSING_PRUNSRV_PATH));
                    // A missing prunsrv.exe stops the whole action with false, including for
                    // installations not yet processed.
                    return false;
                }
            }
            // In the non-UI case, just execute the uninstaller
            if (context.isUnattended()) {
                try {
                    new ProcessBuilder(value.toString(), silentArguments.get(0)).start().waitFor();
                } catch (InterruptedException | IOException e) {
                    // The entry would stay in the registry and be run again without end.
                    Util.logError(this, ResourceLoader.getMessage(ERROR_MESSAGE_EXECUTING_UNINSTALLER));
                    return false;
                }
                // Only the "/S" case waits for prunsrv.exe to disappear, polling once per second
                // up to the timeout and then waiting 2 more seconds. The "-q" case continues right
                // after the process exits.
                if (silentArguments.get(0) == "/S") {
                    for (int second = 0; pathOfExistingPrunsrv.exists() && second < PRUNSRV_REMOVAL_TIMEOUT_SECONDS; second++) {
                        try {
                            Thread.sleep(1000L); // wait for services to be deleted (also for queued actions)
                        } catch (InterruptedException ex) {
                            Thread.currentThread().interrupt();
                        }
                    }
                    try {
                        Thread.sleep(2000L); // and even wait more
                    } catch (InterruptedException ex) {
                        Thread.currentThread().interrupt();
                    }
                    // A prunsrv.exe still there means the uninstaller failed; running it again would not end.
                    if (pathOfExistingPrunsrv.exists()) {
                        Util.logError(this, ResourceLoader.getMessage(ERROR_MESSAGE_EXECUTING_UNINSTALLER));
                        return false;
                    }
                }
                // then the next installation is checked, as in UI mode
                continue;
            }

            // Otherwise, we ask the user for permission.
            int result = Util.showOptionDialog(ResourceLoader.getMessage(DIALOG_MESSAGE_REMOVE_PREVIOUS_VERSIONS), new String[] { "Yes", "No" },
                    JOptionPane.QUESTION_MESSAGE);
            // Index 0 is "Yes". Any other result ends the action with false.
            if (result != 0) {
                return false;
            }

            // In UI mode the uninstaller starts without a silent argument, so its own dialogs are
            // shown. Launch errors are only logged and the loop continues.
            try {
                // execute the uninstaller in UI mode
                new ProcessBuilder(value.toString()).start().waitFor();
            } catch (InterruptedException | IOException e) {
                // no error, continue!
                Util.logError(this, ResourceLoader.getMessage(ERROR_MESSAGE_EXECUTING_UNINSTALLER));
            }

            // Up to the timeout: an uninstaller that the user cancelled leaves prunsrv.exe, and the
            // next pass asks again.
            if (silentArguments.get(0) == "/S") {
                for (int second = 0; pathOfExistingPrunsrv.exists() && second < PRUNSRV_REMOVAL_TIMEOUT_SECONDS; second++) {
                    try {
                        Thread.sleep(1000L); // wait for services to be deleted (also for queued actions)
                    } catch (InterruptedException ex) {
                        Thread.currentThread().interrupt();
                    }
                }
                try {
                    Thread.sleep(2000L); // and even wait more
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                }
            }
            // now the next iteration is checked
        }
        // This is reached when no uninstall entry remains in the registry.
        return true;
    }

    /** @param applicationUninstallRegistryName  uninstaller name to be set. */
    public void setApplicationUninstallRegistryName(String applicationUninstallRegistryName) {
        this.applicationUninstallRegistryName = applicationUninstallRegistryName;
    }

    /** @param useNsisUninstaller  Use NSIS uninstaller instead of JRE_Shell. */
    public void setUseNsisUninstaller(boolean useNsisUninstaller) {
        this.useNsisUninstaller = useNsisUninstaller;
    }
}
