/* Stand-in of the install4j API: only the members that this project calls, written from those callers. */
package com.install4j.api.beaninfo;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;

/** A bean property as the install4j IDE shows it: name, description and category. */
public class Install4JPropertyDescriptor extends PropertyDescriptor {

    private Install4JPropertyDescriptor(String propertyName, Method readMethod, Method writeMethod) throws IntrospectionException {
        super(propertyName, readMethod, writeMethod);
    }

    /** The bean's getter and setter of the property, where it has them. */
    private static Method accessor(Class<?> beanClass, String prefix, String propertyName, int parameterCount) {
        String name = prefix + Character.toUpperCase(propertyName.charAt(0)) + propertyName.substring(1);
        for (Method method : beanClass.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == parameterCount) {
                return method;
            }
        }
        return null;
    }

    public static Install4JPropertyDescriptor create(String propertyName, Class<?> beanClass, String displayName, String shortDescription) {
        try {
            Method readMethod = accessor(beanClass, "get", propertyName, 0);
            Install4JPropertyDescriptor descriptor = new Install4JPropertyDescriptor(propertyName,
                    readMethod != null ? readMethod : accessor(beanClass, "is", propertyName, 0), accessor(beanClass, "set", propertyName, 1));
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
        descriptor.setValue("context", context);
        return descriptor;
    }

    public Install4JPropertyDescriptor setPropertyCategory(String propertyCategory) {
        setValue("propertyCategory", propertyCategory);
        return this;
    }

    public Install4JPropertyDescriptor setParentProperty(String parentProperty) {
        setValue("parentProperty", parentProperty);
        return this;
    }
}
