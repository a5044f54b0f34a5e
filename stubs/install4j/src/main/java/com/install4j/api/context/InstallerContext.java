/* Stand-in of the install4j API: only the members that this project calls, written from those callers. */
package com.install4j.api.context;

import java.io.Serializable;

/** The context of an installer. */
public interface InstallerContext extends Context {
    Serializable runElevated(RemoteCallable callable, boolean fallback);
}
