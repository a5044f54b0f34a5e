/* Stand-in of the install4j API: only the members that this project calls, written from those callers. */
package com.install4j.api.beans;

/** Lets a bean change the value that the installer log shows for one of its properties. */
public interface PropertyLoggingInterceptor {
    Object getLogValueForProperty(String propertyName, Object propertyValue);
}
