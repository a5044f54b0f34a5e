/*
 * Describes OAuthPluginRegisterScreen to install4j with a display name, a description and five
 * editable properties sorted into three designer categories. Each property string must match a
 * getter and setter pair on the screen class, for example "passwordVariableName" maps to
 * getPasswordVariableName and setPasswordVariableName. As a BeanValidator, it rejects a
 * configuration that leaves the FORUM URL variable name empty.
 */
package de.melledor.i4j.extension.screen.oauth;

import com.install4j.api.beaninfo.BeanValidationException;
import com.install4j.api.beaninfo.BeanValidator;
import com.install4j.api.beaninfo.Install4JPropertyDescriptor;
import com.install4j.api.beaninfo.ScreenBeanInfo;
import com.install4j.api.beans.Bean;

public class OAuthPluginRegisterScreenBeanInfo extends ScreenBeanInfo implements BeanValidator {

	// categories
	private static final String CATEGORY_VARIOUS = "Various";
	/**
	 * Category names group the properties in the install4j property editor.
	 */
	private static final String CATEGORY_CONNECTION = "Connection";
	private static final String CATEGORY_AUTHENTICATION = "Authentication";

	// properties
	private static final String PROPERTY_FORUM_URL = "forumUrlVariableName";
	/**
	 * Renaming the screen's accessors without updating these names breaks the binding between
	 * designer property and bean.
	 */
	private static final String PROPERTY_PASSWORD = "passwordVariableName";
	private static final String PROPERTY_SHOW_AUTHENTICATION = "showAuthentication";
	private static final String PROPERTY_SKIP_AUTHENTICATION_VARIABLE_NAME = "skipAuthenticationVariableName";
	private static final String PROPERTY_USERNAME = "userNameVariableName";

	public OAuthPluginRegisterScreenBeanInfo() {
		super("FORUM Oauth Screen", "Screen to discover available FORUM installations, including authorization.", null, true,
				false, null, OAuthPluginRegisterScreen.class);

		// Each descriptor binds a property of the bean class to a display name and description,
		// then assigns it to a category.
		addPropertyDescriptor(Install4JPropertyDescriptor.create(PROPERTY_FORUM_URL, getBeanClass(), "FORUM URL", "The variable name for the FORUM URL to use.").setPropertyCategory(CATEGORY_CONNECTION));

		addPropertyDescriptor(Install4JPropertyDescriptor.create(PROPERTY_PASSWORD, getBeanClass(), "Password", "The variable name for the password used for authentication.").setPropertyCategory(CATEGORY_AUTHENTICATION));
		addPropertyDescriptor(Install4JPropertyDescriptor.create(PROPERTY_SHOW_AUTHENTICATION, getBeanClass(), "Show authentication", "Set this property to false if you want to hide the authentication part of the screen. Otherwise, set it to true.").setPropertyCategory(CATEGORY_VARIOUS));
		addPropertyDescriptor(Install4JPropertyDescriptor.create(PROPERTY_SKIP_AUTHENTICATION_VARIABLE_NAME, getBeanClass(), "Skip authentication variable", "The variable name for (boolean) variable that is set to true if the user skips the authentication. Leave this property if you do not need the result.").setPropertyCategory(CATEGORY_VARIOUS));
		addPropertyDescriptor(Install4JPropertyDescriptor.create(PROPERTY_USERNAME, getBeanClass(), "Username", "The variable name of the username for the authentication.").setPropertyCategory(CATEGORY_AUTHENTICATION));
	}

	/**
	 * Only the FORUM URL variable name is required; checkNotEmpty raises a BeanValidationException
	 * carrying "Missing FORUM URL" when it is empty. The other properties are not checked here.
	 */
	@Override
	public void validateBean(Bean bean) throws BeanValidationException {
		checkNotEmpty(PROPERTY_FORUM_URL, "Missing FORUM URL", bean);
	}

}
