/*
 * Lowers the log4j root level to error in installations that ship a particular image-conversion
 * jar. Four explicit loggers keep the old level for their packages. Each installation from the
 * "installations" variable is checked for a matching jar. If one is found, config/forum-log4j.xml
 * is copied line by line into a ".patched" file, with the Root line rewritten, and that file then
 * replaces the original. A marker comment written into the new Root line stops a second run from
 * patching the file again.
 */
package com.install4j.script;

import com.install4j.api.Util;
import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Map;

public class I4jScript_Internal_34 extends Script {
   private static final long serialVersionUID = 1L;

   private boolean eval(InstallerContext context, InstallAction action) throws Exception {
      Map<String, Object[]> installations = (Map)context.getVariable("installations");

      for(String installationDirectory : installations.keySet()) {
         File installation = new File(installationDirectory);
         // Installations without this conversion directory are skipped entirely.
         File conversionDirectory = new File(installation, "server" + File.separator + "forumnucleus" + File.separator + "DicomImageConversion");
         if (conversionDirectory.exists()) {
            boolean hasConversionJar = false;
            for(File conversionFile : conversionDirectory.listFiles()) {
               // Any file in the directory whose name starts with the given prefix and ends in
               // ".jar" counts; one match is enough.
               if (conversionFile.getName().startsWith("ForumDicomImageConversion") && conversionFile.getName().endsWith(".jar")) {
                  hasConversionJar = true;
               }
            }

            if (hasConversionJar) {
               // The config directory sits under the installation directory itself, not under the
               // conversion directory.
               File configDirectory = new File(installationDirectory, "config");
               File logConfig = new File(configDirectory, "forum-log4j.xml");
               File patchedLogConfig = new File(configDirectory, "forum-log4j.xml.patched");

               // copy the log config, adding explicit loggers and forcing the root level to error
               try (
                  FileReader fileReader = new FileReader(logConfig);
                  BufferedReader bufferedReader = new BufferedReader(fileReader);
                  FileWriter fileWriter = new FileWriter(patchedLogConfig)
               ) {
                  String line;

                  while((line = bufferedReader.readLine()) != null) {
                     // Only a Root line that does not yet carry the marker text is rewritten; once
                     // patched, it is copied through unchanged, so the loggers are not inserted
                     // twice.
                     if (line.trim().startsWith("<Root level=\"") && !line.contains("CAREFUL HERE!")) {
                        // The value between the first two '"' on the line: for `<Root
                        // level="info">`, i points after the first quote and rootLevel is "info".
                        int i = line.indexOf('"') + 1;
                        int j = line.indexOf('"', i);
                        String rootLevel = line.substring(i, j);
                        // Inserts loggers for "org", "com", "de" and "waffle" at the old root
                        // level, each with additivity false and both appender refs. Those packages
                        // keep logging at their previous level, and their events are not passed on
                        // to the root logger.
                        fileWriter.write(
                           "        <Logger name=\"org\" level=\""
                              + rootLevel
                              + "\" additivity=\"false\">\n            <AppenderRef ref=\"ForumFileAppender\"/>\n            <AppenderRef ref=\"ErrorLogAppender\"/>\n        </Logger>\n"
                              + "\n        <Logger name=\"com\" level=\""
                              + rootLevel
                              + "\" additivity=\"false\">\n            <AppenderRef ref=\"ForumFileAppender\"/>\n            <AppenderRef ref=\"ErrorLogAppender\"/>\n        </Logger>\n"
                              + "\n        <Logger name=\"de\" level=\""
                              + rootLevel
                              + "\" additivity=\"false\">\n            <AppenderRef ref=\"ForumFileAppender\"/>\n            <AppenderRef ref=\"ErrorLogAppender\"/>\n        </Logger>\n"
                              + "\n        <Logger name=\"waffle\" level=\""
                              + rootLevel
                              + "\" additivity=\"false\">\n            <AppenderRef ref=\"ForumFileAppender\"/>\n            <AppenderRef ref=\"ErrorLogAppender\"/>\n        </Logger>\n"
                              + "\n"
                        );
                        // Keeps the line up to and including the first quote and replaces the rest
                        // with error"> plus the marker comment. For example, `    <Root
                        // level="info">` becomes `    <Root level="error">`. Any text after the
                        // tag's '>' on the same line is dropped.
                        fileWriter.write(
                           line.substring(0, i)
                              + "error\"> <!-- CAREFUL HERE! Root level MUST be set to ERROR if version < 4.2.6 and CVE-2021-44228 patch applied, otherwise external image conversion will fail -->"
                        );
                     } else {
                        fileWriter.write(line);
                     }

                     // readLine strips line endings, so each line is ended with "\n"; CRLF files
                     // are written back with LF endings.
                     fileWriter.write("\n");
                  }
               }

               // The original is deleted before the rename so the target name is free. If the
               // rename fails, only an error is logged and the script still returns true.
               logConfig.delete();
               if (!patchedLogConfig.renameTo(logConfig)) {
                  Util.logError(null, "cannot patch " + logConfig.getAbsolutePath());
               }
            }
         }
      }

      return true;
   }

   @Override
   protected Object evaluate(Object[] args) throws Exception {
      return PrimitiveWrapper.wrap(this.eval((InstallerContext)args[0], (InstallAction)args[1]));
   }
}
