package de.melledor.i4j.extension.util;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Used to provide i18n-support.
 */
public class ResourceLoader {

	/**
	 * Together with the bundle name this gives the base name de/melledor/i4j/extension/messages,
	 * resolved for the default locale.
	 */
	private static final String RESOURCES_BASE_DIR = "de/melledor/i4j/extension/";
	private static final String DEFAULT_RESOURCE_BUNDLE_NAME = "messages";

	private static ResourceBundle MessagesResourceBundle;

	/**
	 * Return the message for the given key from the resource bundle.
	 * 
	 * @param key
	 *            the key (message_de_DE.properties, key) to lookup
	 * 
	 * @return the message for the key
	 */
	public static String getMessage(String key) {
		final ResourceBundle bundle = getDefaultResources();
		// A missing key throws MissingResourceException rather than returning null.
		return bundle.getString(key);
	}

	/**
	 * Return the message for the given key from the resource bundle.
	 * 
	 * @param key
	 *            the key (message_de_DE.properties, key) to lookup
	 * @param arguments
	 *            dynamic parts of the message, replace {0},{1},..in message with
	 *            the arguments
	 * @return the formatted message for the key
	 */
	public static String getMessage(String key, Object... arguments) {
		final ResourceBundle bundle = getDefaultResources();
		// Placeholders follow MessageFormat rules, so a literal apostrophe in a message must be
		// doubled.
		return MessageFormat.format(bundle.getString(key), arguments);
	}

	private static ResourceBundle getDefaultResources() {

		return getResourceBundle();
	}

	/**
	 * Synchronized so the bundle is loaded only once; it is then cached for the lifetime of the
	 * class.
	 */
	private static synchronized ResourceBundle getResourceBundle() {
		if (MessagesResourceBundle == null) {

			MessagesResourceBundle = ResourceBundle.getBundle(RESOURCES_BASE_DIR
					+ DEFAULT_RESOURCE_BUNDLE_NAME);
		}

		return MessagesResourceBundle;
	}

}
