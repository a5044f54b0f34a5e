/*
 * Describes the secure port retrieval action to the install4j framework. The constructor registers
 * the action's display name, description and action class, then adds one property descriptor per
 * configurable setting, grouped into configuration, request, error handling and progress
 * categories. The secure connection, status display and detail display settings are made parents
 * of the keystore and message properties that depend on them. validateBean is the framework's
 * validation hook and rejects a bean whose URL is empty.
 */
package de.melledor.forum.i4j.actions;

import com.install4j.api.beaninfo.ActionBeanInfo;
import com.install4j.api.beaninfo.BeanValidationException;
import com.install4j.api.beaninfo.BeanValidator;
import com.install4j.api.beaninfo.Install4JPropertyDescriptor;
import com.install4j.api.beans.Bean;

/**
 * Extends ActionBeanInfo to supply editor metadata, and implements BeanValidator so the framework
 * passes configured instances to validateBean.
 */
public class ForumSecurePortRetrievalActionBeanInfo extends ActionBeanInfo implements BeanValidator {

	private static final String ACTION_DESCRIPTION_TEXT = "Action to retrieve the secure port from the configuration interface of an installed FORUM server.";
	
	/**
	 * Each PROP_ name below, apart from the three category labels, is passed to
	 * Install4JPropertyDescriptor.create against the action class, so it must match a property of
	 * ForumSecurePortRetrievalAction exactly as spelled.
	 */
	private static final String PROP_STATUS_MESSAGE = "statusMessage";
	private static final String PROP_STATUS_DISPLAY = "displayStatus";
	private static final String PROP_DETAIL_MESSAGE = "detailMessage";
	private static final String PROP_DETAIL_DISPLAY = "displayDetail";
	private static final String PROP_URL = "url";
	private static final String PROP_TIMEOUT_CONNECTION = "connectTimeout";
	private static final String PROP_TIMEOUT_READ = "readTimeout";
	/**
	 * These three values are group labels given to setPropertyCategory, not property names.
	 */
	private static final String PROP_CATEGORY_PROGRESS = "Progress";
	private static final String PROP_CATEGORY_REQUEST = "Request";
	private static final String PROP_CATEGORY_ERROR = "Error Handling";
	private static final String PROP_VARIABLE_NAME = "varibaleName";
	private static final String PROP_SECURE_CONNEXTION_SUPPORT = "supportSecureConnections";
	private static final String PROP_KEYSTORE_LOCATION ="keystoreLocation";
	private static final String PROP_KEYSTORE_PSW = "keystorePassword";
	
	public ForumSecurePortRetrievalActionBeanInfo() {
		super("Secure Port Retrieval", ACTION_DESCRIPTION_TEXT, null, true, false, null, ForumSecurePortRetrievalAction.class);
		// addPropertyDescriptors calls getBeanClass(), which depends on the class handed to super,
		// so descriptors can only be added after that call.
		addPropertyDescriptors();
	}

	/**
	 * Builds every descriptor through one reused variable; each must be added before the variable
	 * is reassigned, or that property is lost.
	 */
	private void addPropertyDescriptors() {
		//config
		Install4JPropertyDescriptor descriptor = Install4JPropertyDescriptor.create(PROP_VARIABLE_NAME, this.getBeanClass(), "Variable name", "Name of the installer variable");
		descriptor.setPropertyCategory("Configuration");
		addPropertyDescriptor(descriptor);

		//request
		descriptor = Install4JPropertyDescriptor.create(PROP_URL, this.getBeanClass(), "URL", "REST URL to connect with and get the resource for the interface version.");
		descriptor.setPropertyCategory(PROP_CATEGORY_REQUEST);
		addPropertyDescriptor(descriptor);
		
		descriptor = Install4JPropertyDescriptor.create(PROP_SECURE_CONNEXTION_SUPPORT, this.getBeanClass(), "Secure Connection Support", "If activated secure connections will also be used for validation.");
		descriptor.setPropertyCategory(PROP_CATEGORY_REQUEST);
		addPropertyDescriptor(descriptor);
		
		descriptor = Install4JPropertyDescriptor.create(PROP_KEYSTORE_LOCATION, this.getBeanClass(), "Keystore Location", "Path to the keystore file.");
		// The keystore descriptors get a parent property instead of a category, so they sit
		// beneath the secure connection setting rather than forming their own group.
		descriptor.setParentProperty(PROP_SECURE_CONNEXTION_SUPPORT);
		addPropertyDescriptor(descriptor);
		descriptor = Install4JPropertyDescriptor.create(PROP_KEYSTORE_PSW, this.getBeanClass(), "Keystore Password", "Password for the keystore.");
		descriptor.setParentProperty(PROP_SECURE_CONNEXTION_SUPPORT);
		addPropertyDescriptor(descriptor);
		
		
		//error
		descriptor = Install4JPropertyDescriptor.create(PROP_TIMEOUT_CONNECTION, this.getBeanClass(), "Connect Timeout", "Timeout for establishing the socket connection in milliseconds. A timeout of zero is interpreted as an infinite timeout.");
		descriptor.setPropertyCategory(PROP_CATEGORY_ERROR);
		addPropertyDescriptor(descriptor);
		
		descriptor = Install4JPropertyDescriptor.create(PROP_TIMEOUT_READ, this.getBeanClass(), "Read Timeout", "Timeout for reading data from the socket connection in milliseconds. A timeout of zero is interpreted as an infinite timeout.");
		descriptor.setPropertyCategory(PROP_CATEGORY_ERROR);
		addPropertyDescriptor(descriptor);
		
		//progress status
		descriptor = Install4JPropertyDescriptor.create(PROP_STATUS_DISPLAY, this.getBeanClass(), "Show Status", "Activate to display the status message.");
		descriptor.setPropertyCategory(PROP_CATEGORY_PROGRESS);
		addPropertyDescriptor(descriptor);
		
		descriptor = Install4JPropertyDescriptor.create(PROP_STATUS_MESSAGE, this.getBeanClass(), "Status", "Text for the status message.");
		// The status message has no category of its own and is nested under the show-status
		// setting; the detail pair below follows the same pattern.
		descriptor.setParentProperty(PROP_STATUS_DISPLAY);
		addPropertyDescriptor(descriptor);
		
		//progress detail
		descriptor = Install4JPropertyDescriptor.create(PROP_DETAIL_DISPLAY, this.getBeanClass(), "Show Detail", "Activate to display the detail message.");
		descriptor.setPropertyCategory(PROP_CATEGORY_PROGRESS);
		addPropertyDescriptor(descriptor);
		
		descriptor = Install4JPropertyDescriptor.create(PROP_DETAIL_MESSAGE, this.getBeanClass(), "Detail", "Text for the detail message.");
		descriptor.setParentProperty(PROP_DETAIL_DISPLAY);
		addPropertyDescriptor(descriptor);
	}

	@Override
	public void validateBean(Bean bean) throws BeanValidationException {
		// Only the URL is checked: an empty value raises BeanValidationException, while empty
		// timeouts, variable name or keystore fields pass validation.
		checkNotEmpty(PROP_URL, bean);
	}
}
