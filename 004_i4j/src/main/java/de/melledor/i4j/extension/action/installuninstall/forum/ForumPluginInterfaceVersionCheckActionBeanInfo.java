/*
 * Describes ForumPluginInterfaceVersionCheckAction to the install4j editor. The constructor
 * registers four properties in three categories: the forum URL under Connection, the supported
 * interface version under Support, and the two output variable names under Output. validateBean
 * requires the forum URL and the supported version, the same two values checkForumVersion rejects
 * at run time when blank. Both output variable names may be left empty, because the action skips
 * writing a variable whose name is blank.
 */
package de.melledor.i4j.extension.action.installuninstall.forum;

import com.install4j.api.beaninfo.ActionBeanInfo;
import com.install4j.api.beaninfo.BeanValidationException;
import com.install4j.api.beaninfo.BeanValidator;
import com.install4j.api.beaninfo.Install4JPropertyDescriptor;
import com.install4j.api.beans.Bean;

import de.melledor.i4j.extension.util.ResourceLoader;

/**
 * The BeanInfo for the {@link ForumPluginInterfaceVersionCheckAction}.
 * 
 */
public class ForumPluginInterfaceVersionCheckActionBeanInfo extends ActionBeanInfo implements BeanValidator
{
   /**
    * Category labels group the properties in the editor. They are literal strings, not message
    * keys.
    */
   private static final String CATEGORY_CONNECTION                                 = "Connection";
   private static final String CATEGORY_SUPPORT                                    = "Support";
   private static final String CATEGORY_OUTPUT                                     = "Output";

   /**
    * Property names must match getters and setters on the action. forumUrl and outputVariableName
    * are inherited from ForumConfigurationBaseAction rather than declared in the action itself.
    */
   private static final String PROPERTY_FORUM_URL                                  = "forumUrl";
   private static final String PROPERTY_LATEST_INTERFACE_VERSION_VARIABLE_NAME     = "latestInterfaceVersionOutputVariableName";
   /**
    * The property is supportedVersion, a single version string that is compared against the
    * forum's comma-separated list.
    */
   private static final String PROPERTY_VERSION_STRINGS                            = "supportedVersion";
   private static final String PROPERTY_OUTPUT_VARIABLE_NAME                      = "outputVariableName";

   private static final String BEAN_INFO_SHORT_DESCRIPTION                         = "beanInfo.forumPluginInterfaceVersionCheckAction.shortDescription";
   private static final String BEAN_INFO_LONG_DESCRIPTION                          = "beanInfo.forumPluginInterfaceVersionCheckAction.longDescription";

   private static final String BEAN_INFO_PROPERTIES_LATEST_INTERFACE_VERSION_VARIABLE_NAME       = "beanInfo.forumPluginInterfaceVersionCheckAction.properties.latestInterfaceVersionOutputVariableName";
   private static final String BEAN_INFO_PROPERTIES_LATEST_INTERFACE_VERSION_VARIABLE_NAME_DESC  = "beanInfo.forumPluginInterfaceVersionCheckAction.properties.latestInterfaceVersionOutputVariableName.desc";

   /**
    * The forum URL and plugin interface version texts use shared keys without the action-specific
    * prefix that the other entries carry.
    */
   private static final String BEAN_INFO_PROPERTIES_FORUM_URL                      = "beanInfo.properties.forumUrl";
   private static final String BEAN_INFO_PROPERTIES_FORUM_URL_DESC                 = "beanInfo.properties.forumUrl.desc";

   private static final String BEAN_INFO_PROPERTIES_OUTPUT_VARIABLE_NAME           = "beanInfo.forumPluginInterfaceVersionCheckAction.properties.outputVariableName";
   private static final String BEAN_INFO_PROPERTIES_OUTPUT_VARIABLE_NAME_DESC      = "beanInfo.forumPluginInterfaceVersionCheckAction.properties.outputVariableName.desc";
   /**
    * Validation messages are looked up each time validateBean runs.
    */
   private static final String BEAN_INFO_VALIDATION_FORUM_URL                      = "actionValidation.forumUrl";

   private static final String BEAN_INFO_PROPERTIES_PLUGIN_INTERFACE_VERSION       = "beanInfo.properties.pluginInterfaceVersion";
   private static final String BEAN_INFO_PROPERTIES_PLUGIN_INTERFACE_VERSION_DESC  = "beanInfo.properties.pluginInterfaceVersion.desc";
   private static final String VALIDATION_PLUGIN_INTERFACE_VERSION                 = "actionValidation.pluginInterfaceVersion";

   /**
    * Constructor, creates all property descriptors.
    */
   public ForumPluginInterfaceVersionCheckActionBeanInfo()
   {
      // Binds the BeanInfo to the action class, which getBeanClass returns for each descriptor
      // below.
      super(ResourceLoader.getMessage(BEAN_INFO_SHORT_DESCRIPTION), ResourceLoader.getMessage(BEAN_INFO_LONG_DESCRIPTION), null, true, false, null, ForumPluginInterfaceVersionCheckAction.class);

      // Connection
      this.addPropertyDescriptor(Install4JPropertyDescriptor.create(PROPERTY_FORUM_URL, this.getBeanClass(), ResourceLoader.getMessage(BEAN_INFO_PROPERTIES_FORUM_URL),
            ResourceLoader.getMessage(BEAN_INFO_PROPERTIES_FORUM_URL_DESC)).setPropertyCategory(CATEGORY_CONNECTION));

      // Support
      this.addPropertyDescriptor(Install4JPropertyDescriptor.create(PROPERTY_VERSION_STRINGS, this.getBeanClass(), ResourceLoader.getMessage(BEAN_INFO_PROPERTIES_PLUGIN_INTERFACE_VERSION),
            ResourceLoader.getMessage(BEAN_INFO_PROPERTIES_PLUGIN_INTERFACE_VERSION_DESC)).setPropertyCategory(CATEGORY_SUPPORT));

      // Output
      this.addPropertyDescriptor(Install4JPropertyDescriptor.create(PROPERTY_OUTPUT_VARIABLE_NAME, this.getBeanClass(), ResourceLoader.getMessage(BEAN_INFO_PROPERTIES_OUTPUT_VARIABLE_NAME),
            ResourceLoader.getMessage(BEAN_INFO_PROPERTIES_OUTPUT_VARIABLE_NAME_DESC)).setPropertyCategory(CATEGORY_OUTPUT));

      // This variable receives the highest version from the forum's list, not the supported
      // version. It is filled only when the forum returned a configuration and no exception
      // occurred.
      this.addPropertyDescriptor(Install4JPropertyDescriptor.create(PROPERTY_LATEST_INTERFACE_VERSION_VARIABLE_NAME, this.getBeanClass(), ResourceLoader.getMessage(BEAN_INFO_PROPERTIES_LATEST_INTERFACE_VERSION_VARIABLE_NAME),
            ResourceLoader.getMessage(BEAN_INFO_PROPERTIES_LATEST_INTERFACE_VERSION_VARIABLE_NAME_DESC)).setPropertyCategory(CATEGORY_OUTPUT));
   }

   /**
    * {@inheritDoc}
    *
    * @see com.install4j.api.beaninfo.BeanValidator#validateBean(com.install4j.api.beans.Bean)
    */
   @Override
   public void validateBean(Bean bean) throws BeanValidationException
   {
      // Each check reports its message when the property is empty. The forum URL is checked first,
      // then the supported version.
      this.checkNotEmpty(PROPERTY_FORUM_URL, ResourceLoader.getMessage(BEAN_INFO_VALIDATION_FORUM_URL), bean);
      this.checkNotEmpty(PROPERTY_VERSION_STRINGS, ResourceLoader.getMessage(VALIDATION_PLUGIN_INTERFACE_VERSION), bean);
   }
}
