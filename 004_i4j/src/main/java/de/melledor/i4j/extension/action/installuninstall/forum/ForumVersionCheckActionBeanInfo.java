/*
 * Describes the forum version check action to install4j. It supplies localized short and long
 * descriptions, exposes the forum URL and the version to match as editable properties in two
 * categories, and rejects the configuration unless both are filled in. All texts are
 * ResourceLoader keys, so each key here needs a matching entry in the message resources.
 */
package de.melledor.i4j.extension.action.installuninstall.forum;

import com.install4j.api.beaninfo.ActionBeanInfo;
import com.install4j.api.beaninfo.BeanValidationException;
import com.install4j.api.beaninfo.BeanValidator;
import com.install4j.api.beaninfo.Install4JPropertyDescriptor;
import com.install4j.api.beans.Bean;

import de.melledor.i4j.extension.util.ResourceLoader;

public class ForumVersionCheckActionBeanInfo extends ActionBeanInfo implements BeanValidator {
	
	private static final String CATEGORY_CONNECTION = "Connection";
	private static final String CATEGORY_SUPPORT = "Support";
	
	/**
	 * These names must match the JavaBean property names of ForumVersionCheckAction, because each
	 * descriptor is created from getBeanClass() by property name.
	 */
	private static final String PROPERTY_FORUM_URL = "forumUrl";
	private static final String PROPERTY_VERSION_TO_MATCH_AGAINST = "versionToMatchAgainst";

	private static final String BEAN_INFO_SHORT_DESCRIPTION = "beanInfo.forumVersionCheck.shortDescription";
	private static final String BEAN_INFO_LONG_DESCRIPTION = "beanInfo.forumVersionCheck.longDescription";
	
	private static final String BEAN_INFO_PROPERTIES_FORUM_URL = "beanInfo.properties.forumUrl";
	private static final String BEAN_INFO_PROPERTIES_FORUM_URL_DESC = "beanInfo.properties.forumUrl.desc";
	private static final String BEAN_INFO_VALIDATION_FORUM_URL = "actionValidation.forumUrl";
	
	private static final String BEAN_INFO_PROPERTIES_VERSION_TO_MATCH = "beanInfo.forumVersionCheck.properties.versionToMatch";
	private static final String BEAN_INFO_PROPERTIES_VERSION_TO_MATCH_DESC = "beanInfo.forumVersionCheck.properties.versionToMatch.desc";
	private static final String BEAN_VALIDATION_VERSION_TO_MATCH = "actionValidation.forumVersionCheck.versionToMatch";

	
	public ForumVersionCheckActionBeanInfo() {
		super(ResourceLoader.getMessage(BEAN_INFO_SHORT_DESCRIPTION), ResourceLoader.getMessage(BEAN_INFO_LONG_DESCRIPTION), null, true, false, null, ForumVersionCheckAction.class);
		
		// The forum URL is grouped under Connection and the version to match under Support.
		addPropertyDescriptor(Install4JPropertyDescriptor.create(
				PROPERTY_FORUM_URL, 
				getBeanClass(), 
				ResourceLoader.getMessage(BEAN_INFO_PROPERTIES_FORUM_URL), 
				ResourceLoader.getMessage(BEAN_INFO_PROPERTIES_FORUM_URL_DESC))
				.setPropertyCategory(CATEGORY_CONNECTION));
		
		addPropertyDescriptor(Install4JPropertyDescriptor.create(
				PROPERTY_VERSION_TO_MATCH_AGAINST, 
				getBeanClass(), 
				ResourceLoader.getMessage(BEAN_INFO_PROPERTIES_VERSION_TO_MATCH),
				ResourceLoader.getMessage(BEAN_INFO_PROPERTIES_VERSION_TO_MATCH_DESC))
				.setPropertyCategory(CATEGORY_SUPPORT));
	}

	/**
	 * Each checkNotEmpty throws BeanValidationException with the given message when its property
	 * is empty. The first empty property therefore stops validation, and its message is the one
	 * reported.
	 */
	@Override
	public void validateBean(Bean bean) throws BeanValidationException {
		checkNotEmpty(PROPERTY_FORUM_URL, ResourceLoader.getMessage(BEAN_INFO_VALIDATION_FORUM_URL), bean);
		checkNotEmpty(PROPERTY_VERSION_TO_MATCH_AGAINST, ResourceLoader.getMessage(BEAN_VALIDATION_VERSION_TO_MATCH), bean);		
	}
}
