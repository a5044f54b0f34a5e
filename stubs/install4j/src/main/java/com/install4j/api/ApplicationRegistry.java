/* Stand-in of the install4j API: only the members that this project calls, written from those callers. */
package com.install4j.api;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * The applications installed on this machine. Read from the plain file that the system property
 * install4j.applications names: one application a line, "id;version;installation folder".
 */
public class ApplicationRegistry {

    public static class ApplicationInfo {
        private final String version;
        private final File installationDirectory;

        ApplicationInfo(String version, File installationDirectory) {
            this.version = version;
            this.installationDirectory = installationDirectory;
        }

        public String getVersion() {
            return version;
        }

        public File getInstallationDirectory() {
            return installationDirectory;
        }
    }

    public static ApplicationInfo[] getApplicationInfoById(String id) {
        List<ApplicationInfo> result = new ArrayList<>();
        String file = System.getProperty("install4j.applications");
        if (file != null) {
            try {
                for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
                    String[] fields = line.split(";", 3);
                    if (fields.length == 3 && fields[0].equals(id)) {
                        result.add(new ApplicationInfo(fields[1], new File(fields[2])));
                    }
                }
            } catch (IOException e) {
                Util.log(e);
            }
        }
        return result.toArray(new ApplicationInfo[0]);
    }
}
