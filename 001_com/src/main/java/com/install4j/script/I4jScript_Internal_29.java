/*
 * Expands the "installations" variable set by script 28 into one File per listed executable in
 * each installation, stored as "runningProcessesFiles". The variable must already be set, and each
 * value's second element must be the executables array.
 */
package com.install4j.script;

import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class I4jScript_Internal_29 extends Script {
   private static final long serialVersionUID = 1L;

   private boolean eval(InstallerContext context, InstallAction action) throws Exception {
      Map<String, Object[]> installations = (Map)context.getVariable("installations");
      List<File> runningProcessesFiles = new ArrayList<>();

      for(String installationDirectory : installations.keySet()) {
         String[] executables = (String[])installations.get(installationDirectory)[1];

         for(String executable : executables) {
            // Joins the relative path to the directory, then turns both '\\' and '/' into the
            // local separator. On macOS, "dir" plus "jre\\bin\\java.exe" becomes
            // "dir/jre/bin/java.exe". Entries meant for the other platform are still added as
            // files.
            executable = installationDirectory + File.separator + executable;
            executable = executable.replace('\\', File.separatorChar);
            executable = executable.replace('/', File.separatorChar);
            runningProcessesFiles.add(new File(executable));
         }
      }

      context.setVariable("runningProcessesFiles", runningProcessesFiles);
      return true;
   }

   @Override
   protected Object evaluate(Object[] args) throws Exception {
      return PrimitiveWrapper.wrap(this.eval((InstallerContext)args[0], (InstallAction)args[1]));
   }
}
