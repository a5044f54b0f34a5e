/* Stand-in of the install4j API: only the members that this project calls, written from those callers. */
package com.install4j.api.context;

/** What an installer or uninstaller offers its beans: installer variables and its state. */
public interface Context {
    Object getVariable(String name);

    void setVariable(String name, Object value);

    boolean getBooleanVariable(String name);

    Object getCompilerVariable(String name);

    String replaceVariables(String value);

    boolean isUnattended();

    ProgressInterface getProgressInterface();

    void registerResponseFileVariable(String name);

    WizardContext getWizardContext();
}
