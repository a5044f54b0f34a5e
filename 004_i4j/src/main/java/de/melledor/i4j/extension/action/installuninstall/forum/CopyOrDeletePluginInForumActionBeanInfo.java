/*
 * Describes CopyOrDeletePluginInForumAction to the install4j editor: its display texts, its two
 * configurable properties and the check that must pass before the action is accepted. The
 * constructor creates both property descriptors under the General category. validateBean rejects a
 * configuration whose source file is empty, which matches the blank source file check in the
 * action's execute method.
 */
package de.melledor.i4j.extension.action.installuninstall.forum;

import com.install4j.api.beaninfo.ActionBeanInfo;
import com.install4j.api.beaninfo.BeanValidationException;
import com.install4j.api.beaninfo.BeanValidator;
import com.install4j.api.beaninfo.Install4JPropertyDescriptor;
import com.install4j.api.beans.Bean;

import de.melledor.i4j.extension.util.ResourceLoader;

/**
 * The BeanInfo for the {@link CopyOrDeletePluginInForumAction}.
 *
 */
public class CopyOrDeletePluginInForumActionBeanInfo extends ActionBeanInfo implements BeanValidator
{
   /**
    * Message keys resolved through ResourceLoader. The display name and description are looked up
    * once, when the BeanInfo is built.
    */
   private static final String BEAN_INFO_SHORT_DESCRIPTION                                = "beanInfo.copyOrDeletePluginInForumAction.shortDescription";
   private static final String BEAN_INFO_LONG_DESCRIPTION                                 = "beanInfo.copyOrDeletePluginInForumAction.longDescription";

   private static final String CATEGORY_GENERAL                                           = "General";

   /**
    * These values must equal the JavaBeans property names of the action, so each resolves to its
    * getter and setter pair on CopyOrDeletePluginInForumAction.
    */
   private static final String PROPERTIES_SKIP_USER_CONFIRMATION_VARIABLE_NAME            = "skipUserConfirmationVariableName";
   private static final String PROPERTIES_SOURCE_FILE                                     = "sourceFile";
   private static final String BEAN_INFO_PROPERTIES_SKIP_CONFIRMATION_VARIABLE_NAME       = "beanInfo.copyOrDeletePluginInForumAction.properties.skipUserConfirmationVariableName";
   private static final String BEAN_INFO_PROPERTIES_SKIP_CONFIRMATION_VARIABLE_NAME_DESC  = "beanInfo.copyOrDeletePluginInForumAction.properties.skipUserConfirmationVariableName.desc";
   private static final String BEAN_INFO_PROPERTIES_SOURCE_FILE                           = "beanInfo.copyOrDeletePluginInForumAction.properties.sourceFile";
   private static final String BEAN_INFO_PROPERTIES_SOURCE_FILE_DESC                      = "beanInfo.copyOrDeletePluginInForumAction.properties.sourceFile.desc";

   private static final String BEAN_VALIDATION_SOURCE_FILE                                = "actionValidation.copyOrDeletePluginInForumAction.sourceFile";

   /**
    * Constructor, creates all property descriptors.
    */
   public CopyOrDeletePluginInForumActionBeanInfo()
   {
      // Binds this BeanInfo to the action class. getBeanClass returns that class for the
      // descriptors created below.
      super(ResourceLoader.getMessage(BEAN_INFO_SHORT_DESCRIPTION), ResourceLoader.getMessage(BEAN_INFO_LONG_DESCRIPTION), null, true, false, null, CopyOrDeletePluginInForumAction.class);

      // General
      this.addPropertyDescriptor(Install4JPropertyDescriptor.create(PROPERTIES_SKIP_USER_CONFIRMATION_VARIABLE_NAME, this.getBeanClass(), ResourceLoader.getMessage(BEAN_INFO_PROPERTIES_SKIP_CONFIRMATION_VARIABLE_NAME),
            ResourceLoader.getMessage(BEAN_INFO_PROPERTIES_SKIP_CONFIRMATION_VARIABLE_NAME_DESC)).setPropertyCategory(CATEGORY_GENERAL));

      // sourceFile is read back through getSourceFile at run time, so a value entered here may
      // contain installer variables.
      this.addPropertyDescriptor(Install4JPropertyDescriptor.create(PROPERTIES_SOURCE_FILE, this.getBeanClass(), ResourceLoader.getMessage(BEAN_INFO_PROPERTIES_SOURCE_FILE),
            ResourceLoader.getMessage(BEAN_INFO_PROPERTIES_SOURCE_FILE_DESC)).setPropertyCategory(CATEGORY_GENERAL));
   }

   /**
    * {@inheritDoc}
    *
    * @see com.install4j.api.beaninfo.BeanValidator#validateBean(com.install4j.api.beans.Bean)
    */
   @Override
   public void validateBean(Bean bean) throws BeanValidationException
   {
      // Only the source file is required. The skip-confirmation variable may stay empty, in which
      // case the action always shows its Yes/No dialog.
      this.checkNotEmpty(PROPERTIES_SOURCE_FILE, ResourceLoader.getMessage(BEAN_VALIDATION_SOURCE_FILE), bean);
   }
}
