/*
 * Describes ForumConfigurationRequestAction to install4j: the constructor registers the display
 * name and description text for the action class, then adds three property descriptors, one built
 * by I4JPropertyDescriptorFactory and two for the request URL and the timeout, both placed in the
 * Connection category. The property name strings must equal the action's bean property names,
 * requestUrl and timeoutInMillis with their getters and setters, because each descriptor is
 * created from that name and getBeanClass().
 */
package de.melledor.i4j.extension.action.install.forum;

import com.install4j.api.beaninfo.ActionBeanInfo;
import com.install4j.api.beaninfo.Install4JPropertyDescriptor;

import de.melledor.i4j.extension.util.I4JPropertyDescriptorFactory;

public class ForumConfigurationRequestActionBeanInfo extends ActionBeanInfo {

    /**
     * The action resolves install4j variables in this property and checks it with UrlValidator
     * before sending the request.
     */
    private static final String PROPERTY_REQUEST_URL = "requestUrl";
    private static final String PROPERTY_REQUEST_URL_DESCRIPTION = "Set the absolute URL for the http rest request to retrieve the "
            + "Autoconfig-FORUM-Configuration.";
    /**
     * The action applies this one value to both its connect timeout and its read timeout in init.
     */
    private static final String PROPERTY_REQUEST_TIMEOUT = "timeoutInMillis";
    private static final String PROPERTY_REQUEST_TIMEOUT_DESCRIPTION = "Set timeout in milli seconds for the connection request.";
    private static final String CATEGORY_CONNECTION = "Connection";

    private static final String ACTION_DESCRIPTION_TEXT = "Action to get the FORUM configuration data via an http rest request from the configured URL. The "
            + "retrieved object from type <i>de.melledor.lehel.autoconfig.model.forum.ForumConfiguration</i> is stored "
            + "as an installer variable with the configured <i>\"Variable Name\".</i>";

    public ForumConfigurationRequestActionBeanInfo() {
        super("FORUM configuration request",
                ACTION_DESCRIPTION_TEXT,
                null,
                true,
                false,
                null,
                ForumConfigurationRequestAction.class);

        // Runs after super(...), so getBeanClass() already returns the action class that the
        // descriptors are created for.
        configurePropertyDescriptors();
    }

    private void configurePropertyDescriptors() {
        addPropertyDescriptor(I4JPropertyDescriptorFactory.
                createVariableNamePropertyDescriptor(getBeanClass()));

        // request URL
        addPropertyDescriptor(Install4JPropertyDescriptor
                .create(PROPERTY_REQUEST_URL, getBeanClass(),
                        "Request URL", PROPERTY_REQUEST_URL_DESCRIPTION)
                .setPropertyCategory(CATEGORY_CONNECTION));

        // timeout in milliseconds
        addPropertyDescriptor(Install4JPropertyDescriptor
                .create(PROPERTY_REQUEST_TIMEOUT, getBeanClass(),
                        "Connection timeout", PROPERTY_REQUEST_TIMEOUT_DESCRIPTION)
                .setPropertyCategory(CATEGORY_CONNECTION));
    }
}
