/*
 * Describes CallExternalInstallerAction to the install4j framework: its texts, its four editable
 * properties and the check run on its configuration. The constructor registers the action class
 * and adds one descriptor per property, all in a single category, with display texts looked up
 * through ResourceLoader keys. validateBean rejects a configuration whose executable path is
 * empty.
 */
package de.melledor.i4j.extension.action.install.windows;

import com.install4j.api.beaninfo.ActionBeanInfo;
import com.install4j.api.beaninfo.BeanValidationException;
import com.install4j.api.beaninfo.BeanValidator;
import com.install4j.api.beaninfo.Install4JPropertyDescriptor;
import com.install4j.api.beans.Bean;

import de.melledor.i4j.extension.util.ResourceLoader;

public class CallExternalInstallerActionBeanInfo extends ActionBeanInfo implements BeanValidator {

	private static final String CATEGORY_GENERAL = "General";

	/**
	 * These names must match getter/setter pairs on the action: "executablePath" pairs with
	 * getExecutablePath and setExecutablePath, and "showMessageBox" pairs with getShowMessageBox
	 * and setShowMessageBox. Renaming one side alone breaks the binding.
	 */
	private static final String PROPERTY_EXECUTABLE_PATH = "executablePath";
	private static final String PROPERTY_EXECUTABLE_USER_FRIENDLY_NAME = "executableUserFriendlyName";
	private static final String PROPERTY_INSTALLER_PARAMETERS = "installerParameters";
	private static final String PROPERTY_SHOW_MESSAGE_BOX = "showMessageBox";

	/**
	 * Resource keys; they are resolved when the bean info is constructed, so the texts are fixed
	 * from then on.
	 */
	private static final String BEAN_INFO_SHORT_DESCRIPTION = "beanInfo.callExternalInstallerAction.shortDescription";
	private static final String BEAN_INFO_LONG_DESCRIPTION = "beanInfo.callExternalInstallerAction.longDescription";

	private static final String BEAN_INFO_PROPERTIES_EXECUTABLE_PATH = "beanInfo.properties.executablePath";
	private static final String BEAN_INFO_PROPERTIES_EXECUTABLE_PATH_DESC = "beanInfo.properties.executablePath.desc";

	private static final String BEAN_INFO_PROPERTIES_USER_FRIENDLY_NAME = "beanInfo.callExternalInstallerAction.properties.userFriendlyName";
	private static final String BEAN_INFO_PROPERTIES_USER_FRIENDLY_NAME_DESC = "beanInfo.callExternalInstallerAction.properties.userFriendlyName.desc";

	private static final String BEAN_INFO_PROPERTIES_INSTALLER_PARAMETERS = "beanInfo.callExternalInstallerAction.properties.installerParameters";
	private static final String BEAN_INFO_PROPERTIES_INSTALLER_PARAMETERS_DESC = "beanInfo.callExternalInstallerAction.properties.installerParameters.desc";

	private static final String BEAN_INFO_PROPERTIES_SHOW_MESSAGE_BOX = "beanInfo.callExternalInstallerAction.properties.showMessageBox";
	private static final String BEAN_INFO_PROPERTIES_SHOW_MESSAGE_BOX_DESC = "beanInfo.callExternalInstallerAction.properties.showMessageBox.desc";

	private static final String BEAN_INFO_VALIDATION_EXECUTABLE = "actionValidation.executableName";

	public CallExternalInstallerActionBeanInfo() {

		// The final argument binds this bean info to the action class, and the descriptors below
		// reach that class through getBeanClass().
		super(ResourceLoader.getMessage(BEAN_INFO_SHORT_DESCRIPTION), ResourceLoader.getMessage(BEAN_INFO_LONG_DESCRIPTION),
				null, true, false, null, CallExternalInstallerAction.class);

		// Each descriptor pairs a property with its resolved display name and description and
		// places it in the shared General category.
		addPropertyDescriptor(Install4JPropertyDescriptor.create(PROPERTY_EXECUTABLE_PATH, getBeanClass(),
				ResourceLoader.getMessage(BEAN_INFO_PROPERTIES_EXECUTABLE_PATH),
				ResourceLoader.getMessage(BEAN_INFO_PROPERTIES_EXECUTABLE_PATH_DESC)).setPropertyCategory(
				CATEGORY_GENERAL));

		addPropertyDescriptor(Install4JPropertyDescriptor.create(PROPERTY_EXECUTABLE_USER_FRIENDLY_NAME,
				getBeanClass(), ResourceLoader.getMessage(BEAN_INFO_PROPERTIES_USER_FRIENDLY_NAME),
				ResourceLoader.getMessage(BEAN_INFO_PROPERTIES_USER_FRIENDLY_NAME_DESC)).setPropertyCategory(
				CATEGORY_GENERAL));

		addPropertyDescriptor(Install4JPropertyDescriptor.create(PROPERTY_INSTALLER_PARAMETERS, getBeanClass(),
				ResourceLoader.getMessage(BEAN_INFO_PROPERTIES_INSTALLER_PARAMETERS),
				ResourceLoader.getMessage(BEAN_INFO_PROPERTIES_INSTALLER_PARAMETERS_DESC)).setPropertyCategory(
				CATEGORY_GENERAL));

		addPropertyDescriptor(Install4JPropertyDescriptor.create(PROPERTY_SHOW_MESSAGE_BOX, getBeanClass(),
				ResourceLoader.getMessage(BEAN_INFO_PROPERTIES_SHOW_MESSAGE_BOX),
				ResourceLoader.getMessage(BEAN_INFO_PROPERTIES_SHOW_MESSAGE_BOX_DESC)).setPropertyCategory(
				CATEGORY_GENERAL));
	}

	public void validateBean(Bean bean) throws BeanValidationException {
		// Only the path is required. A blank friendly name falls back to the path in
		// getDisplayName, and blank parameters just give a command with no arguments.
		checkNotEmpty(PROPERTY_EXECUTABLE_PATH, ResourceLoader.getMessage(BEAN_INFO_VALIDATION_EXECUTABLE), bean);
	}
}
