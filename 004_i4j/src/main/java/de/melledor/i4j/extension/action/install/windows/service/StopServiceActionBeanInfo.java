/*
 * Registers the single serviceName property of StopServiceAction for the install4j editor under
 * the Service information category, with texts resolved through ResourceLoader. The configuration
 * is accepted only if that property is non-empty.
 */
package de.melledor.i4j.extension.action.install.windows.service;

import com.install4j.api.beaninfo.ActionBeanInfo;
import com.install4j.api.beaninfo.BeanValidationException;
import com.install4j.api.beaninfo.BeanValidator;
import com.install4j.api.beaninfo.Install4JPropertyDescriptor;
import com.install4j.api.beans.Bean;

import de.melledor.i4j.extension.util.ResourceLoader;

public class StopServiceActionBeanInfo extends ActionBeanInfo implements BeanValidator {

	private static final String CATEGORY_SERVICE_INFO = "Service information"; //$NON-NLS-1$

	/**
	 * Must match getServiceName and setServiceName on StopServiceAction, and validateBean checks
	 * it under the same name.
	 */
	private static final String PROPERTY_SERVICE_NAME = "serviceName"; //$NON-NLS-1$

	/* Bean info keys start here */
	private static final String BEAN_INFO_SHORT_DESCRIPTION = "beanInfo.stopServiceAction.shortDescription"; //$NON-NLS-1$

	private static final String BEAN_INFO_LONG_DESCRIPTION = "beanInfo.stopServiceAction.longDescription"; //$NON-NLS-1$

	/**
	 * This label key is shared with the firewall action's bean info, so editing its text changes
	 * both editors.
	 */
	private static final String BEAN_INFO_PROPERTIES_SERVICE_NAME = "beanInfo.properties.serviceName"; //$NON-NLS-1$

	private static final String BEAN_INFO_PROPERTIES_SERVICE_NAME_DESC = "beanInfo.stopServiceAction.properties.serviceName.desc"; //$NON-NLS-1$

	/* Validation keys start here */
	private static final String VALIDATION_SERVICE_NAME = "actionValidation.serviceName"; //$NON-NLS-1$

	public StopServiceActionBeanInfo() {
		// Texts are fetched when this object is built, and StopServiceAction is the class the
		// descriptor below is created against.
		super(ResourceLoader.getMessage(BEAN_INFO_SHORT_DESCRIPTION), ResourceLoader.getMessage(BEAN_INFO_LONG_DESCRIPTION), null, true, false, null,
				StopServiceAction.class);

		Install4JPropertyDescriptor serviceNamePropertyDescriptor = Install4JPropertyDescriptor.create(PROPERTY_SERVICE_NAME, getBeanClass(),
				ResourceLoader.getMessage(BEAN_INFO_PROPERTIES_SERVICE_NAME), ResourceLoader.getMessage(BEAN_INFO_PROPERTIES_SERVICE_NAME_DESC));
		serviceNamePropertyDescriptor.setPropertyCategory(CATEGORY_SERVICE_INFO);

		addPropertyDescriptor(serviceNamePropertyDescriptor);
	}

	@Override
	public void validateBean(Bean parm) throws BeanValidationException {
		// An empty name throws BeanValidationException with the localized validation message.
		checkNotEmpty(PROPERTY_SERVICE_NAME, ResourceLoader.getMessage(VALIDATION_SERVICE_NAME), parm);
	}

}
