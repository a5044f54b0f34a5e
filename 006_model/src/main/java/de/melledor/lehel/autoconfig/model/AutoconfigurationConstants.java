/*
 * Holds shared string constants for autoconfiguration: two DNS-SD service types in the local
 * domain, the REST context root and a resource path, the key "url", a user name, and fragments for
 * building an http URL from a host and a port.
 */
package de.melledor.lehel.autoconfig.model;

public class AutoconfigurationConstants {
    public static final String BONJOUR_SERVICE_TYPE_FORUM = "_czmforum._tcp.local.";
    public static final String BONJOUR_SERVICE_TYPE_GD = "_czmgd._tcp.local.";

    public static final String CONTEXT_ROOT = "/rest/forum/autoconfig";
    public static final String AUTOCONFIG_URI_BASE_PATH = "";

    public static final String URI_FORUMCONFIGURATION = "/forumconfiguration";

    public static final String URL = "url";

    public static final String HTTP_PROTOCOL = "http://";
    public static final String COLON = ":";
    public static final String SQUARE_BRACKET_OPEN = "[";
    public static final String SQUARE_BRACKET_CLOSE = "]";

    public static final String AUTOCONFIGURATION_USER = "Autoconfiguration";
}
