/* Stand-in of the install4j API: only the members that this project calls, written from those callers. */
package com.install4j.api.context;

/** The context of an uninstaller. */
public interface UninstallerContext extends Context {
}
