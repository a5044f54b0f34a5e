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

   /**
    * Rewrites config/forum-log4j.xml, but only in installations that have the image conversion
    * directory with a matching jar.
    */
   private boolean eval(InstallerContext context, InstallAction action) throws Exception {
      Map<String, Object[]> map = (Map)context.getVariable("installations");

      for(String string : map.keySet()) {
         File file = new File(string);
         // Installations without this subdirectory are left untouched.
         File file2 = new File(file, "server" + File.separator + "forumnucleus" + File.separator + "DicomImageConversion");
         if (file2.exists()) {
            boolean bl = false;
            for(File file3 : file2.listFiles()) {
               // One matching jar is enough. The loop still visits every file.
               if (file3.getName().startsWith("ForumDicomImageConversion") && file3.getName().endsWith(".jar")) {
                  bl = true;
               }
            }

            if (bl) {
               File file4 = new File(string, "config");
               File file5 = new File(file4, "forum-log4j.xml");
               File file6 = new File(file4, "forum-log4j.xml.patched");

               // copy the log config, adding explicit loggers and forcing the root level to error
               try (
                  FileReader fileReader = new FileReader(file5);
                  BufferedReader bufferedReader = new BufferedReader(fileReader);
                  FileWriter fileWriter = new FileWriter(file6)
               ) {
                  String string2 = null;

                  while((string2 = bufferedReader.readLine()) != null) {
                     // The written Root line carries the "CAREFUL HERE!" marker. On a second run
                     // that line is copied as-is, so the Logger blocks are not added twice.
                     if (string2.trim().startsWith("<Root level=\"") && !string2.contains("CAREFUL HERE!")) {
                        // The value between the first two '"' on the line: for `<Root
                        // level="info">`, i points after the first quote and string3 is "info".
                        int i = string2.indexOf(34) + 1;
                        int j = string2.indexOf(34, i);
                        String string3 = string2.substring(i, j);
                        // The four Logger blocks keep the old root level for "org", "com", "de"
                        // and "waffle". With additivity off they do not log through root as well.
                        fileWriter.write(
                           "        <Logger name=\"org\" level=\""
                              + string3
                              + "\" additivity=\"false\">\n            <AppenderRef ref=\"ForumFileAppender\"/>\n            <AppenderRef ref=\"ErrorLogAppender\"/>\n        </Logger>\n"
                              + "\n        <Logger name=\"com\" level=\""
                              + string3
                              + "\" additivity=\"false\">\n            <AppenderRef ref=\"ForumFileAppender\"/>\n            <AppenderRef ref=\"ErrorLogAppender\"/>\n        </Logger>\n"
                              + "\n        <Logger name=\"de\" level=\""
                              + string3
                              + "\" additivity=\"false\">\n            <AppenderRef ref=\"ForumFileAppender\"/>\n            <AppenderRef ref=\"ErrorLogAppender\"/>\n        </Logger>\n"
                              + "\n        <Logger name=\"waffle\" level=\""
                              + string3
                              + "\" additivity=\"false\">\n            <AppenderRef ref=\"ForumFileAppender\"/>\n            <AppenderRef ref=\"ErrorLogAppender\"/>\n        </Logger>\n"
                              + "\n"
                        );
                        // Keeps the text up to the opening quote and writes error as the level.
                        // Everything after the first attribute value is replaced by `">` plus the
                        // marker comment.
                        fileWriter.write(
                           string2.substring(0, i)
                              + "error\"> <!-- CAREFUL HERE! Root level MUST be set to ERROR if version < 4.2.6 and CVE-2021-44228 patch applied, otherwise external image conversion will fail -->"
                        );
                     } else {
                        fileWriter.write(string2);
                     }

                     // readLine drops line terminators, so each line is written back with "\n".
                     // CRLF input comes out as LF.
                     fileWriter.write("\n");
                  }
               }

               // The original is deleted before the rename because renameTo can fail when the
               // target exists. If the rename still fails, the new content stays in the ".patched"
               // file.
               file5.delete();
               if (!file6.renameTo(file5)) {
                  Util.logError(null, "cannot patch " + file5.getAbsolutePath());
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
