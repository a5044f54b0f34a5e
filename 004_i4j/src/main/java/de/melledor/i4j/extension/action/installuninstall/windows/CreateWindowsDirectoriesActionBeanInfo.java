/*
 * Registers CreateWindowsDirectoriesAction with install4j and exposes its single directory
 * property under one category in the configuration screens. As a BeanValidator it also rejects a
 * configuration whose directory is empty, so the problem is reported while the action is
 * configured, in addition to the action's own run-time blank-path check that returns false.
 */
package de.melledor.i4j.extension.action.installuninstall.windows;

import com.install4j.api.beaninfo.ActionBeanInfo;
import com.install4j.api.beaninfo.BeanValidationException;
import com.install4j.api.beaninfo.BeanValidator;
import com.install4j.api.beaninfo.Install4JPropertyDescriptor;
import com.install4j.api.beans.Bean;

import de.melledor.i4j.extension.util.ResourceLoader;

/**
 * Meta information for the custom action 'CreateWindowsDirectoriesAction'.
 */
public class CreateWindowsDirectoriesActionBeanInfo extends ActionBeanInfo implements BeanValidator {
  /**
   * Used literally as the category heading, unlike the other texts, which are looked up through
   * ResourceLoader.
   */
  private static final String CATEGORY_PROPERTIES = "Directory properties";

  /**
   * Must match the bean property backed by getDirectory and setDirectory on the action class.
   */
  private static final String PROPERTY_DIRECTORY = "directory";

  private static final String BEAN_INFO_SHORT_DESCRIPTION = "beanInfo.createWindowsDirectoriesAction.shortDescription";
  private static final String BEAN_INFO_LONG_DESCRIPTION = "beanInfo.createWindowsDirectoriesAction.longDescription";
  private static final String BEAN_INFO_PROPERTIES_DIRECTORY = "beanInfo.createWindowsDirectoriesAction.properties.directory";
  private static final String BEAN_INFO_PROPERTIES_DIRECTORY_DESC = "beanInfo.createWindowsDirectoriesAction.properties.directory.desc";
  private static final String BEAN_VALIDATION_DIRECTORY = "actionValidation.targetDirectory";

  public CreateWindowsDirectoriesActionBeanInfo() {
    super(ResourceLoader.getMessage(BEAN_INFO_SHORT_DESCRIPTION),
          ResourceLoader.getMessage(BEAN_INFO_LONG_DESCRIPTION),
          null,
          true,
          false,
          null,
          CreateWindowsDirectoriesAction.class);

    this.addPropertyDescriptor(Install4JPropertyDescriptor.create(PROPERTY_DIRECTORY,
                                                                  this.getBeanClass(),
                                                                  ResourceLoader.getMessage(BEAN_INFO_PROPERTIES_DIRECTORY),
                                                                  ResourceLoader.getMessage(BEAN_INFO_PROPERTIES_DIRECTORY_DESC))
                               .setPropertyCategory(CATEGORY_PROPERTIES));
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void validateBean(Bean bean) throws BeanValidationException {
    // checkNotEmpty reads the directory property from the bean, and the resolved message is the
    // text shown when that property is empty.
    checkNotEmpty(PROPERTY_DIRECTORY, ResourceLoader.getMessage(BEAN_VALIDATION_DIRECTORY), bean);
  }
}
