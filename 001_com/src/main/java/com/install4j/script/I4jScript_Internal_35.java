/*
 * Strips log4j's JndiLookup class from every jar under each installation in "installations". The
 * work runs through runElevated, and each installation's outcome is recorded in a report. Before
 * its jars are processed, each installation gets an "unpatched" marker file, which is renamed to
 * the "patched" name only if no jar failed. On macOS a jar is rebuilt without the class in a
 * temporary copy and swapped in by renames. On other systems the class is deleted inside the jar
 * through the zip file system. Each jar that held the class is reopened to check that the class is
 * gone. The report replaces "patchedVersions", and the result is false if any installation failed.
 */
package com.install4j.script;

import com.install4j.api.Util;
import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.RemoteCallable;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URI;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class I4jScript_Internal_35 extends Script {
   private static final long serialVersionUID = 1L;

   private boolean eval(InstallerContext context, InstallAction action) throws Exception {
      // The callable's boolean is autoboxed to a Serializable and cast back to Boolean here.
      return (Boolean)context.runElevated(new RemoteCallable() {
         @Override
         public Serializable execute() {
            Map<String, Object[]> installations = (Map)context.getVariable("installations");
            StringBuilder report = new StringBuilder();
            // Single-element arrays let the lambda below set flags, because captured locals must
            // be effectively final. failed covers the whole run; installationFailed is reset for
            // each installation.
            boolean[] failed = new boolean[]{false};

            for(Map.Entry<String, Object[]> entry : installations.entrySet()) {
               String installationDirectory = entry.getKey();
               String version = (String)entry.getValue()[0];
               File installation = new File(installationDirectory);
               Util.logInfo(null, installationDirectory + " (version: " + version + ")");
               // Installations after the first are separated in the report by a blank line.
               if (report.length() != 0) {
                  report.append("\n");
               }

               report.append(installationDirectory + " (version: " + version + ")\n");
               // Records the length after the heading so that the check after processing can tell
               // whether any jar line or error was added.
               int reportLength = report.length();
               boolean[] installationFailed = new boolean[]{false};

               try {
                  // marker file, renamed to the "patched" name once every jar of the installation is clean
                  File unpatchedMarker = new File(installation, "Vulnerability-CVE202144228-unpatched-DO-NOT-USE.txt");
                  // createNewFile leaves an existing marker untouched, so a marker left by an
                  // earlier failed run stays in place.
                  unpatchedMarker.createNewFile();
                  // Files.walk descends recursively. Only regular files whose names end in ".jar"
                  // pass the filter, so leftover ".tmp" and ".original" files are ignored.
                  Files.walk(Paths.get(installation.toURI())).filter(path -> Files.isRegularFile(path)).filter(path -> path.getFileName().toFile().getName().endsWith(".jar")).forEach(path -> {
                     try {
                        // A "jar:" URI over the file URI opens the jar as a zip file system. With
                        // "create" set to "false", a missing archive is not created.
                        URI uri = new URI("jar:" + path.toUri());
                        boolean containsJndiLookup = false;
                        Map<String, String> env = new HashMap<>();
                        env.put("create", "false");
                        // macOS branch: jars without the class are skipped by the early return,
                        // before any copy is made.
                        if (Util.isMacOS()) {
                           try (FileSystem fileSystem = FileSystems.newFileSystem(uri, env)) {
                              if (!Files.exists(fileSystem.getPath("org", "apache", "logging", "log4j", "core", "lookup", "JndiLookup.class"))) {
                                 return;
                              }

                              containsJndiLookup = true;
                           }

                           // rewrite the jar into a temp file without JndiLookup.class, then swap it in
                           Path tempJar = path.getParent().resolve(path.getFileName().toString() + ".tmp");
                           if (Files.exists(tempJar)) {
                              Files.delete(tempJar);
                           }

                           try (ZipFile zipFile = new ZipFile(path.toFile())) {
                              try (ZipOutputStream zipOutputStream = new ZipOutputStream(new FileOutputStream(tempJar.toFile()))) {
                                 Enumeration<? extends ZipEntry> enumeration = zipFile.entries();

                                 while(enumeration.hasMoreElements()) {
                                    ZipEntry zipEntry = enumeration.nextElement();
                                    // Every entry except the class is copied by name into the new
                                    // jar. Only the name is carried over, so entry metadata such
                                    // as timestamps is not kept.
                                    if (!zipEntry.getName().equals("org/apache/logging/log4j/core/lookup/JndiLookup.class")) {
                                       zipOutputStream.putNextEntry(new ZipEntry(zipEntry.getName()));
                                       InputStream inputStream = zipFile.getInputStream(zipEntry);

                                       byte[] buffer = new byte[1024];
                                       int length;
                                       while((length = inputStream.read(buffer)) > 0) {
                                          zipOutputStream.write(buffer, 0, length);
                                       }
                                    }

                                    zipOutputStream.closeEntry();
                                 }
                              }
                           }

                           Util.logInfo(null, "Temp file written:" + tempJar.toString());
                           // Swap order: the original is renamed to "<name>.original", the temp
                           // file takes the original name, and then the backup is deleted. If the
                           // second rename fails, the backup is renamed back so the jar keeps its
                           // name.
                           Path originalJar = path.getParent().resolve(path.getFileName().toString() + ".original");
                           if (!path.toFile().renameTo(originalJar.toFile())) {
                              Util.logError(null, "Could not rename original jar file " + path.toString() + " to " + originalJar.toString());
                              installationFailed[0] = true;
                           } else {
                              if (tempJar.toFile().renameTo(path.toFile())) {
                                 Files.delete(originalJar);
                                 Util.logInfo(null, "Temp file renamed to:" + path.toFile().toString());
                              } else {
                                 Util.logError(null, "Failed to rename temp file to " + path.toString());
                                 if (!originalJar.toFile().renameTo(path.toFile())) {
                                    Util.logError(null, "Could not rename copied original jar file " + originalJar.toString() + " back to " + path.toString());
                                 }

                                 installationFailed[0] = true;
                              }
                           }
                        } else {
                           // remove JndiLookup.class in place through the zip file system
                           try (FileSystem fileSystem = FileSystems.newFileSystem(uri, env)) {
                              Path jndiLookup = fileSystem.getPath("org", "apache", "logging", "log4j", "core", "lookup", "JndiLookup.class");
                              if (Files.exists(jndiLookup)) {
                                 containsJndiLookup = true;
                                 Files.deleteIfExists(jndiLookup);
                              }
                           }
                        }

                        // Verification reopens the jar. A jar without the class returns earlier or
                        // skips this block, so it adds no report line.
                        if (containsJndiLookup) {
                           try (FileSystem fileSystem = FileSystems.newFileSystem(uri, env)) {
                              if (!Files.exists(fileSystem.getPath("org", "apache", "logging", "log4j", "core", "lookup", "JndiLookup.class"))) {
                                 String message = path + " => success";
                                 Util.logInfo(null, message);
                                 report.append(message + "\n");
                                 return;
                              }

                              String message = path + " => could not be patched";
                              Util.logError(null, message);
                              report.append(message + "\n");
                              installationFailed[0] = true;
                           }
                        }
                     } catch (Exception e) {
                        String message = installationDirectory + " (version: " + version + ") => error: " + e.toString();
                        Util.logError(null, message);
                        Util.log(e);
                        report.append(message + "\n");
                        installationFailed[0] = true;
                     }
                  });
                  if (!installationFailed[0]) {
                     // The marker is renamed only when no jar failed, replacing the marker of an
                     // earlier run. Otherwise, or when the rename fails, the overall result becomes false.
                     Files.move(unpatchedMarker.toPath(), new File(installation, "Vulnerability-CVE202144228-patched.txt").toPath(), StandardCopyOption.REPLACE_EXISTING);
                  } else {
                     failed[0] = true;
                  }
               } catch (Exception e) {
                  report.append("Error: " + e.toString());
                  Util.log(e);
                  failed[0] = true;
               }

               // No jar line and no error were added, for example when no jar in the installation
               // contained the class, so the report notes that the vulnerability was not found.
               if (reportLength == report.length()) {
                  String message = " => success (the vulnerability CVE-2021-44228 is not found)";
                  Util.logInfo(null, message);
                  report.append(message + "\n");
               }
            }

            // Overwrites the list that script 28 stored under the same name with this report.
            context.setVariable("patchedVersions", report.toString());
            // Only an installation with no failed jar and no caught error leaves the result true.
            return !failed[0];
         }
      }, true);
   }

   @Override
   protected Object evaluate(Object[] args) throws Exception {
      return PrimitiveWrapper.wrap(this.eval((InstallerContext)args[0], (InstallAction)args[1]));
   }
}
