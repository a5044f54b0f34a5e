/* Stand-in of the install4j API: only the members that this project calls, written from those callers. */
package com.install4j.api.beaninfo;

import com.install4j.api.beans.Bean;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.ArrayList;
import java.util.List;

/** What every bean info keeps: display name, description, bean class and property descriptors. */
public abstract class AbstractBeanInfo extends SimpleBeanInfo {

    private final String displayName;

    private final String description;

    private final Class<?> beanClass;

    private final List<PropertyDescriptor> propertyDescriptors = new ArrayList<>();

    protected AbstractBeanInfo(String displayName, String description, Class<?> beanClass) {
        this.displayName = displayName;
        this.description = description;
        this.beanClass = beanClass;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDescription() {
        return description;
    }

    public Class<?> getBeanClass() {
        return beanClass;
    }

    @Override
    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor beanDescriptor = new BeanDescriptor(beanClass);
        beanDescriptor.setDisplayName(displayName);
        beanDescriptor.setShortDescription(description);
        return beanDescriptor;
    }

    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        return propertyDescriptors.toArray(new PropertyDescriptor[0]);
    }

    protected void addPropertyDescriptor(PropertyDescriptor propertyDescriptor) {
        propertyDescriptors.add(propertyDescriptor);
    }

    protected void checkNotEmpty(String propertyName, Bean bean) throws BeanValidationException {
        checkNotEmpty(propertyName, "The property " + propertyName + " must not be empty.", bean);
    }

    /** Throws when the bean's property is null or, for a string, empty. */
    protected void checkNotEmpty(String propertyName, String message, Bean bean) throws BeanValidationException {
        Object value;
        try {
            value = new PropertyDescriptor(propertyName, bean.getClass()).getReadMethod().invoke(bean);
        } catch (Exception e) {
            throw new IllegalArgumentException(bean.getClass().getName() + " has no property " + propertyName, e);
        }
        if (value == null || value.toString().trim().isEmpty()) {
            throw new BeanValidationException(message, bean);
        }
    }
}
