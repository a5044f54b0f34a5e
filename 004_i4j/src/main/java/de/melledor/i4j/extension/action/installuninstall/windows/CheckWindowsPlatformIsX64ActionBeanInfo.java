/*
 * Describes CheckWindowsPlatformIsX64Action to install4j for its configuration screens, supplying
 * display texts looked up through ResourceLoader and declaring no editable properties.
 */
package de.melledor.i4j.extension.action.installuninstall.windows;

import com.install4j.api.beaninfo.ActionBeanInfo;

import de.melledor.i4j.extension.util.ResourceLoader;

/**
 * Meta information for the custom action 'CheckWindowsPlatformIsX64Action'.
 */
public class CheckWindowsPlatformIsX64ActionBeanInfo extends ActionBeanInfo {
  /**
   * These are message resource keys, not display text; ResourceLoader turns them into the shown
   * strings.
   */
  private static final String BEAN_INFO_SHORT_DESCRIPTION = "beanInfo.checkWindowsPlatformIsX64Action.shortDescription";
  private static final String BEAN_INFO_LONG_DESCRIPTION = "beanInfo.checkWindowsPlatformIsX64Action.longDescription";

  public CheckWindowsPlatformIsX64ActionBeanInfo() {
    super(ResourceLoader.getMessage(BEAN_INFO_SHORT_DESCRIPTION),
          ResourceLoader.getMessage(BEAN_INFO_LONG_DESCRIPTION),
          null,
          true,
          false,
          null,
          CheckWindowsPlatformIsX64Action.class);
  }
}
