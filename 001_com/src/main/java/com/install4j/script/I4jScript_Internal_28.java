/*
 * Finds installed applications whose registered version matches a pattern set per application, and
 * publishes them as two installer variables for later steps. Each table entry pairs an application
 * id with a version regex and a list of executable paths relative to the installation directory.
 * For every match, "installations" maps the absolute installation directory to {version,
 * executables}, and "patchedVersions" gets a readable list of directories and versions. Scripts
 * 29, 34 and 35 read "installations", so this script must run before them.
 */
package com.install4j.script;

import com.install4j.api.ApplicationRegistry;
import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class I4jScript_Internal_28 extends Script {
   private static final long serialVersionUID = 1L;

   /**
    * Returns true in every case, including when nothing matches; an empty result shows up only as
    * an empty map and an empty text.
    */
   private boolean eval(InstallerContext context, InstallAction action) throws Exception {
      // application id -> { version pattern, executables relative to the installation directory }
      Map<String, Object[]> applications = new LinkedHashMap<>();
      // LinkedHashMap keeps insertion order, so applications are scanned, and listed in both
      // variables, in the order of these put calls. Entries mix '\\' and '/' separators; script 29
      // converts both to the local separator.
      applications.put("5181-8630-0967-1334", new Object[]{"4\\.2\\..*", new String[]{"FORUM Viewer.exe", ".bin\\FORUM Viewer.exe", "jre\\bin\\java.exe", "jre\\bin\\javaw.exe", "FORUM Viewer.app/Contents/MacOS/JavaApplicationStub", ".bin/FORUM Viewer.app/Contents/MacOS/JavaApplicationStub"}});
      applications.put("3322-7951-6081-9130", new Object[]{"4\\.2\\.(1|3|4|5)\\.\\d+.*", new String[]{"jre\\bin\\java.exe", "jre\\bin\\javaw.exe", "java\\bin\\java.exe", "java\\bin\\javaw.exe", "java\\jre\\bin\\java.exe", "java\\jre\\bin\\javaw.exe", "trayicon\\bin\\FORUM-Tray.exe", "trayicon\\bin\\FORUM-Tray-Config.exe"}});
      applications.put("Glaucoma Workplace", new Object[]{"3\\.5\\.(0|1).*", new String[]{"jre\\bin\\java.exe", "jre\\bin\\javaw.exe", "prunsrv\\prunsrv.exe"}});
      applications.put("Retina Workplace", new Object[]{"2\\.(5|6)\\.\\d+.*", new String[]{"jre\\bin\\java.exe", "jre\\bin\\javaw.exe", "prunsrv\\prunsrv.exe", "bin\\Czm.DiagnosticWorkplace.Server.Host.exe"}});
      applications.put("Advanced Data Export", new Object[]{"1\\.(0|1)\\.0.*", new String[]{"jre\\bin\\java.exe", "jre\\bin\\javaw.exe", "prunsrv\\prunsrv.exe"}});
      applications.put("Refractive Workplace", new Object[]{"1\\.0\\.0.*", new String[]{"jre\\bin\\java.exe", "jre\\bin\\javaw.exe", "prunsrv\\prunsrv.exe"}});
      applications.put("0245-0945-3842-6335", new Object[]{"1\\.3\\.1.*", new String[]{"jre\\bin\\java.exe", "jre\\bin\\javaw.exe", "CZM-Cataract-Suite-Plugin-Service.exe"}});
      applications.put("0245-0945-3842-6336", new Object[]{"1\\.(6|6\\.1|7|8).*", new String[]{"jre\\bin\\java.exe", "jre\\bin\\javaw.exe", "CZM-EQW-Service.exe"}});
      applications.put("4443-6614-1551-8349", new Object[]{"1\\.0\\.0.*", new String[]{"jre\\bin\\java.exe", "jre\\bin\\javaw.exe", "CZMLtWpService.exe"}});
      StringBuilder patchedVersions = new StringBuilder();
      Map<String, Object> installations = new LinkedHashMap<>();

      for(Map.Entry<String, Object[]> entry : applications.entrySet()) {
         String applicationId = entry.getKey();
         String versionPattern = (String)entry.getValue()[0];
         String[] executables = (String[])entry.getValue()[1];
         // Uses matches(), so the whole version string must fit the pattern: "4\\.2\\..*" accepts
         // "4.2.3" but rejects "4.20.1", because the text after "4.2" must be a dot.
         Pattern pattern = Pattern.compile(versionPattern);
         ApplicationRegistry.ApplicationInfo[] applicationInfos = ApplicationRegistry.getApplicationInfoById(applicationId);

         for(ApplicationRegistry.ApplicationInfo applicationInfo : applicationInfos) {
            if (pattern.matcher(applicationInfo.getVersion()).matches()) {
               // Each match adds one line, "<directory> (version <v>)", followed by a blank line.
               patchedVersions.append(applicationInfo.getInstallationDirectory().getAbsolutePath())
                  .append(" (version ")
                  .append(applicationInfo.getVersion())
                  .append(")\n\n");
               // Keyed by absolute directory: if two matching entries share a directory, the later
               // one replaces the earlier value, while patchedVersions still lists both.
               installations.put(
                  applicationInfo.getInstallationDirectory().getAbsolutePath(), new Object[]{applicationInfo.getVersion(), executables}
               );
            }
         }
      }

      context.setVariable("patchedVersions", patchedVersions.toString());
      context.setVariable("installations", installations);
      return true;
   }

   @Override
   protected Object evaluate(Object[] args) throws Exception {
      // The installer passes the context and the action as the first two arguments; the boolean
      // result is boxed by PrimitiveWrapper.
      return PrimitiveWrapper.wrap(this.eval((InstallerContext)args[0], (InstallAction)args[1]));
   }
}
