/*
 * Describes AntExecutionAction to the install4j GUI: the constructor hands the display name,
 * description and category to the base class, then adds one descriptor from
 * I4JPropertyDescriptorFactory and three editable properties for the build script, target and
 * properties, all filed under the "Execution" category.
 */
package de.melledor.i4j.extension.action.install;

import com.install4j.api.beaninfo.ActionBeanInfo;
import com.install4j.api.beaninfo.Install4JPropertyDescriptor;

import de.melledor.i4j.extension.util.I4JPropertyDescriptorFactory;

/**
 * Description of the configuration panel of the ant execution action in the GUI of install4j.
 */
public class AntExecutionActionBeanInfo extends ActionBeanInfo {

    private static String CATEGORY = "Execution";
    private static String DISPLAY_NAME = "FORUM Ant Execution";
    private static String ACTION_DESCRIPTION =
            "Action to execcute a specific ant build file.<br/>The build file will be set with property 'antBuildScript'."
                    + "<br/>With the property 'antBuildCommand' all additional arguments such as system property arguments and targets can be specified.";

    /**
     * Each property name must equal a JavaBean property of AntExecutionAction (setAntBuildScript,
     * setAntBuildTarget, setAntBuildProperties); renaming either side breaks the binding between
     * the configured value and the action's field.
     */
    private static String PROPERTY_ANT_BUILD_SCRIPT = "antBuildScript";
    private static String PROPERTY_DESCRIPTION_ANT_BUILD_SCRIPT = "File name of the ant build file.";

    private static String PROPERTY_ANT_BUILD_TARGET = "antBuildTarget";
    private static String PROPERTY_DESCRIPTION_ANT_BUILD_TARGET = "Build target for ant task.";

    private static String PROPERTY_ANT_BUILD_PROPERTIES = "antBuildProperties";
    private static String PROPERTY_DESCRIPTION_ANT_BUILD_PROPERTIES = "Build arguments for ant task.<br/>If empty or not set the default target of the ant build script will be executed.";

    /**
     * Default constructor supplying the all information for the action.
     */
    public AntExecutionActionBeanInfo() {
        // The class argument ties this descriptor to AntExecutionAction, and getBeanClass() later
        // returns it, so the descriptors can only be built after this super call.
        super(DISPLAY_NAME, ACTION_DESCRIPTION, CATEGORY, true, false, null, AntExecutionAction.class);
        configurePropertyDescriptors();
    }

    /**
     * Every descriptor is created against getBeanClass() and shares the same CATEGORY string as
     * the action itself.
     */
    private void configurePropertyDescriptors() {
        // add standard variable property descriptor
        addPropertyDescriptor(I4JPropertyDescriptorFactory.createVariableNamePropertyDescriptor(getBeanClass()));

        // build script
        addPropertyDescriptor(
                Install4JPropertyDescriptor.create(PROPERTY_ANT_BUILD_SCRIPT, getBeanClass(), "Build Script File Name", PROPERTY_DESCRIPTION_ANT_BUILD_SCRIPT)
                        .setPropertyCategory(CATEGORY));

        // build target
        addPropertyDescriptor(
                Install4JPropertyDescriptor.create(PROPERTY_ANT_BUILD_TARGET, getBeanClass(), "Build Target", PROPERTY_DESCRIPTION_ANT_BUILD_TARGET)
                        .setPropertyCategory(CATEGORY));

        // build script properties
        addPropertyDescriptor(
                Install4JPropertyDescriptor.create(PROPERTY_ANT_BUILD_PROPERTIES, getBeanClass(), "Build Properties", PROPERTY_DESCRIPTION_ANT_BUILD_PROPERTIES)
                        .setPropertyCategory(CATEGORY));
    }

}
