/* Stand-in of the install4j API: only the members that this project calls, written from those callers. */
package com.install4j.api.context;

/** The wizard around the current screen. */
public interface WizardContext {
    void pressNextButton();
}
