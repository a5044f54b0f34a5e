package de.melledor.i4j.extension.forum;

import java.util.Arrays;
import java.util.List;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Reads the plugin interface versions from the FORUM system configuration JSON. Every failure
 * yields an empty list rather than an exception.
 */
public class ForumPluginInterfaceVersionReader {
	
	public static List<String> readInterfaceVersions(String configJson) {
		String[] forumPluginInterfaceVersions = readForumPluginInterfaceVersion(configJson);
		// Arrays.asList gives a fixed-size list, so add and remove throw
		// UnsupportedOperationException.
		return Arrays.asList(forumPluginInterfaceVersions);
	}
	
	
	/**
	 * Try to parse the FORUM Plugin Interface Version from the FORUM's
	 * systemconfiguration JSON
	 * 
	 * @param configJSON
	 * @return the comma separated versions, or an empty array if none could be read
	 */
	private static String[] readForumPluginInterfaceVersion(final String configJSON)
	{
		try {
			final JSONParser parser = new JSONParser();
			Object object = parser.parse(configJSON);
			if (!(object instanceof JSONObject)) {
				return new String[0];
			}

			final JSONObject configRoot = (JSONObject) object;
			Object systemConfigurationObject = configRoot.get("systemConfiguration");
			if (!(systemConfigurationObject instanceof JSONObject))
				return new String[0];

			final JSONObject systemConfiguration = (JSONObject) systemConfigurationObject;
			Object forumPluginInterfaceVersionObject = systemConfiguration.get("forumPluginInterfaceVersion");

			if (forumPluginInterfaceVersionObject instanceof String) {
				String s = (String) forumPluginInterfaceVersionObject;
				// Entries are not trimmed: "1.0, 2.0" gives "1.0" and " 2.0". Trailing empty
				// entries are dropped, but an empty string gives one empty element.
				return s.split(",");
			}
		} catch (Exception e) {
			// in case of error, return empty array
			return new String[0];
		}
		return new String[0];
	}

}
