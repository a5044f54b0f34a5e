/* Stand-in of the install4j API: only the members that this project calls, written from those callers. */
package com.install4j.api.formcomponents;

/** The form that holds a form component. */
public interface FormEnvironment {
}
