/*
 * Registers DotNetFrameworkVersionCheckAction with install4j and exposes its two properties, the
 * .NET version to check and the output variable name, in one General category. The property
 * descriptors are created against getBeanClass, the class passed to the super constructor, so they
 * refer to the action's getters and setters. Validation only requires a non-empty version, and the
 * action itself later rejects versions outside its known list.
 */
package de.melledor.i4j.extension.action.installuninstall.windows;

import com.install4j.api.beaninfo.ActionBeanInfo;
import com.install4j.api.beaninfo.BeanValidationException;
import com.install4j.api.beaninfo.BeanValidator;
import com.install4j.api.beaninfo.Install4JPropertyDescriptor;
import com.install4j.api.beans.Bean;

import de.melledor.i4j.extension.util.ResourceLoader;

/**
 * Meta information for the custom action 'DotNetFrameworkVersionCheckAction'.
 */
public class DotNetFrameworkVersionCheckActionBeanInfo extends ActionBeanInfo implements BeanValidator {
  /**
   * Literal heading shared by both properties, not a resource key.
   */
  private static final String CATEGORY_GENERAL = "General";

  /**
   * These names must match the action's bean properties netVersionToCheck and outputVariableName
   * for the descriptors to find their accessors.
   */
  private static final String PROPERTY_NET_VERSION_TO_CHECK = "netVersionToCheck";
  private static final String PROPERTY_OUTPUT_VARIABLE_NAME = "outputVariableName";

  /**
   * ResourceLoader resolves these keys into display texts, and the property keys come in pairs of
   * label and description.
   */
  private static final String BEAN_INFO_SHORT_DESCRIPTION = "beanInfo.dotNetFrameworkVersionCheckAction.shortDescription";
  private static final String BEAN_INFO_LONG_DESCRIPTION = "beanInfo.dotNetFrameworkVersionCheckAction.longDescription";
  private static final String BEAN_INFO_PROPERTIES_DOT_NET_VERSION = "beanInfo.dotNetFrameworkVersionCheckAction.properties.dotNetVersionToCheck";
  private static final String BEAN_INFO_PROPERTIES_DOT_NET_VERSION_DESC = "beanInfo.dotNetFrameworkVersionCheckAction.properties.dotNetVersionToCheck.desc";
  private static final String BEAN_INFO_PROPERTIES_OUTPUT_VARIABLE = "beanInfo.dotNetFrameworkVersionCheckAction.properties.outputVariable";
  private static final String BEAN_INFO_PROPERTIES_OUTPUT_VARIABLE_DESC = "beanInfo.dotNetFrameworkVersionCheckAction.properties.outputVariable.desc";
  private static final String BEAN_INFO_VALIDATION_DOT_NET_VERSION = "actionValidation.dotNetFrameworkVersionCheckAction.dotNetVersionToCheck";

  public DotNetFrameworkVersionCheckActionBeanInfo() {
    super(ResourceLoader.getMessage(BEAN_INFO_SHORT_DESCRIPTION),
          ResourceLoader.getMessage(BEAN_INFO_LONG_DESCRIPTION),
          null,
          true,
          false,
          null,
          DotNetFrameworkVersionCheckAction.class);

    this.addPropertyDescriptor(Install4JPropertyDescriptor.create(PROPERTY_NET_VERSION_TO_CHECK,
                                                                  this.getBeanClass(),
                                                                  ResourceLoader.getMessage(BEAN_INFO_PROPERTIES_DOT_NET_VERSION),
                                                                  ResourceLoader.getMessage(BEAN_INFO_PROPERTIES_DOT_NET_VERSION_DESC))
                               .setPropertyCategory(CATEGORY_GENERAL));

    // No validation covers this property, because validateBean checks only the version.
    this.addPropertyDescriptor(Install4JPropertyDescriptor.create(PROPERTY_OUTPUT_VARIABLE_NAME,
                                                                  this.getBeanClass(),
                                                                  ResourceLoader.getMessage(BEAN_INFO_PROPERTIES_OUTPUT_VARIABLE),
                                                                  ResourceLoader.getMessage(BEAN_INFO_PROPERTIES_OUTPUT_VARIABLE_DESC))
                               .setPropertyCategory(CATEGORY_GENERAL));
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void validateBean(Bean bean) throws BeanValidationException {
    // An empty version fails here, while a non-empty value outside the action's known list, such
    // as "4.7", passes and is rejected only when the action runs.
    checkNotEmpty(PROPERTY_NET_VERSION_TO_CHECK, ResourceLoader.getMessage(BEAN_INFO_VALIDATION_DOT_NET_VERSION), bean);
  }
}
