/* Stand-in of the install4j API: only the members that this project calls, written from those callers. */
package com.install4j.api.beaninfo;

/** Describes an action to the install4j IDE. */
public abstract class ActionBeanInfo extends AbstractBeanInfo {

    protected ActionBeanInfo(String displayName, String description, String category, boolean multipleInstanceSupported,
            boolean installedFilesRequired, Integer sortKey, Class<?> beanClass) {
        super(displayName, description, beanClass);
    }
}
