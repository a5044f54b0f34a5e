/*
 * Blocks on the installer console until the user presses Enter, then reports true. evaluate
 * unpacks its four arguments by position (context, form component, form environment, console) and
 * boxes the boolean result.
 */
package com.install4j.script;

import com.install4j.api.context.InstallerContext;
import com.install4j.api.formcomponents.FormComponent;
import com.install4j.api.formcomponents.FormEnvironment;
import com.install4j.api.screens.Console;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_39 extends Script
{
  private static final long serialVersionUID = 1L;

  private boolean eval(InstallerContext context, FormComponent form, FormEnvironment environment, Console console)
    throws Exception
  {
    console.waitForEnter();

    return true;
  }

  protected Object evaluate(Object[] args)
    throws Exception
  {
    // The argument order is fixed. Fewer than four arguments, or other types, throw here before
    // eval runs.
    return PrimitiveWrapper.wrap(eval((InstallerContext)args[0], (FormComponent)args[1], (FormEnvironment)args[2], (Console)args[3]));
  }
}
