/* Stand-in of the install4j API: only the members that this project calls, written from those callers. */
package com.install4j.runtime.util;

/** Boxes a script's primitive result. */
public class PrimitiveWrapper {
    public static Object wrap(boolean value) {
        return Boolean.valueOf(value);
    }
}
