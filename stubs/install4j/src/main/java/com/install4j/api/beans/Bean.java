/* Stand-in of the install4j API: only the members that this project calls, written from those callers. */
package com.install4j.api.beans;

/** A bean that install4j configures through its properties. */
public interface Bean {
}
