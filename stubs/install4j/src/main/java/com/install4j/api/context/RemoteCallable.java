/* Stand-in of the install4j API: only the members that this project calls, written from those callers. */
package com.install4j.api.context;

import java.io.Serializable;

/** Code that the installer runs in its elevated helper process. */
public interface RemoteCallable extends Serializable {
    Serializable execute();
}
