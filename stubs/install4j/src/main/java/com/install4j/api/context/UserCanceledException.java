/* Stand-in of the install4j API: only the members that this project calls, written from those callers. */
package com.install4j.api.context;

/** Thrown when the user cancels the installation. */
public class UserCanceledException extends Exception {
    private static final long serialVersionUID = 1L;
}
