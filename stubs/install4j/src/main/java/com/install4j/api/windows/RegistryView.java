/* Stand-in of the install4j API: only the members that this project calls, written from those callers. */
package com.install4j.api.windows;

/** The 32-bit or 64-bit view of the Windows registry. */
public enum RegistryView {
    DEFAULT, BIT32, BIT64
}
