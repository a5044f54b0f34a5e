/*
 * Describes the plugin uninstall action to install4j. It supplies localized descriptions, seven
 * editable properties sorted into Authentication, Connection, General Information and Output, and
 * a validator that requires every property except the output variable. Labels, descriptions and
 * validation texts are ResourceLoader keys, so each key needs an entry in the message resources.
 * The property names must match the getters and setters of PluginUninstallAnyVersionAction for the
 * descriptors to bind.
 */
package de.melledor.i4j.extension.action.installuninstall.forum;

import com.install4j.api.beaninfo.ActionBeanInfo;
import com.install4j.api.beaninfo.BeanValidationException;
import com.install4j.api.beaninfo.BeanValidator;
import com.install4j.api.beaninfo.Install4JPropertyDescriptor;
import com.install4j.api.beans.Bean;

import de.melledor.i4j.extension.util.ResourceLoader;

public class PluginUninstallAnyVersionActionBeanInfo extends ActionBeanInfo implements BeanValidator {
	
	/**
	 * Category names under which the properties are grouped. Connection is the same text that
	 * ForumVersionCheckActionBeanInfo uses.
	 */
	private static final String CATEGORY_AUTHENTICATION = "Authentication";
	private static final String CATEGORY_CONNECTION = "Connection";
	private static final String CATEGORY_GENERAL_INFORMATION = "General Information";
	private static final String CATEGORY_OUTPUT = "Output";
	
	// properties
	private static final String PROPERTY_APPLICATION_ARTIFACT = "applicationArtifact";
	/**
	 * Each name must equal a property name of the action; the forumUrl property is held in
	 * PROPERTY_URL here.
	 */
	private static final String PROPERTY_APPLICATION_NAME = "applicationName";
	private static final String PROPERTY_URL = "forumUrl";
	private static final String PROPERTY_OUTPUT_VARIABLE_NAME = "outputVariableName";
	private static final String PROPERTY_PASSWORD = "password";
	private static final String PROPERTY_PLUGIN_INTERFACE_VERSION = "pluginInterfaceVersion";
	private static final String PROPERTY_USERNAME = "username";
	
	// messages
	private static final String BEAN_INFO_SHORT_DESCRIPTION = "beanInfo.pluginUninstallAnyVersionAction.shortDescription";
	private static final String BEAN_INFO_LONG_DESCRIPTION = "beanInfo.pluginUninstallAnyVersionAction.longDescription";
	
	private static final String BEAN_INFO_PROPERTIES_APPLICATION_ARTIFACT = "beanInfo.properties.applicationArtifact";
	private static final String BEAN_INFO_PROPERTIES_APPLICATION_ARTIFACT_DESC = "beanInfo.properties.applicationArtifact.desc";
	private static final String BEAN_INFO_PLUGIN_INTERFACE_VERSION = "beanInfo.properties.pluginInterfaceVersion";
	/**
	 * This description key refers to encoding because the action uses the plugin interface version
	 * only to decide whether the username is encoded.
	 */
	private static final String BEAN_INFO_PLUGIN_INTERFACE_VERSION_DESC = "beanInfo.properties.pluginInterfaceVersionEncoding.desc";
	private static final String BEAN_INFO_PROPERTIES_APPLICATION_NAME = "beanInfo.properties.applicationName";
	private static final String BEAN_INFO_PROPERTIES_APPLICATION_NAME_DESC = "beanInfo.properties.applicationName.desc";
	private static final String BEAN_INFO_PROPERTIES_OUTPUT_VARIABLE_NAME = "beanInfo.properties.outputVariableName";
	private static final String BEAN_INFO_PROPERTIES_OUTPUT_VARIABLE_NAME_DESC = "beanInfo.properties.outputVariableName.desc";
	private static final String BEAN_INFO_PROPERTIES_PASSWORD = "beanInfo.properties.password";
	private static final String BEAN_INFO_PROPERTIES_PASSWORD_DESC = "beanInfo.properties.password.desc";
	private static final String BEAN_INFO_PROPERTIES_FORUM_URL = "beanInfo.properties.forumUrl";
	private static final String BEAN_INFO_PROPERTIES_FORUM_URL_DESC = "beanInfo.properties.forumUrl.desc";
	private static final String BEAN_INFO_PROPERTIES_USERNAME = "beanInfo.properties.username";
	private static final String BEAN_INFO_PROPERTIES_USERNAME_DECS = "beanInfo.properties.username.desc";
	
	/**
	 * Validation messages, one for each property that validateBean requires.
	 */
	private static final String VALIDATION_FORUM_URL = "actionValidation.forumUrl";
	private static final String VALIDATION_USERNAME = "actionValidation.username";
	private static final String VALIDATION_PASSWORD = "actionValidation.password";
	private static final String VALIDATION_APPLICATION_ARTIFACT = "actionValidation.pluginUninstallAction.applicationArtifact";
	private static final String VALIDATION_APPLICATION_NAME = "actionValidation.pluginUninstallAction.applicationName";
	private static final String VALIDATION_PLUGIN_INTERFACE_VERSION = "actionValidation.pluginInterfaceVersion";
	
	public PluginUninstallAnyVersionActionBeanInfo() {
		super(ResourceLoader.getMessage(BEAN_INFO_SHORT_DESCRIPTION), ResourceLoader.getMessage(BEAN_INFO_LONG_DESCRIPTION), null, true, false, null, PluginUninstallAnyVersionAction.class);
		
		// Each descriptor binds to getBeanClass(), which is PluginUninstallAnyVersionAction as
		// passed to the super constructor.
		addPropertyDescriptor(Install4JPropertyDescriptor.create(
				PROPERTY_APPLICATION_ARTIFACT, 
				getBeanClass(), 
				ResourceLoader.getMessage(BEAN_INFO_PROPERTIES_APPLICATION_ARTIFACT), 
				ResourceLoader.getMessage(BEAN_INFO_PROPERTIES_APPLICATION_ARTIFACT_DESC))
				.setPropertyCategory(CATEGORY_GENERAL_INFORMATION));
		
		addPropertyDescriptor(Install4JPropertyDescriptor.create(
				PROPERTY_APPLICATION_NAME, 
				getBeanClass(), 
				ResourceLoader.getMessage(BEAN_INFO_PROPERTIES_APPLICATION_NAME), 
				ResourceLoader.getMessage(BEAN_INFO_PROPERTIES_APPLICATION_NAME_DESC))
				.setPropertyCategory(CATEGORY_GENERAL_INFORMATION));
		
		// The output variable is optional: validateBean does not check it, and the action writes
		// it only when the name is not blank.
		addPropertyDescriptor(Install4JPropertyDescriptor.create(
				PROPERTY_OUTPUT_VARIABLE_NAME, 
				getBeanClass(), 
				ResourceLoader.getMessage(BEAN_INFO_PROPERTIES_OUTPUT_VARIABLE_NAME), 
				ResourceLoader.getMessage(BEAN_INFO_PROPERTIES_OUTPUT_VARIABLE_NAME_DESC))
				.setPropertyCategory(CATEGORY_OUTPUT));
		
		// The password is hidden in logs by the action's getLogValueForProperty, not by this
		// descriptor.
		addPropertyDescriptor(Install4JPropertyDescriptor.create(
				PROPERTY_PASSWORD, 
				getBeanClass(), 
				ResourceLoader.getMessage(BEAN_INFO_PROPERTIES_PASSWORD), 
				ResourceLoader.getMessage(BEAN_INFO_PROPERTIES_PASSWORD_DESC))
				.setPropertyCategory(CATEGORY_AUTHENTICATION));
		
		addPropertyDescriptor(Install4JPropertyDescriptor.create(
				PROPERTY_URL, 
				getBeanClass(), 
				ResourceLoader.getMessage(BEAN_INFO_PROPERTIES_FORUM_URL), 
				ResourceLoader.getMessage(BEAN_INFO_PROPERTIES_FORUM_URL_DESC))
				.setPropertyCategory(CATEGORY_CONNECTION));
		
		addPropertyDescriptor(Install4JPropertyDescriptor.create(
				PROPERTY_USERNAME, 
				getBeanClass(), 
				ResourceLoader.getMessage(BEAN_INFO_PROPERTIES_USERNAME), 
				ResourceLoader.getMessage(BEAN_INFO_PROPERTIES_USERNAME_DECS))
				.setPropertyCategory(CATEGORY_AUTHENTICATION));
		
		// Grouped under Authentication because its value only decides whether the username is
		// encoded for the request.
		addPropertyDescriptor(Install4JPropertyDescriptor.create(
				PROPERTY_PLUGIN_INTERFACE_VERSION, 
				getBeanClass(), 
				ResourceLoader.getMessage(BEAN_INFO_PLUGIN_INTERFACE_VERSION), 
				ResourceLoader.getMessage(BEAN_INFO_PLUGIN_INTERFACE_VERSION_DESC))
				.setPropertyCategory(CATEGORY_AUTHENTICATION));
	}

	/**
	 * Each checkNotEmpty throws on an empty property, so validation stops at the first one in this
	 * order. The plugin interface version is required here, although the action itself treats a
	 * blank value as needing username encoding.
	 */
	@Override
	public void validateBean(Bean bean) throws BeanValidationException {
		checkNotEmpty(PROPERTY_URL, ResourceLoader.getMessage(VALIDATION_FORUM_URL), bean);
		checkNotEmpty(PROPERTY_USERNAME, ResourceLoader.getMessage(VALIDATION_USERNAME), bean);
		checkNotEmpty(PROPERTY_PASSWORD, ResourceLoader.getMessage(VALIDATION_PASSWORD), bean);
		checkNotEmpty(PROPERTY_APPLICATION_ARTIFACT, ResourceLoader.getMessage(VALIDATION_APPLICATION_ARTIFACT), bean);
		checkNotEmpty(PROPERTY_APPLICATION_NAME, ResourceLoader.getMessage(VALIDATION_APPLICATION_NAME), bean);
		checkNotEmpty(PROPERTY_PLUGIN_INTERFACE_VERSION, ResourceLoader.getMessage(VALIDATION_PLUGIN_INTERFACE_VERSION), bean);
	}
}
