/*
 * Describes InstallWindowsPatchAction to install4j. The constructor registers the action class
 * with texts from ResourceLoader and adds descriptors for the package path, the Windows version
 * list and the KB number, all in one category. validateBean requires the path and the KB number to
 * be non-empty. The version list may stay empty, which the action treats as any Windows version.
 */
package de.melledor.i4j.extension.action.install.windows;

import com.install4j.api.beaninfo.ActionBeanInfo;
import com.install4j.api.beaninfo.BeanValidationException;
import com.install4j.api.beaninfo.BeanValidator;
import com.install4j.api.beaninfo.Install4JPropertyDescriptor;
import com.install4j.api.beans.Bean;

import de.melledor.i4j.extension.util.ResourceLoader;

public class InstallWindowsPatchActionBeanInfo extends ActionBeanInfo implements BeanValidator {

    private static final String CATEGORY_GENERAL = "General";

    private static final String PROPERTY_EXECUTABLE_PATH = "executablePath";
    /**
     * The property is "requiredWindowsVersion" even though the constant is named in the plural; it
     * must match getRequiredWindowsVersion and setRequiredWindowsVersion on the action.
     */
    private static final String PROPERTY_WINDOWS_VERSIONS = "requiredWindowsVersion";
    private static final String PROPERTY_WINDOWS_KB_NUMBER = "windowsKbNumber";

    private static final String BEAN_INFO_SHORT_DESCRIPTION = "beanInfo.installWindowsPatchAction.shortDescription";
    private static final String BEAN_INFO_LONG_DESCRIPTION = "beanInfo.installWindowsPatchAction.longDescription";

    /**
     * The same keys as CallExternalInstallerActionBeanInfo uses for its path, so both actions show
     * the same path texts.
     */
    private static final String BEAN_INFO_PROPERTIES_EXECUTABLE_PATH = "beanInfo.properties.executablePath";
    private static final String BEAN_INFO_PROPERTIES_EXECUTABLE_PATH_DESC = "beanInfo.properties.executablePath.desc";

    private static final String BEAN_INFO_PROPERTIES_REQUIRED_WINDOWS_VERSIONS = "beanInfo.installWindowsPatchAction.properties.requiredWindowsVersion";
    private static final String BEAN_INFO_PROPERTIES_REQUIRED_WINDOWS_VERSIONS_DESC = "beanInfo.installWindowsPatchAction.properties.requiredWindowsVersion.desc";

    private static final String BEAN_INFO_PROPERTIES_WINDOWS_KB_NUMBER = "beanInfo.installWindowsPatchAction.properties.windowsKbNumber";
    private static final String BEAN_INFO_PROPERTIES_WINDOWS_KB_NUMBER_DESC = "beanInfo.installWindowsPatchAction.properties.windowsKbNumber.desc";

    /**
     * Also the key CallExternalInstallerActionBeanInfo uses for its path check.
     */
    private static final String BEAN_INFO_VALIDATION_EXECUTABLE_PATH = "actionValidation.executableName";
    private static final String BEAN_INFO_VALIDATION_WINDOWS_KB_NUMBER = "actionValidation.installWindowsPatchAction.windowsKbNumber";

    public InstallWindowsPatchActionBeanInfo() {

        // The final argument binds the descriptors below, through getBeanClass(), to
        // InstallWindowsPatchAction.
        super(ResourceLoader.getMessage(BEAN_INFO_SHORT_DESCRIPTION), ResourceLoader.getMessage(BEAN_INFO_LONG_DESCRIPTION),
                null, true, false, null, InstallWindowsPatchAction.class);

        addPropertyDescriptor(Install4JPropertyDescriptor.create(PROPERTY_EXECUTABLE_PATH, getBeanClass(),
                ResourceLoader.getMessage(BEAN_INFO_PROPERTIES_EXECUTABLE_PATH),
                ResourceLoader.getMessage(BEAN_INFO_PROPERTIES_EXECUTABLE_PATH_DESC)).setPropertyCategory(
                CATEGORY_GENERAL));

        addPropertyDescriptor(Install4JPropertyDescriptor.create(PROPERTY_WINDOWS_VERSIONS, getBeanClass(),
                ResourceLoader.getMessage(BEAN_INFO_PROPERTIES_REQUIRED_WINDOWS_VERSIONS),
                ResourceLoader.getMessage(BEAN_INFO_PROPERTIES_REQUIRED_WINDOWS_VERSIONS_DESC)).setPropertyCategory(
                CATEGORY_GENERAL));

        addPropertyDescriptor(Install4JPropertyDescriptor.create(PROPERTY_WINDOWS_KB_NUMBER, getBeanClass(),
                ResourceLoader.getMessage(BEAN_INFO_PROPERTIES_WINDOWS_KB_NUMBER),
                ResourceLoader.getMessage(BEAN_INFO_PROPERTIES_WINDOWS_KB_NUMBER_DESC)).setPropertyCategory(
                CATEGORY_GENERAL));
    }

    public void validateBean(Bean bean) throws BeanValidationException {
        checkNotEmpty(PROPERTY_EXECUTABLE_PATH, ResourceLoader.getMessage(BEAN_INFO_VALIDATION_EXECUTABLE_PATH), bean);
        // The KB number is required because the action calls equals on it for every wmic output
        // line, and a null there makes the action fail.
        checkNotEmpty(PROPERTY_WINDOWS_KB_NUMBER, ResourceLoader.getMessage(BEAN_INFO_VALIDATION_WINDOWS_KB_NUMBER), bean);
    }
}
