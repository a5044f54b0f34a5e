/* Stand-in of the install4j API: only the members that this project calls, written from those callers. */
package com.install4j.api;

import com.install4j.standin.StandInContext;

import java.awt.GraphicsEnvironment;
import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

import javax.swing.JOptionPane;

/**
 * Logging to the installer log (stderr), message and option dialogs (JOptionPane; on a machine
 * without a display the text goes to the log and an option is read from the console), and the
 * platform answers. The platform comes from the real OS unless the system property
 * install4j.platform names a Windows version to answer as: windows-xp, windows-vista, windows-7,
 * windows-8, windows-2008, windows-2012 or windows-10, with "-64" appended for 64-bit Windows.
 */
public class Util {

    private static final String OS_NAME = System.getProperty("os.name").toLowerCase(Locale.ROOT);

    private static String platform() {
        return System.getProperty("install4j.platform", "");
    }

    public static void logInfo(Object source, String message) {
        System.err.println("[INFO] " + sourceName(source) + message);
    }

    public static void logError(Object source, String message) {
        System.err.println("[ERROR] " + sourceName(source) + message);
    }

    public static void log(Throwable throwable) {
        throwable.printStackTrace();
    }

    public static void showMessage(String message) {
        showMessage(message, JOptionPane.INFORMATION_MESSAGE);
    }

    public static void showErrorMessage(String message) {
        showMessage(message, JOptionPane.ERROR_MESSAGE);
    }

    public static void showMessage(String message, int messageType) {
        if (GraphicsEnvironment.isHeadless()) {
            logInfo(null, message);
        } else {
            JOptionPane.showMessageDialog(null, message, "Installer", messageType);
        }
    }

    /** Returns the index of the chosen option, or -1 when the dialog is closed. */
    public static int showOptionDialog(String message, String[] options, int messageType) {
        if (!GraphicsEnvironment.isHeadless()) {
            return JOptionPane.showOptionDialog(null, message, "Installer", JOptionPane.DEFAULT_OPTION, messageType, null, options,
                    options[0]);
        }
        System.out.println(message + " " + Arrays.toString(options));
        try {
            String answer = StandInContext.console().readLine();
            return answer == null ? -1 : Arrays.asList(options).indexOf(answer.trim());
        } catch (IOException e) {
            return -1;
        }
    }

    private static boolean isWindows() {
        return platform().startsWith("windows") || (platform().isEmpty() && OS_NAME.startsWith("windows"));
    }

    public static boolean isMacOS() {
        return platform().equals("macos") || (platform().isEmpty() && OS_NAME.startsWith("mac"));
    }

    public static boolean isMacosInstaller() {
        return isMacOS();
    }

    public static boolean isUnixInstaller() {
        return !isWindows() && !isMacOS();
    }

    public static boolean is64BitWindows() {
        return isWindows() && (platform().isEmpty() ? System.getProperty("os.arch").contains("64") : platform().endsWith("-64"));
    }

    public static boolean isWindowsXP() {
        return isWindowsVersion("xp");
    }

    public static boolean isWindowsVista() {
        return isWindowsVersion("vista");
    }

    public static boolean isWindows7() {
        return isWindowsVersion("7");
    }

    public static boolean isWindows8() {
        return isWindowsVersion("8");
    }

    public static boolean isWindows2008() {
        return isWindowsVersion("2008");
    }

    public static boolean isWindows2012() {
        return isWindowsVersion("2012");
    }

    private static boolean isWindowsVersion(String version) {
        if (platform().isEmpty()) {
            return OS_NAME.equals("windows " + version) || OS_NAME.startsWith("windows server " + version);
        }
        return platform().replace("-64", "").equals("windows-" + version);
    }

    private static String sourceName(Object source) {
        return source == null ? "" : source.getClass().getSimpleName() + ": ";
    }
}
