/* Stand-in of the install4j API: only the members that this project calls, written from those callers. */
package com.install4j.api.beaninfo;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;

/** A bean property as the install4j IDE shows it: name, description and category. */
public class Install4JPropertyDescriptor extends PropertyDescriptor {

    private String propertyCategory;

    private String parentProperty;

    private String context;

    private Install4JPropertyDescriptor(String propertyName, Class<?> beanClass) throws IntrospectionException {
        super(propertyName, beanClass);
    }

    public static Install4JPropertyDescriptor create(String propertyName, Class<?> beanClass, String displayName, String shortDescription) {
        try {
            Install4JPropertyDescriptor descriptor = new Install4JPropertyDescriptor(propertyName, beanClass);
            descriptor.setDisplayName(displayName);
            descriptor.setShortDescription(shortDescription);
            return descriptor;
        } catch (IntrospectionException e) {
            throw new IllegalArgumentException(beanClass.getName() + " has no property " + propertyName, e);
        }
    }

    public static Install4JPropertyDescriptor create(String propertyName, Class<?> beanClass, String displayName, String shortDescription,
            String context) {
        Install4JPropertyDescriptor descriptor = create(propertyName, beanClass, displayName, shortDescription);
        descriptor.context = context;
        return descriptor;
    }

    public Install4JPropertyDescriptor setPropertyCategory(String propertyCategory) {
        this.propertyCategory = propertyCategory;
        return this;
    }

    public String getPropertyCategory() {
        return propertyCategory;
    }

    public Install4JPropertyDescriptor setParentProperty(String parentProperty) {
        this.parentProperty = parentProperty;
        return this;
    }

    public String getParentProperty() {
        return parentProperty;
    }

    public String getContext() {
        return context;
    }
}
