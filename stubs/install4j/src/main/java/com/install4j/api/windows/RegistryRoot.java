/* Stand-in of the install4j API: only the members that this project calls, written from those callers. */
package com.install4j.api.windows;

/** A root key of the Windows registry. */
public enum RegistryRoot {
    HKEY_LOCAL_MACHINE
}
