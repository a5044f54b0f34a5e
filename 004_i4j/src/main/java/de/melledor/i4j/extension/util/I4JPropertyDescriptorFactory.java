package de.melledor.i4j.extension.util;

import com.install4j.api.beaninfo.Install4JPropertyDescriptor;

/**
 * <tt>I4JPropertyDescriptorFactory</tt> is a factory for install4j Property
 * Descriptors.
 */
public class I4JPropertyDescriptorFactory {

	/**
	 * PROPERTY_VARIABLE_NAME name of the Property - the name of the variable to
	 * be set.
	 */
	private static final String PROPERTY_VARIABLE_NAME = "installerVariableName";

	/**
	 * Creates a Property Descriptor for Variable Name
	 */
	public static Install4JPropertyDescriptor createVariableNamePropertyDescriptor(
			Class beanClass) {
		// Binds the bean property installerVariableName of the given bean class, shown as
		// "Variable Name" under the "Configuration" category.
		return Install4JPropertyDescriptor.create(PROPERTY_VARIABLE_NAME,
				beanClass, "Variable Name",
				"The name of the variable that will be set. "
						+ "Enter the variable without the installer prefix and "
						+ "the dollar sign.", "variableName")
				.setPropertyCategory("Configuration");
	}
}
