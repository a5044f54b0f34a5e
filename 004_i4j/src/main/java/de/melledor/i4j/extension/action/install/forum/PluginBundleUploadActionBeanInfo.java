/*
 * Describes PluginBundleUploadAction to install4j and validates its configuration. The constructor
 * passes localized short and long descriptions to the superclass, then adds one descriptor for
 * each of the action's six properties, taking labels and help texts from ResourceLoader and
 * placing each one in one of four categories. validateBean, from BeanValidator, requires five of
 * the properties to be non-empty; only the output variable name may be left empty. Every property
 * name constant must equal the matching getter and setter name in the action, because each
 * descriptor is created from that name and getBeanClass().
 */
package de.melledor.i4j.extension.action.install.forum;

import com.install4j.api.beaninfo.ActionBeanInfo;
import com.install4j.api.beaninfo.BeanValidationException;
import com.install4j.api.beaninfo.BeanValidator;
import com.install4j.api.beaninfo.Install4JPropertyDescriptor;
import com.install4j.api.beans.Bean;

import de.melledor.i4j.extension.util.ResourceLoader;

public class PluginBundleUploadActionBeanInfo extends ActionBeanInfo
        implements BeanValidator {

    // initialize property category name
    private static final String CATEGORY_AUTHENTICATION = "Authentication";
    /**
     * Category names group the properties; Authentication holds the password, the username and the
     * plugin interface version.
     */
    private static final String CATEGORY_CONNECTION = "Connection";
    private static final String CATEGORY_SOURCE_FILES = "Source Files";
    private static final String CATEGORY_OUTPUT = "Output";

    // initiate property names
    private static final String PROPERTY_URL = "forumUrl";
    /**
     * These strings are the action's bean property names; "password" also appears literally in the
     * action's getLogValueForProperty, so renaming it means changing both places.
     */
    private static final String PROPERTY_OUTPUT_VARIABLE_NAME = "outputVariableName";
    private static final String PROPERTY_PASSWORD = "password";
    private static final String PROPERTY_PLUGIN_INTERFACE_VERSION = "pluginInterfaceVersion";
    private static final String PROPERTY_PLUGIN_SOURCE_DIRECTORY = "pluginSourceDirectoryPath";
    private static final String PROPERTY_USERNAME = "username";

    // initialize bean information default resource bundle keys
    private static final String BEAN_INFO_SHORT_DESCRIPTION =
            "beanInfo.pluginBundleUploadAction.shortDescription";
    /**
     * Resource bundle keys, resolved by ResourceLoader.getMessage when the constructor runs, so
     * each label and text is looked up once per bean info instance.
     */
    private static final String BEAN_INFO_LONG_DESCRIPTION =
            "beanInfo.pluginBundleUploadAction.longDescription";
    private static final String BEAN_INFO_PLUGIN_INTERFACE_VERSION =
            "beanInfo.properties.pluginInterfaceVersion";
    private static final String BEAN_INFO_PLUGIN_INTERFACE_VERSION_DESC =
            "beanInfo.properties.pluginInterfaceVersionEncoding.desc";
    private static final String BEAN_INFO_PROPERTIES_PASSWORD =
            "beanInfo.properties.password";
    private static final String BEAN_INFO_PROPERTIES_PASSWORD_DESC =
            "beanInfo.properties.password.desc";
    private static final String BEAN_INFO_PROPERTIES_FORUM_URL =
            "beanInfo.properties.forumUrl";
    private static final String BEAN_INFO_PROPERTIES_FORUM_URL_DESC =
            "beanInfo.properties.forumUrl.desc";
    private static final String BEAN_INFO_PROPERTIES_USERNAME =
            "beanInfo.properties.username";
    private static final String BEAN_INFO_PROPERTIES_USERNAME_DECS =
            "beanInfo.properties.username.desc";
    private static final String BEAN_INFO_PROPERTIES_SOURCE_DIRECTORY =
            "beanInfo.pluginBundleUploadAction.properties.sourceDirectory";
    private static final String BEAN_INFO_PROPERTIES_SOURCE_DIRECTORY_DESC =
            "beanInfo.pluginBundleUploadAction.properties.sourceDirectory.desc";
    private static final String BEAN_INFO_PROPERTIES_OUTPUT_VARIABLE_NAME =
            "beanInfo.properties.outputVariableName";
    private static final String BEAN_INFO_PROPERTIES_OUTPUT_VARIABLE_NAME_DESC =
            "beanInfo.properties.outputVariableName.desc";

    // initialize validation bundle resource keys
    private static final String VALIDATION_FORUM_URL =
            "actionValidation.forumUrl";
    /**
     * Keys for the messages that checkNotEmpty reports when a required property is empty.
     */
    private static final String VALIDATION_USERNAME =
            "actionValidation.username";
    private static final String VALIDATION_PASSWORD =
            "actionValidation.password";
    private static final String VALIDATION_SOURCE_DIRECTORY =
            "actionValidation.pluginBundleUploadAction.sourceDirectory";
    private static final String VALIDATION_PLUGIN_INTERFACE_VERSION =
            "actionValidation.pluginInterfaceVersion";

    /**
     * The short and long descriptions come from ResourceLoader; the remaining constructor
     * arguments are literals, and the bean class ties this info to PluginBundleUploadAction.
     */
    public PluginBundleUploadActionBeanInfo() {
        super(
                ResourceLoader.getMessage(BEAN_INFO_SHORT_DESCRIPTION),
                ResourceLoader.getMessage(BEAN_INFO_LONG_DESCRIPTION),
                null,
                true,
                false,
                null,
                PluginBundleUploadAction.class
        );

        // The action masks this property's value whenever install4j logs its properties.
        addPropertyDescriptor(Install4JPropertyDescriptor.create(
                PROPERTY_PASSWORD,
                getBeanClass(),
                ResourceLoader.getMessage(BEAN_INFO_PROPERTIES_PASSWORD),
                ResourceLoader.getMessage(BEAN_INFO_PROPERTIES_PASSWORD_DESC))
                .setPropertyCategory(CATEGORY_AUTHENTICATION)
        );

        // The directory must exist when the action runs; the action uploads the entries in it
        // whose names end in plugin.jar.
        addPropertyDescriptor(Install4JPropertyDescriptor.create(
                PROPERTY_PLUGIN_SOURCE_DIRECTORY,
                getBeanClass(),
                ResourceLoader.getMessage(BEAN_INFO_PROPERTIES_SOURCE_DIRECTORY),
                ResourceLoader.getMessage(BEAN_INFO_PROPERTIES_SOURCE_DIRECTORY_DESC))
                .setPropertyCategory(CATEGORY_SOURCE_FILES)
        );

        // The action uses this value as the base URL and appends the plugin REST path to it.
        addPropertyDescriptor(Install4JPropertyDescriptor.create(
                PROPERTY_URL,
                getBeanClass(),
                ResourceLoader.getMessage(BEAN_INFO_PROPERTIES_FORUM_URL),
                ResourceLoader.getMessage(BEAN_INFO_PROPERTIES_FORUM_URL_DESC))
                .setPropertyCategory(CATEGORY_CONNECTION)
        );

        addPropertyDescriptor(Install4JPropertyDescriptor.create(
                PROPERTY_USERNAME,
                getBeanClass(),
                ResourceLoader.getMessage(BEAN_INFO_PROPERTIES_USERNAME),
                ResourceLoader.getMessage(BEAN_INFO_PROPERTIES_USERNAME_DECS))
                .setPropertyCategory(CATEGORY_AUTHENTICATION)
        );

        // The output variable has its own category and is the one property validateBean does not
        // require; when it is set, the action stores a Boolean success flag in it.
        addPropertyDescriptor(Install4JPropertyDescriptor.create(
                PROPERTY_OUTPUT_VARIABLE_NAME,
                getBeanClass(),
                ResourceLoader.getMessage(BEAN_INFO_PROPERTIES_OUTPUT_VARIABLE_NAME),
                ResourceLoader.getMessage(BEAN_INFO_PROPERTIES_OUTPUT_VARIABLE_NAME_DESC))
                .setPropertyCategory(CATEGORY_OUTPUT)
        );

        // Sits under Authentication; the action uses this version to decide whether the username
        // is encoded: below 1.4 it is, and from 1.4 on it is not.
        addPropertyDescriptor(Install4JPropertyDescriptor.create(
                PROPERTY_PLUGIN_INTERFACE_VERSION,
                getBeanClass(),
                ResourceLoader.getMessage(BEAN_INFO_PLUGIN_INTERFACE_VERSION),
                ResourceLoader.getMessage(BEAN_INFO_PLUGIN_INTERFACE_VERSION_DESC))
                .setPropertyCategory(CATEGORY_AUTHENTICATION)
        );
    }

    /**
     * checkNotEmpty throws at the first empty property, so only that property's message is
     * reported, in this order: URL, source directory, username, password, interface version.
     */
    @Override
    public void validateBean(Bean bean) throws BeanValidationException {
        checkNotEmpty(
                PROPERTY_URL,
                ResourceLoader.getMessage(VALIDATION_FORUM_URL),
                bean
        );
        checkNotEmpty(
                PROPERTY_PLUGIN_SOURCE_DIRECTORY,
                ResourceLoader.getMessage(VALIDATION_SOURCE_DIRECTORY),
                bean
        );
        checkNotEmpty(
                PROPERTY_USERNAME,
                ResourceLoader.getMessage(VALIDATION_USERNAME),
                bean
        );
        checkNotEmpty(
                PROPERTY_PASSWORD,
                ResourceLoader.getMessage(VALIDATION_PASSWORD),
                bean
        );
        // The version is required here even though the action itself treats a blank version as
        // keeping username encoding on; this check only tests for emptiness, so an unparsable
        // value fails only when the action runs.
        checkNotEmpty(
                PROPERTY_PLUGIN_INTERFACE_VERSION,
                ResourceLoader.getMessage(VALIDATION_PLUGIN_INTERFACE_VERSION),
                bean
        );
    }
}
