/*
 * Condition that holds only when the installer runs with a user interface, that is, not
 * unattended. It is the exact inverse of script 31.
 */
package com.install4j.script;

import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_30 extends Script {
   private static final long serialVersionUID = 1L;

   private boolean eval(InstallerContext context, InstallAction action) throws Exception {
      // Negates isUnattended(), so both interactive GUI and console runs yield true.
      return !context.isUnattended();
   }

   @Override
   protected Object evaluate(Object[] args) throws Exception {
      return PrimitiveWrapper.wrap(this.eval((InstallerContext)args[0], (InstallAction)args[1]));
   }
}
