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

/**
 * Removes the log4j JndiLookup class from every jar in each collected installation. It writes a
 * per-installation report and a marker file with the outcome.
 */
public class I4jScript_Internal_35 extends Script {
   private static final long serialVersionUID = 1L;

   private boolean eval(InstallerContext context, InstallAction action) throws Exception {
      // The whole scan runs through runElevated. The Boolean returned by execute() is the result
      // of this script.
      return (Boolean)context.runElevated(new RemoteCallable() {
         @Override
         public Serializable execute() {
            Map<String, Object[]> map = (Map)context.getVariable("installations");
            StringBuilder stringBuilder = new StringBuilder();
            // One-element arrays so the lambdas below can set the flags.
            boolean[] failed = new boolean[]{false};

            for(Map.Entry<String, Object[]> entry : map.entrySet()) {
               String string = (String)entry.getKey();
               String string2 = (String)((Object[])entry.getValue())[0];
               File file = new File(string);
               Util.logInfo(null, string + " (version: " + string2 + ")");
               // A blank line separates installations in the report.
               if (stringBuilder.length() != 0) {
                  stringBuilder.append("\n");
               }

               stringBuilder.append(string + " (version: " + string2 + ")\n");
               // Report length after this installation's header. If it is unchanged at the end, no
               // jar reported anything.
               int i = stringBuilder.length();
               boolean[] installationFailed = new boolean[]{false};

               try {
                  // marker file, renamed to the "patched" name once every jar of the installation is clean
                  File file2 = new File(file, "Vulnerability-CVE202144228-unpatched-DO-NOT-USE.txt");
                  // The marker keeps its "unpatched" name unless every jar in the installation is
                  // handled without a failure.
                  file2.createNewFile();
                  // Walks the entire installation tree and checks each regular file ending in
                  // ".jar".
                  Files.walk(Paths.get(file.toURI())).filter(path -> Files.isRegularFile(path)).filter(path -> path.getFileName().toFile().getName().endsWith(".jar")).forEach(path -> {
                     try {
                        // The "jar:" URI opens the archive as a zip file system. "create"="false"
                        // makes a missing archive an error instead of creating an empty one.
                        URI uri = new URI("jar:" + path.toUri());
                        boolean bl = false;
                        Map<String, String> env = new HashMap<>();
                        env.put("create", "false");
                        // On macOS the jar is rebuilt into a copy. Elsewhere the class is deleted
                        // in place.
                        if (Util.isMacOS()) {
                           try (FileSystem fileSystem = FileSystems.newFileSystem(uri, env)) {
                              // Jars without the class are skipped and add no report line.
                              if (!Files.exists(fileSystem.getPath("org", "apache", "logging", "log4j", "core", "lookup", "JndiLookup.class"))) {
                                 return;
                              }

                              bl = true;
                           }

                           // rewrite the jar into a temp file without JndiLookup.class, then swap it in
                           Path path2 = path.getParent().resolve(path.getFileName().toString() + ".tmp");
                           // A leftover ".tmp" from an earlier run is removed so the copy starts
                           // empty.
                           if (Files.exists(path2)) {
                              Files.delete(path2);
                           }

                           try (ZipFile zipFile = new ZipFile(path.toFile())) {
                              try (ZipOutputStream zipOutputStream = new ZipOutputStream(new FileOutputStream(path2.toFile()))) {
                                 Enumeration<? extends ZipEntry> enumeration = zipFile.entries();

                                 while(enumeration.hasMoreElements()) {
                                    ZipEntry zipEntry = (ZipEntry)enumeration.nextElement();
                                    if (!zipEntry.getName().equals("org/apache/logging/log4j/core/lookup/JndiLookup.class")) {
                                       // Only the name is carried over, so entries are
                                       // recompressed with default settings and new timestamps.
                                       ZipEntry zipEntry2 = new ZipEntry(zipEntry.getName());
                                       zipOutputStream.putNextEntry(zipEntry2);
                                       InputStream inputStream = zipFile.getInputStream(zipEntry);

                                       int j;
                                       byte[] bs;
                                       for(bs = new byte[1024]; (j = inputStream.read(bs)) > 0; zipOutputStream.write(bs, 0, j)) {
                                       }
                                    }

                                    // Also reached for the skipped class. With no entry open,
                                    // closeEntry does nothing.
                                    zipOutputStream.closeEntry();
                                 }
                              }
                           }

                           Util.logInfo(null, "Temp file written:" + path2.toString());
                           // Swap order: original to ".original", temp to the original name, then
                           // delete ".original". If the second rename fails, the original is moved
                           // back.
                           Path path3 = path.getParent().resolve(path.getFileName().toString() + ".original");
                           if (!path.toFile().renameTo(path3.toFile())) {
                              Util.logError(null, "Could not rename original jar file " + path.toString() + " to " + path3.toString());
                              installationFailed[0] = true;
                           } else {
                              if (path2.toFile().renameTo(path.toFile())) {
                                 Files.delete(path3);
                                 Util.logInfo(null, "Temp file renamed to:" + path.toFile().toString());
                              } else {
                                 Util.logError(null, "Failed to rename temp file to " + path.toString());
                                 // If the restore also fails, the jar exists only under its
                                 // ".original" name.
                                 if (!path3.toFile().renameTo(path.toFile())) {
                                    Util.logError(null, "Could not rename copied original jar file " + path3.toString() + " back to " + path.toString());
                                 }

                                 installationFailed[0] = true;
                              }
                           }
                        } else {
                           // remove JndiLookup.class in place through the zip file system
                           try (FileSystem fileSystem2 = FileSystems.newFileSystem(uri, env)) {
                              Path path4 = fileSystem2.getPath("org", "apache", "logging", "log4j", "core", "lookup", "JndiLookup.class");
                              if (Files.exists(path4)) {
                                 bl = true;
                                 Files.deleteIfExists(path4);
                              }
                           }
                        }

                        // Re-opens the jar to confirm the class is really gone before reporting
                        // success.
                        if (bl) {
                           try (FileSystem fileSystem3 = FileSystems.newFileSystem(uri, env)) {
                              if (!Files.exists(fileSystem3.getPath("org", "apache", "logging", "log4j", "core", "lookup", "JndiLookup.class"))) {
                                 String message = path + " => success";
                                 Util.logInfo(null, message);
                                 stringBuilder.append(message + "\n");
                                 return;
                              }

                              String message = path + " => could not be patched";
                              Util.logError(null, message);
                              stringBuilder.append(message + "\n");
                              installationFailed[0] = true;
                           }
                        }
                     } catch (Exception e) {
                        // The message names the installation, not the jar. The walk continues with
                        // the next jar.
                        String message = string + " (version: " + string2 + ") => error: " + e.toString();
                        Util.logError(null, message);
                        Util.log(e);
                        stringBuilder.append(message + "\n");
                        installationFailed[0] = true;
                     }
                  });
                  if (!installationFailed[0]) {
                     // The marker is renamed only when no jar failed, replacing the marker of an
                     // earlier run. Otherwise, or when the rename fails, the overall result becomes false.
                     Files.move(file2.toPath(), new File(file, "Vulnerability-CVE202144228-patched.txt").toPath(), StandardCopyOption.REPLACE_EXISTING);
                  } else {
                     failed[0] = true;
                  }
               } catch (Exception e) {
                  // An error here stops the scan of this installation only. The loop goes on with
                  // the next one.
                  stringBuilder.append("Error: " + e.toString());
                  Util.log(e);
                  failed[0] = true;
               }

               // Nothing was appended, so no jar in this installation contained the class.
               if (i == stringBuilder.length()) {
                  String string3 = " => success (the vulnerability CVE-2021-44228 is not found)";
                  Util.logInfo(null, string3);
                  stringBuilder.append(string3 + "\n");
               }
            }

            // Replaces the list written by I4jScript_Internal_28 with the per-jar results.
            context.setVariable("patchedVersions", stringBuilder.toString());
            // False if any installation had a failure.
            return !failed[0];
         }
      }, true);
   }

   @Override
   protected Object evaluate(Object[] args) throws Exception {
      return PrimitiveWrapper.wrap(this.eval((InstallerContext)args[0], (InstallAction)args[1]));
   }
}
