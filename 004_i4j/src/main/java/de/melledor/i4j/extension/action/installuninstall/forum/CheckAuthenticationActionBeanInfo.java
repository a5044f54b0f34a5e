/*
 * Declares the four editable properties of CheckAuthenticationAction for the install4j editor and
 * validates three of them. password, username and the result variable name go into the
 * Authentication category, and forumUrl goes into Connection. Each label and description is looked
 * up through ResourceLoader when the constructor runs. validateBean requires forumUrl, username
 * and password to be non-empty. The result variable name may stay empty, and in that case the
 * action stores no result.
 */
package de.melledor.i4j.extension.action.installuninstall.forum;

import com.install4j.api.beaninfo.ActionBeanInfo;
import com.install4j.api.beaninfo.BeanValidationException;
import com.install4j.api.beaninfo.BeanValidator;
import com.install4j.api.beaninfo.Install4JPropertyDescriptor;
import com.install4j.api.beans.Bean;

import de.melledor.i4j.extension.util.ResourceLoader;

public class CheckAuthenticationActionBeanInfo extends ActionBeanInfo implements BeanValidator {

	private static final String CATEGORY_AUTHENTICATION = "Authentication"; //$NON-NLS-1$

	private static final String CATEGORY_CONNECTION = "Connection"; //$NON-NLS-1$

	/**
	 * Optional, so validateBean has no check for it.
	 */
	private static final String PROPERTY_AUTHENTICATION_RESULT_VARIABLE_NAME = "authenticationResultVariableName"; //$NON-NLS-1$

	/**
	 * Must stay equal to the name masked in CheckAuthenticationAction.getLogValueForProperty and
	 * to its getPassword and setPassword pair.
	 */
	private static final String PROPERTY_PASSWORD = "password"; //$NON-NLS-1$

	private static final String PROPERTY_USERNAME = "username"; //$NON-NLS-1$

	/**
	 * The property is forumUrl, matching getForumUrl and setForumUrl, even though the constant is
	 * called PROPERTY_URL.
	 */
	private static final String PROPERTY_URL = "forumUrl"; //$NON-NLS-1$

	/* Bean info keys start here */
	private static final String BEAN_INFO_SHORT_DESCRIPTION = "beanInfo.checkAuthenticationAction.shortDescription"; //$NON-NLS-1$

	private static final String BEAN_INFO_LONG_DESCRIPTION = "beanInfo.checkAuthenticationAction.longDescription"; //$NON-NLS-1$

	/**
	 * These property keys have no action-specific prefix, unlike the description and
	 * result-variable keys, so other bean infos that share them get the same texts.
	 */
	private static final String BEAN_INFO_PROPERTIES_PASSWORD = "beanInfo.properties.password"; //$NON-NLS-1$

	private static final String BEAN_INFO_PROPERTIES_PASSWORD_DESC = "beanInfo.properties.password.desc"; //$NON-NLS-1$

	private static final String BEAN_INFO_PROPERTIES_FORUM_URL = "beanInfo.properties.forumUrl"; //$NON-NLS-1$

	private static final String BEAN_INFO_PROPERTIES_FORUM_URL_DESC = "beanInfo.properties.forumUrl.desc"; //$NON-NLS-1$

	private static final String BEAN_INFO_PROPERTIES_USERNAME = "beanInfo.properties.username"; //$NON-NLS-1$

	private static final String BEAN_INFO_PROPERTIES_USERNAME_DECS = "beanInfo.properties.username.desc"; //$NON-NLS-1$

	private static final String BEAN_INFO_PROPERTIES_AUTHENTICATION_RESULT_VARIABLE_NAME = "beanInfo.checkAuthenticationAction.properties.authenticationResultVariableName"; //$NON-NLS-1$

	private static final String BEAN_INFO_PROPERTIES_AUTHENTICATION_RESULT_VARIABLE_NAME_DESC = "beanInfo.checkAuthenticationAction.properties.authenticationResultVariableName.desc"; //$NON-NLS-1$

	/* Validation keys start here */
	private static final String VALIDATION_FORUM_URL = "actionValidation.forumUrl"; //$NON-NLS-1$

	private static final String VALIDATION_USERNAME = "actionValidation.username"; //$NON-NLS-1$

	private static final String VALIDATION_PASSWORD = "actionValidation.password"; //$NON-NLS-1$

	public CheckAuthenticationActionBeanInfo() {
		// Texts are fetched when this object is built, and the action class passed last is the
		// class each descriptor below is created against.
		super(ResourceLoader.getMessage(BEAN_INFO_SHORT_DESCRIPTION), ResourceLoader.getMessage(BEAN_INFO_LONG_DESCRIPTION), null, true, false, null,
				CheckAuthenticationAction.class);

		// Descriptors are registered in this order: password, forumUrl, username, then the result
		// variable name.
		Install4JPropertyDescriptor passwordPropertyDescriptor = Install4JPropertyDescriptor.create(PROPERTY_PASSWORD, getBeanClass(),
				ResourceLoader.getMessage(BEAN_INFO_PROPERTIES_PASSWORD), ResourceLoader.getMessage(BEAN_INFO_PROPERTIES_PASSWORD_DESC));

		passwordPropertyDescriptor.setPropertyCategory(CATEGORY_AUTHENTICATION);

		addPropertyDescriptor(passwordPropertyDescriptor);

		Install4JPropertyDescriptor forumUrlPropertyDescriptor = Install4JPropertyDescriptor.create(PROPERTY_URL, getBeanClass(),
				ResourceLoader.getMessage(BEAN_INFO_PROPERTIES_FORUM_URL), ResourceLoader.getMessage(BEAN_INFO_PROPERTIES_FORUM_URL_DESC));

		forumUrlPropertyDescriptor.setPropertyCategory(CATEGORY_CONNECTION);

		addPropertyDescriptor(forumUrlPropertyDescriptor);

		Install4JPropertyDescriptor usernamePropertyDescriptor = Install4JPropertyDescriptor.create(PROPERTY_USERNAME, getBeanClass(),
				ResourceLoader.getMessage(BEAN_INFO_PROPERTIES_USERNAME), ResourceLoader.getMessage(BEAN_INFO_PROPERTIES_USERNAME_DECS));

		usernamePropertyDescriptor.setPropertyCategory(CATEGORY_AUTHENTICATION);

		addPropertyDescriptor(usernamePropertyDescriptor);

		Install4JPropertyDescriptor authenticationResultVariableNamePropertyDescriptor = Install4JPropertyDescriptor.create(
				PROPERTY_AUTHENTICATION_RESULT_VARIABLE_NAME, getBeanClass(),
				ResourceLoader.getMessage(BEAN_INFO_PROPERTIES_AUTHENTICATION_RESULT_VARIABLE_NAME),
				ResourceLoader.getMessage(BEAN_INFO_PROPERTIES_AUTHENTICATION_RESULT_VARIABLE_NAME_DESC));

		// The result variable property is grouped with the credentials, not with the connection
		// settings.
		authenticationResultVariableNamePropertyDescriptor.setPropertyCategory(CATEGORY_AUTHENTICATION);

		addPropertyDescriptor(authenticationResultVariableNamePropertyDescriptor);
	}

	@Override
	public void validateBean(Bean parm) throws BeanValidationException {
		// The checks run in the order URL, user name, password, and a thrown
		// BeanValidationException leaves the method, so only the first empty property is reported.
		checkNotEmpty(PROPERTY_URL, ResourceLoader.getMessage(VALIDATION_FORUM_URL), parm);
		checkNotEmpty(PROPERTY_USERNAME, ResourceLoader.getMessage(VALIDATION_USERNAME), parm);
		checkNotEmpty(PROPERTY_PASSWORD, ResourceLoader.getMessage(VALIDATION_PASSWORD), parm);
	}

}
