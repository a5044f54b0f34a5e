/*
 * Console-mode form script that pauses until the user presses Enter and then returns true so the
 * installer continues.
 */
package com.install4j.script;

import com.install4j.api.context.InstallerContext;
import com.install4j.api.formcomponents.FormComponent;
import com.install4j.api.formcomponents.FormEnvironment;
import com.install4j.api.screens.Console;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_33 extends Script {
   private static final long serialVersionUID = 1L;

   private boolean eval(InstallerContext context, FormComponent component, FormEnvironment env, Console console) throws Exception {
      // Blocks the calling thread until Enter is read from the console.
      console.waitForEnter();
      return true;
   }

   @Override
   protected Object evaluate(Object[] args) throws Exception {
      // Form scripts receive four arguments in this order: context, component, form environment
      // and console.
      return PrimitiveWrapper.wrap(this.eval((InstallerContext)args[0], (FormComponent)args[1], (FormEnvironment)args[2], (Console)args[3]));
   }
}
