package de.melledor.i4j.extension.action.uninstall.windows.service;

import com.install4j.api.beaninfo.ActionBeanInfo;
import com.install4j.api.beaninfo.BeanValidationException;
import com.install4j.api.beaninfo.BeanValidator;
import com.install4j.api.beaninfo.Install4JPropertyDescriptor;
import com.install4j.api.beans.Bean;

import de.melledor.i4j.extension.util.ResourceLoader;

/**
 * {@link ActionBeanInfo} implementation of the {@link RemoveServiceFromWindowsFirewallUninstallAction}
 */
public class RemoveServiceFromWindowsFirewallUninstallActionBeanInfo extends ActionBeanInfo implements BeanValidator {

  /** Category name to group ui properties. */
  private static final String CATEGORY_GENERAL = "General";

  /** Property id for the service name. */
  private static final String PROPERTY_SERVICE_NAME = "serviceName";

  /** Resource key for short description. */
  private static final String BEAN_INFO_SHORT_DESCRIPTION = "beanInfo.removeServiceFromWindowsFirewallUninstallAction.shortDescription";

  /** Resource key for long description. */
  private static final String BEAN_INFO_LONG_DESCRIPTION = "beanInfo.removeServiceFromWindowsFirewallUninstallAction.longDescription";

  /** Resource key for property description service name. */
  private static final String BEAN_INFO_PROPERTIES_SERVICE_NAME = "beanInfo.properties.serviceName";

  /** Resource key for property description service name description. */
  private static final String BEAN_INFO_PROPERTIES_SERVICE_NAME_DECS = "beanInfo.removeServiceFromWindowsFirewallUninstallAction.properties.serviceName.desc";

  /** Resource key for the validation message during service name input. */
  private static final String BEAN_INFO_VALIDATION_SERVICE_NAME = "actionValidation.serviceName";

  /**
   * Creates the bean info and registers the service name property.
   */
  public RemoveServiceFromWindowsFirewallUninstallActionBeanInfo() {
    // The display texts are read from the resources once, when this bean info is created.
    super(ResourceLoader.getMessage(BEAN_INFO_SHORT_DESCRIPTION), ResourceLoader
        .getMessage(BEAN_INFO_LONG_DESCRIPTION), null, true, false, null, RemoveServiceFromWindowsFirewallUninstallAction.class);

    // The property id binds by name to the getServiceName and setServiceName pair on the action
    // class, so renaming either side breaks the binding.
    this.addPropertyDescriptor(Install4JPropertyDescriptor
            .create(PROPERTY_SERVICE_NAME, this.getBeanClass(), ResourceLoader
                    .getMessage(BEAN_INFO_PROPERTIES_SERVICE_NAME), ResourceLoader
                    .getMessage(BEAN_INFO_PROPERTIES_SERVICE_NAME_DECS)).setPropertyCategory(CATEGORY_GENERAL));
  }

  /** {@inheritDoc}. */
  public void validateBean(Bean bean) throws BeanValidationException {
    // Rejects an empty service name while the action is being configured. The action still checks
    // for a blank value at run time, because variables can resolve to blank.
    this.checkNotEmpty(PROPERTY_SERVICE_NAME, ResourceLoader
            .getMessage(BEAN_INFO_VALIDATION_SERVICE_NAME), bean);
  }

}
