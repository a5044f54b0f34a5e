/*
 * Runs Windows actions through Installer, with install4j.platform set to Windows 7 64-bit and
 * install4j.registry pointing at a text file in the test folder. Their effects are checked in the
 * folder named by WINDOWS_STATE, where the commands on the PATH leave their records. Each test
 * starts with an empty state folder. run turns a flat argument list into beans, state reads one
 * record file, and script writes executable bash files that act as installers and uninstallers.
 * Only when a failing action shares one Installer call with an earlier one does the earlier one
 * get rolled back.
 */
package de.melledor.i4j.extension.action.windows;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.install4j.standin.Installer;
import com.install4j.standin.StandInContext;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Windows-only actions on the Windows stand-ins: the install4j stand-in answers as Windows 7
 * (64-bit), the registry is a file, and netsh, sc, wmic and wusa.exe come first on the PATH.
 */
class WindowsActionsTest {

    static final String ACTIONS = "de.melledor.i4j.extension.action.";

    /**
     * Read once when the class loads. Without the WINDOWS_STATE variable, Paths.get(null) throws
     * and the class fails to initialise.
     */
    static final Path STATE = Paths.get(System.getenv("WINDOWS_STATE"));

    @TempDir
    Path dir;

    /**
     * Deletes every file in the state folder, so records from an earlier test cannot show through.
     */
    @BeforeEach
    void answerAsWindows() throws IOException {
        System.setProperty("install4j.platform", "windows-7-64");
        // The registry file lives in the per-test folder, so it does not exist until a test writes
        // it.
        System.setProperty("install4j.registry", dir.resolve("registry.txt").toString());
        Files.createDirectories(STATE);
        try (var files = Files.list(STATE)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.delete(file);
            }
        }
    }

    @AfterEach
    void clearSettings() {
        System.clearProperty("install4j.platform");
        System.clearProperty("install4j.registry");
    }

    /**
     * An argument without = starts a new bean named by its class, and each name=value after it
     * joins that bean. For example A, x=1, B gives [[A, x=1], [B]]. The first argument must
     * therefore be a class name, or get(-1) throws.
     */
    static boolean run(StandInContext context, boolean uninstall, String... beansAndProperties) throws Exception {
        List<List<String>> beans = new ArrayList<>();
        for (String arg : beansAndProperties) {
            if (!arg.contains("=")) {
                beans.add(new ArrayList<>());
            }
            beans.get(beans.size() - 1).add(arg);
        }
        return new Installer(context, uninstall).run(beans);
    }

    static List<String> state(String file) throws IOException {
        Path path = STATE.resolve(file);
        // A record file that was never written reads as an empty list, so tests can assert that
        // nothing happened.
        return Files.exists(path) ? Files.readAllLines(path) : Collections.emptyList();
    }

    static Path script(Path file, String body) throws IOException {
        Files.writeString(file, "#!/usr/bin/env bash\n" + body + "\n");
        // The shebang runs the file through bash, and setExecutable lets it start as a process.
        file.toFile().setExecutable(true);
        return file;
    }

    @Test
    void offWindowsNothingIsDone() throws Exception {
        // With the platform cleared, all four actions succeed yet create no folder and stop no
        // service.
        System.clearProperty("install4j.platform");
        Path directory = dir.resolve("created");
        assertTrue(run(new StandInContext(true), false, ACTIONS + "installuninstall.windows.CreateWindowsDirectoriesAction", "directory=" + directory,
                ACTIONS + "install.windows.service.StopServiceAction", "serviceName=Forum",
                ACTIONS + "install.windows.CallExternalInstallerAction", "executablePath=/missing.exe",
                ACTIONS + "installuninstall.windows.CheckWindowsPlatformIsX64Action"));
        assertFalse(Files.exists(directory));
        assertEquals(List.of(), state("stopped-services"));
    }

    @Test
    void externalInstallerGetsItsParameters() throws Exception {
        // the installer writes more output than a pipe holds before it ends
        Path installer = script(dir.resolve("setup.sh"), "head -c 200000 /dev/zero; printf '%s|' \"$@\" > \"$(dirname \"$0\")/args.txt\"");
        String action = ACTIONS + "install.windows.CallExternalInstallerAction";
        // The timeout fails the test after 60 seconds instead of letting a blocked run hang.
        assertTrue(assertTimeoutPreemptively(Duration.ofSeconds(60),
                () -> run(new StandInContext(true), false, action, "executablePath=" + installer, "installerParameters=/quiet,/dir=C:\\x y")));
        // The script writes each argument followed by | to args.txt, so the split shows: the
        // parameters split at the comma only, and /dir=C:\x y stays one argument, space included.
        assertEquals("/quiet|/dir=C:\\x y|", Files.readString(dir.resolve("args.txt")));
        // A missing executable makes the action return false rather than throw.
        assertFalse(run(new StandInContext(true), false, action, "executablePath=" + dir.resolve("missing.exe")));
    }

    @Test
    void windowsPatchIsInstalledOnlyWhereNeeded() throws Exception {
        Path patch = Files.createFile(dir.resolve("Windows6.1-KB2999226-x64.msu"));
        String action = ACTIONS + "install.windows.InstallWindowsPatchAction";
        // requiredWindowsVersion lists 7 and 2008, and the platform answers as Windows 7, so the
        // patch applies.
        String[] settings = { action, "executablePath=" + patch, "windowsKbNumber=KB2999226", "requiredWindowsVersion=7,2008" };
        assertTrue(run(new StandInContext(true), false, settings));
        assertEquals(List.of("KB2999226"), state("hotfixes"));
        // listed by wmic now: skipped
        assertTrue(run(new StandInContext(true), false, settings));
        assertEquals(List.of("KB2999226"), state("hotfixes"));

        Path other = Files.createFile(dir.resolve("Windows8-KB3000000-x64.msu"));
        // Required version 8 does not match Windows 7. The run succeeds without installing
        // anything, and hotfixes still lists only the first KB.
        assertTrue(run(new StandInContext(true), false, action, "executablePath=" + other, "windowsKbNumber=KB3000000", "requiredWindowsVersion=8"));
        assertEquals(List.of("KB2999226"), state("hotfixes"));

        // wusa.exe refuses a package that names no KB: the patch is not installed
        Path unnamed = Files.createFile(dir.resolve("Windows6.1-x64.msu"));
        assertFalse(run(new StandInContext(true), false, action, "executablePath=" + unnamed, "windowsKbNumber=KB3000001", "requiredWindowsVersion=7"));
    }

    @Test
    void firewallRuleIsAddedRolledBackAndRemoved() throws Exception {
        Path service = Files.createFile(dir.resolve("forum-service.exe"));
        String add = ACTIONS + "install.windows.service.AddServiceToWindowsFirewallAction";
        // The rule is recorded as service name and executable path separated by a tab.
        assertTrue(run(new StandInContext(true), false, add, "executableName=" + service, "serviceName=FORUM Service"));
        assertEquals(List.of("FORUM Service\t" + service), state("firewall-rules"));

        // true runs this as an uninstall.
        assertTrue(run(new StandInContext(true), true, ACTIONS + "uninstall.windows.service.RemoveServiceFromWindowsFirewallUninstallAction",
                "serviceName=FORUM Service"));
        assertEquals(List.of(), state("firewall-rules"));

        // a later action fails: the rule is rolled back
        assertFalse(run(new StandInContext(true), false, add, "executableName=" + service, "serviceName=FORUM Service",
                ACTIONS + "install.windows.CallExternalInstallerAction", "executablePath=" + dir.resolve("missing.exe")));
        // The added rule leaves no record after the run.
        assertEquals(List.of(), state("firewall-rules"));
    }

    @Test
    void serviceIsStoppedAndDirectoriesCreated() throws Exception {
        // Run in uninstall mode, stopping the service leaves its name once in the record.
        assertTrue(run(new StandInContext(true), true, ACTIONS + "install.windows.service.StopServiceAction", "serviceName=ForumService"));
        assertEquals(List.of("ForumService"), state("stopped-services"));

        Path directory = dir.resolve("a/b/c");
        String create = ACTIONS + "installuninstall.windows.CreateWindowsDirectoriesAction";
        assertTrue(run(new StandInContext(true), false, create, "directory=" + directory));
        assertTrue(Files.isDirectory(directory));
        // A second run on a folder that already exists still succeeds.
        assertTrue(run(new StandInContext(true), false, create, "directory=" + directory));
        // below a file no directory can be made
        assertFalse(run(new StandInContext(true), false, create, "directory=" + Files.createFile(dir.resolve("file")).resolve("sub")));
    }

    @Test
    void platformIsX64() throws Exception {
        String action = ACTIONS + "installuninstall.windows.CheckWindowsPlatformIsX64Action";
        assertTrue(run(new StandInContext(true), false, action));
        // Without -64 the platform is not x64 and the check fails, here in uninstall mode.
        System.setProperty("install4j.platform", "windows-7");
        assertFalse(run(new StandInContext(true), true, action));
    }

    @Test
    void dotNetFrameworkVersions() throws Exception {
        // Two registry keys: v3.5 with Install 1, and v4\Full with Release 393297.
        Files.writeString(dir.resolve("registry.txt"), "[HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\NET Framework Setup\\NDP\\v3.5]\nInstall=dword:1\n"
                + "[HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\NET Framework Setup\\NDP\\v4\\Full]\nRelease=dword:393297\n");
        String action = ACTIONS + "installuninstall.windows.DotNetFrameworkVersionCheckAction";
        StandInContext context = new StandInContext(true);
        // With these keys 4.6 passes and 4.6.1 fails. The result is also stored as a Boolean in
        // the variable named by outputVariableName, which the shared context keeps between runs.
        assertTrue(run(context, false, action, "netVersionToCheck=4.6", "outputVariableName=dotNet"));
        assertEquals(true, context.getVariable("dotNet"));
        assertFalse(run(context, false, action, "netVersionToCheck=4.6.1", "outputVariableName=dotNet"));
        assertEquals(false, context.getVariable("dotNet"));
        // 3.5 passes. 2.0 and 5.0 have no key in this file and fail.
        assertTrue(run(context, false, action, "netVersionToCheck=3.5", "outputVariableName=dotNet"));
        assertFalse(run(context, false, action, "netVersionToCheck=2.0", "outputVariableName=dotNet"));
        assertFalse(run(context, false, action, "netVersionToCheck=5.0", "outputVariableName=dotNet"));
        // Windows 10 reports .NET 4.6 as 393295
        Files.writeString(dir.resolve("registry.txt"), "[HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\NET Framework Setup\\NDP\\v4\\Full]\nRelease=dword:393295\n");
        // With only Release 393295 present, 4.6 passes.
        assertTrue(run(context, false, action, "netVersionToCheck=4.6", "outputVariableName=dotNet"));
    }

    /** An uninstall entry whose uninstaller records its arguments, then removes its entry and its prunsrv.exe. */
    static Path uninstallEntry(Path dir, Path registry, String key) throws IOException {
        // The folder name is the key with every non-word character made an underscore, for example
        // ...\Uninstall\Old Plugin ends in Uninstall_Old_Plugin. createFile throws if prunsrv.exe
        // is still there, so a key can be added again only after its uninstaller has run.
        Path installation = Files.createDirectories(dir.resolve(key.replaceAll("\\W", "_")));
        Files.createFile(installation.resolve("prunsrv.exe"));
        // The script appends its arguments to uninstalled.txt. It removes its own section header
        // and UninstallString lines from the registry file through a .new copy, then deletes the
        // prunsrv.exe beside it.
        Path uninstaller = script(installation.resolve("uninstall.sh"), "echo \"$@\" >> \"" + dir.resolve("uninstalled.txt") + "\"\n"
                + "grep -vxF -e '[" + key + "]' -e 'UninstallString=" + installation.resolve("uninstall.sh") + "' '" + registry + "' > '" + registry
                + ".new'; mv '" + registry + ".new' '" + registry + "'\nrm \"$(dirname \"$0\")/prunsrv.exe\"");
        // Appended, so several entries can share one registry file.
        Files.writeString(registry, "[" + key + "]\nUninstallString=" + uninstaller + "\n", java.nio.file.StandardOpenOption.CREATE,
                java.nio.file.StandardOpenOption.APPEND);
        return installation;
    }

    @Test
    void previousVersionIsUninstalledUnattended() throws Exception {
        Path registry = dir.resolve("registry.txt");
        String uninstall = "HKEY_LOCAL_MACHINE\\Software\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\";
        uninstallEntry(dir, registry, uninstall + "1234-5678");
        String action = ACTIONS + "install.RemovePreviousPluginVersionsAction";
        StandInContext context = new StandInContext(true);
        // sys.applicationId selects the entry keyed by the application id, alongside the one named
        // by applicationUninstallRegistryName.
        context.getCompilerVariables().put("sys.applicationId", "1234-5678");
        assertTrue(run(context, false, action, "applicationUninstallRegistryName=Old Plugin"));
        // The application id entry's uninstaller is called with -q.
        assertEquals(List.of("-q"), Files.readAllLines(dir.resolve("uninstalled.txt")));

        // two previous installations: both are removed in one run, the application id's first
        Path nsis = uninstallEntry(dir, registry, uninstall + "Old Plugin");
        // Re-adding 1234-5678 works because the first run deleted its prunsrv.exe and its registry
        // lines.
        uninstallEntry(dir, registry, uninstall + "1234-5678");
        assertTrue(run(context, false, action, "applicationUninstallRegistryName=Old Plugin", "useNsisUninstaller=true"));
        // The file accumulates: -q from the first run, then this run's -q and the named entry's
        // /S.
        assertEquals(List.of("-q", "-q", "/S"), Files.readAllLines(dir.resolve("uninstalled.txt")));
        // prunsrv.exe is gone, so the Old Plugin uninstaller really ran.
        assertFalse(Files.exists(nsis.resolve("prunsrv.exe")));

        Path missing = uninstallEntry(dir, registry, uninstall + "1234-5678");
        Files.delete(missing.resolve("prunsrv.exe"));
        // This entry's prunsrv.exe is deleted beforehand, and the run returns false.
        assertFalse(run(context, false, action, "applicationUninstallRegistryName=Old Plugin"));

        // an NSIS uninstaller that cannot be started fails the action instead of waiting for ever
        Path broken = Files.createDirectories(dir.resolve("broken"));
        Files.createFile(broken.resolve("prunsrv.exe"));
        // The registry is overwritten with this one entry, whose uninstall.exe was never created.
        Files.writeString(registry, "[" + uninstall + "Old Plugin]\nUninstallString=" + broken.resolve("uninstall.exe") + "\n");
        // The timeout turns a run that waits for ever into a failed test after 60 seconds.
        assertFalse(assertTimeoutPreemptively(Duration.ofSeconds(60),
                () -> run(context, false, action, "applicationUninstallRegistryName=Old Plugin", "useNsisUninstaller=true")));
    }
}
