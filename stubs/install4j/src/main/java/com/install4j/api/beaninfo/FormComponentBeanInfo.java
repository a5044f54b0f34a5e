/* Stand-in of the install4j API: only the members that this project calls, written from those callers. */
package com.install4j.api.beaninfo;

/** Describes a form component to the install4j IDE. */
public abstract class FormComponentBeanInfo extends AbstractBeanInfo {

    protected FormComponentBeanInfo(String displayName, String description, String category, String iconResource, Class<?> beanClass) {
        super(displayName, description, beanClass);
    }
}
