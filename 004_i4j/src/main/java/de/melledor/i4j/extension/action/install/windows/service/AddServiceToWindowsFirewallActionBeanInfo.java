/*
 * Describes the firewall action to the install4j editor. The constructor registers the
 * executableName and serviceName properties, both in the General category, with localized labels
 * and descriptions from ResourceLoader. validateBean rejects a configuration in which either one
 * is empty. The property name strings must match the getter and setter pairs on
 * AddServiceToWindowsFirewallAction, because the descriptors are created against that bean class.
 */
package de.melledor.i4j.extension.action.install.windows.service;

import com.install4j.api.beaninfo.ActionBeanInfo;
import com.install4j.api.beaninfo.BeanValidationException;
import com.install4j.api.beaninfo.BeanValidator;
import com.install4j.api.beaninfo.Install4JPropertyDescriptor;
import com.install4j.api.beans.Bean;

import de.melledor.i4j.extension.util.ResourceLoader;

public class AddServiceToWindowsFirewallActionBeanInfo extends ActionBeanInfo implements BeanValidator {

	private static final String CATEGORY_GENERAL = "General"; //$NON-NLS-1$

	/**
	 * Must equal the JavaBeans property behind getExecutableName and setExecutableName, and it is
	 * also the name that validateBean checks.
	 */
	private static final String PROPERTY_EXECUTABLE_NAME = "executableName"; //$NON-NLS-1$

	private static final String PROPERTY_SERVICE_NAME = "serviceName"; //$NON-NLS-1$

	private static final String BEAN_INFO_SHORT_DESCRIPTION = "beanInfo.addServiceToWindowsFirewallAction.shortDescription"; //$NON-NLS-1$

	private static final String BEAN_INFO_LONG_DESCRIPTION = "beanInfo.addServiceToWindowsFirewallAction.longDescription"; //$NON-NLS-1$

	private static final String BEAN_INFO_PROPERTIES_EXECUTABLE_NAME = "beanInfo.addServiceToWindowsFirewallAction.properties.executableName"; //$NON-NLS-1$

	private static final String BEAN_INFO_PROPERTIES_EXECUTABLE_NAME_DESC = "beanInfo.addServiceToWindowsFirewallAction.properties.executableName.desc"; //$NON-NLS-1$

	/**
	 * This label key is shared with StopServiceActionBeanInfo, so changing its text changes both
	 * editors.
	 */
	private static final String BEAN_INFO_PROPERTIES_SERVICE_NAME = "beanInfo.properties.serviceName"; //$NON-NLS-1$

	private static final String BEAN_INFO_SERVICE_NAME_DESC = "beanInfo.addServiceToWindowsFirewallAction.properties.serviceName.desc"; //$NON-NLS-1$

	private static final String BEAN_INFO_VALIDATION_EXECUTABLE = "actionValidation.executableName"; //$NON-NLS-1$

	private static final String BEAN_INFO_VALIDATION_SERVICE_NAME = "actionValidation.serviceName"; //$NON-NLS-1$

	public AddServiceToWindowsFirewallActionBeanInfo() {
		// Display texts are looked up once, when this object is built, and the action class passed
		// last is the class that getBeanClass supplies to the descriptor calls below.
		super(ResourceLoader.getMessage(BEAN_INFO_SHORT_DESCRIPTION), ResourceLoader.getMessage(BEAN_INFO_LONG_DESCRIPTION), null, true, false,
				null, AddServiceToWindowsFirewallAction.class);

		// Creates a property called 'executableName' holding the path to the executable.
		Install4JPropertyDescriptor executableNamePropertyDescriptor = Install4JPropertyDescriptor.create(PROPERTY_EXECUTABLE_NAME, getBeanClass(),
				ResourceLoader.getMessage(BEAN_INFO_PROPERTIES_EXECUTABLE_NAME), ResourceLoader.getMessage(BEAN_INFO_PROPERTIES_EXECUTABLE_NAME_DESC));

		executableNamePropertyDescriptor.setPropertyCategory(CATEGORY_GENERAL);
		addPropertyDescriptor(executableNamePropertyDescriptor);

		Install4JPropertyDescriptor serviceNamePropertyDescriptor = Install4JPropertyDescriptor.create(PROPERTY_SERVICE_NAME, getBeanClass(),
				ResourceLoader.getMessage(BEAN_INFO_PROPERTIES_SERVICE_NAME), ResourceLoader.getMessage(BEAN_INFO_SERVICE_NAME_DESC));
		serviceNamePropertyDescriptor.setPropertyCategory(CATEGORY_GENERAL);
		addPropertyDescriptor(serviceNamePropertyDescriptor);

	}

	@Override
	public void validateBean(Bean parm) throws BeanValidationException {
		// If this check throws, the method ends there, so an empty path hides a missing service
		// name until the path is filled in.
		checkNotEmpty(PROPERTY_EXECUTABLE_NAME, ResourceLoader.getMessage(BEAN_INFO_VALIDATION_EXECUTABLE), parm);
		checkNotEmpty(PROPERTY_SERVICE_NAME, ResourceLoader.getMessage(BEAN_INFO_VALIDATION_SERVICE_NAME), parm);

	}
}
