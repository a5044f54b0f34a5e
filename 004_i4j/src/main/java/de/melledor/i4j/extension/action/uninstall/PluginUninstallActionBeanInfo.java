/*
 * Describes PluginUninstallAction to install4j and checks its settings. The constructor registers
 * localized short and long descriptions and eight property descriptors, each sorted into one of
 * four categories. validateBean then requires seven of those properties to be non-empty, leaving
 * only the output variable optional. Every visible text is a key resolved through
 * ResourceLoader.getMessage, so wording changes belong in the message resources, not here.
 */
package de.melledor.i4j.extension.action.uninstall;

import com.install4j.api.beaninfo.ActionBeanInfo;
import com.install4j.api.beaninfo.BeanValidationException;
import com.install4j.api.beaninfo.BeanValidator;
import com.install4j.api.beaninfo.Install4JPropertyDescriptor;
import com.install4j.api.beans.Bean;

import de.melledor.i4j.extension.util.ResourceLoader;

/**
 * Implementing BeanValidator lets the same class both describe the action's properties and reject
 * configurations that lack required values.
 */
public class PluginUninstallActionBeanInfo extends ActionBeanInfo implements BeanValidator {

	/**
	 * Categories group the properties: Authentication holds username and password, Connection
	 * holds the forum URL, Output holds the output variable name, and General Information holds
	 * the artifact, name, full version and plugin interface version.
	 */
	private static final String CATEGORY_AUTHENTICATION = "Authentication";
	private static final String CATEGORY_CONNECTION = "Connection";
    private static final String CATEGORY_GENERAL_INFORMATION = "General Information";
    private static final String CATEGORY_OUTPUT = "Output";
	    
    /**
     * Each name must match a getter and setter pair on PluginUninstallAction, for example forumUrl
     * pairs with getForumUrl and setForumUrl, or the descriptor will not bind to the action's
     * property.
     */
    private static final String PROPERTY_APPLICATION_ARTIFACT = "applicationArtifact";
    private static final String PROPERTY_APPLICATION_NAME = "applicationName";
    private static final String PROPERTY_FULL_VERSION = "fullVersion";
    private static final String PROPERTY_OUTPUT_VARIABLE_NAME = "outputVariableName";
    private static final String PROPERTY_PASSWORD = "password";
    private static final String PROPERTY_PLUGIN_INTERFACE_VERSION = "pluginInterfaceVersion";
    private static final String PROPERTY_URL = "forumUrl";
    private static final String PROPERTY_USERNAME = "username";

    /**
     * These and the following strings are message keys, not display text;
     * ResourceLoader.getMessage turns each into the text shown in the editor.
     */
    private static final String BEAN_INFO_SHORT_DESCRIPTION = "beanInfo.pluginUninstallAction.shortDescription";
    private static final String BEAN_INFO_LONG_DESCRIPTION = "beanInfo.pluginUninstallAction.longDescription";
    
    private static final String BEAN_INFO_PROPERTIES_APPLICATION_ARTIFACT = "beanInfo.properties.applicationArtifact";
    private static final String BEAN_INFO_PROPERTIES_APPLICATION_ARTIFACT_DESC = "beanInfo.properties.applicationArtifact.desc";
	private static final String BEAN_INFO_PROPERTIES_APPLICATION_NAME = "beanInfo.properties.applicationName";
	private static final String BEAN_INFO_PROPERTIES_APPLICATION_NAME_DESC = "beanInfo.properties.applicationName.desc";
	private static final String BEAN_INFO_PROPERTIES_FULL_VERSION = "beanInfo.pluginUninstallAction.properties.fullVersion";
	private static final String BEAN_INFO_PROPERTIES_FULL_VERSION_DESC = "beanInfo.pluginUninstallAction.properties.fullVersion.desc";
	private static final String BEAN_INFO_PROPERTIES_OUTPUT_VARIABLE_NAME = "beanInfo.properties.outputVariableName";
	private static final String BEAN_INFO_PROPERTIES_OUTPUT_VARIABLE_NAME_DESC = "beanInfo.properties.outputVariableName.desc";
	private static final String BEAN_INFO_PROPERTIES_PASSWORD = "beanInfo.properties.password";
	private static final String BEAN_INFO_PROPERTIES_PASSWORD_DESC = "beanInfo.properties.password.desc";
	private static final String BEAN_INFO_PROPERTIES_PLUGIN_INTERFACE_VERSION = "beanInfo.properties.pluginInterfaceVersion";
	private static final String BEAN_INFO_PROPERTIES_PLUGIN_INTERFACE_VERSION_DESC = "beanInfo.properties.pluginInterfaceVersion.desc";
	private static final String BEAN_INFO_PROPERTIES_FORUM_URL = "beanInfo.properties.forumUrl";
	private static final String BEAN_INFO_PROPERTIES_FORUM_URL_DESC = "beanInfo.properties.forumUrl.desc";
	private static final String BEAN_INFO_PROPERTIES_USERNAME = "beanInfo.properties.username";
	private static final String BEAN_INFO_PROPERTIES_USERNAME_DECS = "beanInfo.properties.username.desc";

	/**
	 * Validation message keys, one for each property that validateBean requires;
	 * outputVariableName has none because it is optional.
	 */
	private static final String VALIDATION_FORUM_URL = "actionValidation.forumUrl";
	private static final String VALIDATION_USERNAME = "actionValidation.username";
	private static final String VALIDATION_PASSWORD = "actionValidation.password";
	private static final String VALIDATION_APPLICATION_ARTIFACT = "actionValidation.pluginUninstallAction.applicationArtifact";
	private static final String VALIDATION_APPLICATION_NAME = "actionValidation.pluginUninstallAction.applicationName";
	private static final String VALIDATION_FULL_VERSION = "actionValidation.pluginUninstallAction.fullVersion";
	private static final String VALIDATION_PLUGIN_INTERFACE_VERSION = "actionValidation.pluginInterfaceVersion";

	
	public PluginUninstallActionBeanInfo() {
        // The last argument ties this bean info to PluginUninstallAction, which getBeanClass()
        // then returns for every descriptor created below.
        super(ResourceLoader.getMessage(BEAN_INFO_SHORT_DESCRIPTION), ResourceLoader.getMessage(BEAN_INFO_LONG_DESCRIPTION), null, true, false, null, PluginUninstallAction.class);
        
        // Descriptors are added in alphabetical order of property name, not grouped by category;
        // setPropertyCategory on the returned descriptor is what places each one in its group.
        this.addPropertyDescriptor(Install4JPropertyDescriptor.create(PROPERTY_APPLICATION_ARTIFACT, this.getBeanClass(),
                ResourceLoader.getMessage(BEAN_INFO_PROPERTIES_APPLICATION_ARTIFACT),
                ResourceLoader.getMessage(BEAN_INFO_PROPERTIES_APPLICATION_ARTIFACT_DESC))
                .setPropertyCategory(CATEGORY_GENERAL_INFORMATION));

        this.addPropertyDescriptor(Install4JPropertyDescriptor.create(PROPERTY_APPLICATION_NAME, this.getBeanClass(),
                ResourceLoader.getMessage(BEAN_INFO_PROPERTIES_APPLICATION_NAME),
                ResourceLoader.getMessage(BEAN_INFO_PROPERTIES_APPLICATION_NAME_DESC))
                .setPropertyCategory(CATEGORY_GENERAL_INFORMATION));

        this.addPropertyDescriptor(Install4JPropertyDescriptor.create(PROPERTY_FULL_VERSION, this.getBeanClass(),
                ResourceLoader.getMessage(BEAN_INFO_PROPERTIES_FULL_VERSION),
                ResourceLoader.getMessage(BEAN_INFO_PROPERTIES_FULL_VERSION_DESC))
                .setPropertyCategory(CATEGORY_GENERAL_INFORMATION));
        
        // The action writes its boolean result into the variable named here only when this value
        // is not blank, so leaving it empty is valid and simply skips the output.
        this.addPropertyDescriptor(Install4JPropertyDescriptor.create(PROPERTY_OUTPUT_VARIABLE_NAME, this.getBeanClass(),
                ResourceLoader.getMessage(BEAN_INFO_PROPERTIES_OUTPUT_VARIABLE_NAME),
                ResourceLoader.getMessage(BEAN_INFO_PROPERTIES_OUTPUT_VARIABLE_NAME_DESC))
                .setPropertyCategory(CATEGORY_OUTPUT));

        // The action's getLogValueForProperty masks the value logged for the literal name
        // "password", so renaming this property without changing that check would expose the
        // password in logs.
        this.addPropertyDescriptor(Install4JPropertyDescriptor.create(PROPERTY_PASSWORD, this.getBeanClass(),
                ResourceLoader.getMessage(BEAN_INFO_PROPERTIES_PASSWORD),
                ResourceLoader.getMessage(BEAN_INFO_PROPERTIES_PASSWORD_DESC))
                .setPropertyCategory(CATEGORY_AUTHENTICATION));
        
        this.addPropertyDescriptor(Install4JPropertyDescriptor.create(PROPERTY_PLUGIN_INTERFACE_VERSION, this.getBeanClass(),
                ResourceLoader.getMessage(BEAN_INFO_PROPERTIES_PLUGIN_INTERFACE_VERSION),
                ResourceLoader.getMessage(BEAN_INFO_PROPERTIES_PLUGIN_INTERFACE_VERSION_DESC))
                .setPropertyCategory(CATEGORY_GENERAL_INFORMATION));

        this.addPropertyDescriptor(Install4JPropertyDescriptor.create(PROPERTY_URL, this.getBeanClass(),
                ResourceLoader.getMessage(BEAN_INFO_PROPERTIES_FORUM_URL),
                ResourceLoader.getMessage(BEAN_INFO_PROPERTIES_FORUM_URL_DESC))
                .setPropertyCategory(CATEGORY_CONNECTION));

        this.addPropertyDescriptor(Install4JPropertyDescriptor.create(PROPERTY_USERNAME, this.getBeanClass(),
                ResourceLoader.getMessage(BEAN_INFO_PROPERTIES_USERNAME),
                ResourceLoader.getMessage(BEAN_INFO_PROPERTIES_USERNAME_DECS))
                .setPropertyCategory(CATEGORY_AUTHENTICATION));
    }
	
	@Override
	public void validateBean(final Bean bean) throws BeanValidationException {
        // Checks run in this order, and an exception thrown by an earlier check stops the later
        // ones, so only the first empty property is reported per validation.
        checkNotEmpty(PROPERTY_URL, ResourceLoader.getMessage(VALIDATION_FORUM_URL), bean);
        checkNotEmpty(PROPERTY_USERNAME, ResourceLoader.getMessage(VALIDATION_USERNAME), bean);
        checkNotEmpty(PROPERTY_PASSWORD, ResourceLoader.getMessage(VALIDATION_PASSWORD), bean);
        checkNotEmpty(PROPERTY_APPLICATION_ARTIFACT, ResourceLoader.getMessage(VALIDATION_APPLICATION_ARTIFACT), bean);
        checkNotEmpty(PROPERTY_APPLICATION_NAME, ResourceLoader.getMessage(VALIDATION_APPLICATION_NAME), bean);
        checkNotEmpty(PROPERTY_FULL_VERSION, ResourceLoader.getMessage(VALIDATION_FULL_VERSION), bean);
        checkNotEmpty(PROPERTY_PLUGIN_INTERFACE_VERSION, ResourceLoader.getMessage(VALIDATION_PLUGIN_INTERFACE_VERSION), bean);
	}
	
}
