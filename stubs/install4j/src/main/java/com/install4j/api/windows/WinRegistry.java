/* Stand-in of the install4j API: only the members that this project calls, written from those callers. */
package com.install4j.api.windows;

import com.install4j.api.Util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The Windows registry, read from the plain file that the system property install4j.registry
 * names: a line "[ROOT\key\path]" opens a key, the lines below it are "name=value" (a string) or
 * "name=dword:NUMBER" (read as an Integer). The 32-bit view of 64-bit Windows reads keys under
 * SOFTWARE\WOW6432Node. Only reading is offered.
 */
public class WinRegistry {

    public static Object getValue(RegistryRoot root, String keyName, String valueName) {
        return getValue(root, keyName, valueName, RegistryView.DEFAULT);
    }

    public static Object getValue(RegistryRoot root, String keyName, String valueName, RegistryView view) {
        if (view == RegistryView.BIT32 && Util.is64BitWindows() && keyName.toUpperCase().startsWith("SOFTWARE\\")) {
            keyName = "SOFTWARE\\WOW6432Node\\" + keyName.substring("SOFTWARE\\".length());
        }
        String value = null;
        for (Map.Entry<String, Map<String, String>> key : read().entrySet()) {
            if (key.getKey().equalsIgnoreCase(root + "\\" + keyName)) {
                value = key.getValue().get(valueName.toLowerCase());
            }
        }
        if (value != null && value.startsWith("dword:")) {
            return Integer.valueOf(value.substring("dword:".length()));
        }
        return value;
    }

    public static String[] getSubKeyNames(RegistryRoot root, String keyName) {
        String prefix = (root + "\\" + keyName + "\\").toLowerCase();
        Set<String> names = new LinkedHashSet<>();
        for (String key : read().keySet()) {
            if (key.toLowerCase().startsWith(prefix)) {
                names.add(key.substring(prefix.length()).split("\\\\")[0]);
            }
        }
        return names.toArray(new String[0]);
    }

    /** The keys with their original names, each with its values by lower-case name. */
    private static Map<String, Map<String, String>> read() {
        Map<String, Map<String, String>> keys = new LinkedHashMap<>();
        String file = System.getProperty("install4j.registry");
        if (file == null || !Files.exists(Paths.get(file))) {
            return keys;
        }
        try {
            Map<String, String> current = null;
            for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
                if (line.startsWith("[") && line.endsWith("]")) {
                    current = keys.computeIfAbsent(line.substring(1, line.length() - 1), k -> new LinkedHashMap<>());
                } else if (current != null && line.contains("=")) {
                    current.put(line.substring(0, line.indexOf('=')).toLowerCase(), line.substring(line.indexOf('=') + 1));
                }
            }
        } catch (IOException e) {
            Util.log(e);
        }
        return keys;
    }
}
