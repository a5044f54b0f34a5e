/*
 * Describes ForumInterfaceVersionValidationAction to install4j: its display name, its description
 * and its editable properties grouped into categories. The constructor passes the action class to
 * the superclass first, because each descriptor is then created against getBeanClass().
 * Descriptors are registered in the order shown. Validation requires only a non-empty URL.
 */
package de.melledor.forum.i4j.actions;

import com.install4j.api.beaninfo.ActionBeanInfo;
import com.install4j.api.beaninfo.BeanValidationException;
import com.install4j.api.beaninfo.BeanValidator;
import com.install4j.api.beaninfo.Install4JPropertyDescriptor;
import com.install4j.api.beans.Bean;

public class ForumInterfaceVersionValidationActionBeanInfo extends ActionBeanInfo implements BeanValidator {

  private static final String ACTION_DESCRIPTION_TEXT = "Action to validate the given interface version against the version getting from the URL resource.";

	/**
	 * Each property name must match a getter/setter pair on the action, for example statusMessage
	 * maps to getStatusMessage and setStatusMessage.
	 */
	private static final String PROP_STATUS_MESSAGE = "statusMessage";
	private static final String PROP_STATUS_DISPLAY = "displayStatus";
	private static final String PROP_DETAIL_MESSAGE = "detailMessage";
	private static final String PROP_DETAIL_DISPLAY = "displayDetail";

	private static final String PROP_URL = "url";
	private static final String PROP_TIMEOUT_CONNECTION = "connectTimeout";
	private static final String PROP_TIMEOUT_READ = "readTimeout";

	/**
	 * These are editor groups. The version property uses the literal "Configuration" instead of a
	 * constant.
	 */
	private static final String PROP_CATEGORY_PROGRESS = "Progress";
	private static final String PROP_CATEGORY_REQUEST = "Request";
	private static final String PROP_CATEGORY_ERROR = "Error Handling";

  private static final String PROP_VERSION = "forumInterfaceVersion";

	/**
	 * Both keystore properties are attached beneath this flag through setParentProperty, matching
	 * the action, which reads the keystore only when the flag is true.
	 */
	private static final String PROP_SECURE_CONNEXTION_SUPPORT = "supportSecureConnections";
	private static final String PROP_KEYSTORE_LOCATION = "keystoreLocation";
	/**
	 * This string must also equal the literal in the action's getLogValueForProperty, so the
	 * password stays masked in logs.
	 */
	private static final String PROP_KEYSTORE_PSW = "keystorePassword";


	public ForumInterfaceVersionValidationActionBeanInfo() {
		// The action class passed last is what getBeanClass() returns later, so
		// addPropertyDescriptors must run after this call.
		super("Interface Version Validation", ACTION_DESCRIPTION_TEXT, null, true, false, null,
		 ForumInterfaceVersionValidationAction.class);
		// Registration order here is the order in which the properties are added.
		addPropertyDescriptors();
	}

	private void addPropertyDescriptors() {


    // FORUM Interface Version
    addPropertyDescriptor(
        Install4JPropertyDescriptor.create(PROP_VERSION, getBeanClass(), "FORUM Interface Version",
            "The FORUM Interface Version required for the validation against the FORUM Archive.")
            .setPropertyCategory("Configuration"));

		// configure request
		addPropertyDescriptor(
		 Install4JPropertyDescriptor.create(PROP_URL, getBeanClass(), "URL", "REST URL to connect with and get the resource for the interface version.").setPropertyCategory(
			PROP_CATEGORY_REQUEST));

    // configure secure connection
		addPropertyDescriptor(
		 Install4JPropertyDescriptor.create(PROP_SECURE_CONNEXTION_SUPPORT, getBeanClass(), "Secure Connection Support",
        "If activated secure connections will also be used for validation.").setPropertyCategory(PROP_CATEGORY_REQUEST));

    // No category is set. The entry is grouped under its parent flag instead.
    addPropertyDescriptor(
		 Install4JPropertyDescriptor.create(PROP_KEYSTORE_LOCATION, getBeanClass(), "Keystore Location",
        "Path to the keystore file.").setParentProperty(PROP_SECURE_CONNEXTION_SUPPORT));

    addPropertyDescriptor(
		 Install4JPropertyDescriptor.create(PROP_KEYSTORE_PSW, getBeanClass(), "Keystore Password",
        "Password for the keystore.").setParentProperty(PROP_SECURE_CONNEXTION_SUPPORT));

    // configure error handling
		addPropertyDescriptor(Install4JPropertyDescriptor.create(PROP_TIMEOUT_CONNECTION, getBeanClass(),
		 "Connect Timeout", "Timeout for establishing the socket connection in milliseconds. A timeout of zero is interpreted as an infinite timeout.").setPropertyCategory(
			PROP_CATEGORY_ERROR));

    // The descriptions of zero as infinite hold because the action forwards both values to the
    // Jersey client unchanged.
    addPropertyDescriptor(Install4JPropertyDescriptor.create(PROP_TIMEOUT_READ, getBeanClass(),
		 "Read Timeout", "Timeout for reading data from the socket connection in milliseconds. A timeout of zero is interpreted as an infinite timeout.").setPropertyCategory(
			PROP_CATEGORY_ERROR));

    // configure progress interface
		addPropertyDescriptor(Install4JPropertyDescriptor.create(PROP_STATUS_DISPLAY, getBeanClass(),
		 "Show Status", "Activate to display the status message.").setPropertyCategory(
			PROP_CATEGORY_PROGRESS));

		// The status and detail texts are children of their display flags. The action shows a
		// message only when its flag is true.
		addPropertyDescriptor(Install4JPropertyDescriptor.create(PROP_STATUS_MESSAGE, getBeanClass(),
		 "Status", "Text for the status message.").setParentProperty(
			PROP_STATUS_DISPLAY));

		addPropertyDescriptor(Install4JPropertyDescriptor.create(PROP_DETAIL_DISPLAY, getBeanClass(),
		 "Show Detail", "Activate to display the detail message.").setPropertyCategory(
			PROP_CATEGORY_PROGRESS));

		addPropertyDescriptor(Install4JPropertyDescriptor.create(PROP_DETAIL_MESSAGE, getBeanClass(),
		 "Detail", "Text for the detail message.").setParentProperty(
			PROP_DETAIL_DISPLAY));
	}

	/**
	 * Only the URL is checked. An empty version or missing keystore settings pass validation and
	 * fail only when the action runs.
	 */
	@Override
	public void validateBean(Bean bean) throws BeanValidationException {
		checkNotEmpty(PROP_URL, bean);
	}

}
