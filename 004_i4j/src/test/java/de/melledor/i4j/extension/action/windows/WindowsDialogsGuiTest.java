/*
 * Runs the Windows actions that open dialogs, while a background thread answers those dialogs the
 * way a user would. Setup points the install4j.platform and install4j.registry system properties
 * at a Windows platform and at a registry file in the temp directory, and starts the answerer.
 * Teardown interrupts the answerer and clears both properties. Each test sets the button text and
 * folder before it calls run, so every visible dialog is answered from those fields. The test then
 * checks the files and registry file the action left behind.
 */
package de.melledor.i4j.extension.action.windows;

import static de.melledor.i4j.extension.action.windows.WindowsActionsTest.ACTIONS;
import static de.melledor.i4j.extension.action.windows.WindowsActionsTest.run;
import static de.melledor.i4j.extension.action.windows.WindowsActionsTest.uninstallEntry;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.install4j.standin.StandInContext;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Windows actions that ask the user, with the dialogs answered as a user would (needs a display). */
class WindowsDialogsGuiTest {

    @TempDir
    Path dir;

    /**
     * Written by the test thread and read on the event dispatch thread, so it is volatile and each
     * answer sees the latest value. The match is exact text, so a value such as "none" matches no
     * button and nothing is clicked.
     */
    private volatile String button;

    /**
     * The folder chosen in any file chooser; null until a test sets it.
     */
    private volatile File folder;

    private Thread answerer;

    /** Presses the button named by the test in each question, and chooses the test's folder in each file chooser. */
    @BeforeEach
    void answerDialogs() {
        System.setProperty("install4j.platform", "windows-7-64");
        System.setProperty("install4j.registry", dir.resolve("registry.txt").toString());
        // Polls every 200 ms and queues an answer on the event dispatch thread for each showing
        // JDialog, because Swing components must be touched there. A dialog that is still showing
        // at the next poll is queued again.
        answerer = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                for (Window window : Window.getWindows()) {
                    if (window instanceof JDialog && window.isShowing()) {
                        SwingUtilities.invokeLater(() -> answer(window));
                    }
                }
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    // An interrupt during the sleep clears the flag, so the loop test alone would
                    // miss it; returning here ends the thread.
                    return;
                }
            }
        });
        // A daemon thread cannot keep the JVM alive if teardown is never reached.
        answerer.setDaemon(true);
        answerer.start();
    }

    @AfterEach
    void stop() {
        // Clearing the properties keeps later tests in the same JVM from running with the Windows
        // platform and this test's registry file.
        answerer.interrupt();
        System.clearProperty("install4j.platform");
        System.clearProperty("install4j.registry");
    }

    /**
     * A file chooser is checked first and is answered by selecting and approving the folder,
     * without looking into its children. Otherwise a button whose text equals the field is
     * clicked, and any other showing container is searched recursively.
     */
    private void answer(Component component) {
        if (component instanceof JFileChooser) {
            ((JFileChooser) component).setSelectedFile(folder);
            ((JFileChooser) component).approveSelection();
        } else if (component instanceof AbstractButton && ((AbstractButton) component).getText().equals(button)) {
            ((AbstractButton) component).doClick();
        } else if (component instanceof Container && component.isShowing()) {
            for (Component child : ((Container) component).getComponents()) {
                answer(child);
            }
        }
    }

    @Test
    void pluginIsCopiedIntoAndDeletedFromTheChosenForum() throws Exception {
        Path plugin = Files.writeString(dir.resolve("viewer-plugin-1.0.jar"), "jar");
        Path forum = Files.createDirectories(dir.resolve("FORUM/plugins"));
        Files.writeString(forum.resolve("viewer-plugin-0.9.jar"), "old");
        Files.writeString(forum.resolve("other-plugin.jar"), "other");
        Files.writeString(forum.resolve("webviewer-plugin.jar"), "other");
        // The chooser is given the FORUM root, the parent of plugins, and the copy lands in its
        // plugins subfolder, as the later read shows.
        folder = forum.getParent().toFile();
        String action = ACTIONS + "installuninstall.forum.CopyOrDeletePluginInForumAction";

        // Answering No makes run return false and leaves no copy behind.
        button = "No";
        assertFalse(run(new StandInContext(false), false, action, "sourceFile=" + plugin));
        assertFalse(Files.exists(forum.resolve("viewer-plugin-1.0.jar")));

        button = "Yes";
        assertTrue(run(new StandInContext(false), false, action, "sourceFile=" + plugin));
        assertEquals("jar", Files.readString(forum.resolve("viewer-plugin-1.0.jar")));

        // the skip variable skips the question; uninstall deletes every file that starts with the name's first part
        button = "none";
        StandInContext context = new StandInContext(false);
        context.setVariable("skip", "true");
        assertTrue(run(context, true, action, "sourceFile=" + plugin, "skipUserConfirmationVariableName=skip"));
        try (var files = Files.list(forum)) {
            // The name's first part is "viewer", so viewer-plugin-0.9.jar and
            // viewer-plugin-1.0.jar are removed, and webviewer-plugin.jar stays because it does
            // not start with "viewer".
            assertEquals(List.of("other-plugin.jar", "webviewer-plugin.jar"),
                    files.map(f -> f.getFileName().toString()).sorted().collect(java.util.stream.Collectors.toList()));
        }
    }

    @Test
    void previousVersionsAreUninstalledAfterTheQuestion() throws Exception {
        Path registry = dir.resolve("registry.txt");
        String uninstall = "HKEY_LOCAL_MACHINE\\Software\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\";
        // One entry is keyed by the application id and one by the display name that the action is
        // given below.
        uninstallEntry(dir, registry, uninstall + "1234-5678");
        uninstallEntry(dir, registry, uninstall + "Old Plugin");
        String action = ACTIONS + "install.RemovePreviousPluginVersionsAction";
        StandInContext context = new StandInContext(false);
        // The id equals the first entry's key, so the action also finds the installer's own entry.
        context.getCompilerVariables().put("sys.applicationId", "1234-5678");

        // After No the action returns false and no uninstaller has run, so uninstalled.txt does
        // not exist.
        button = "No";
        assertFalse(run(context, false, action, "applicationUninstallRegistryName=Old Plugin"));
        assertFalse(Files.exists(dir.resolve("uninstalled.txt")));

        button = "Yes";
        assertTrue(run(context, false, action, "applicationUninstallRegistryName=Old Plugin"));
        // both entries, one after the other, run without arguments
        assertEquals(List.of("", ""), Files.readAllLines(dir.resolve("uninstalled.txt")));
        // Both entries are gone, so the registry file is left empty.
        assertEquals("", Files.readString(registry).trim());
    }
}
