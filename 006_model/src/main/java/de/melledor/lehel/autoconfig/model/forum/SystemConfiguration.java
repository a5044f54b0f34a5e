/*
 * Describes the ports, plugin interface version and service URLs of a forum server as a JAXB root
 * element inside ForumConfiguration. Every value is a String that is stored and returned
 * unchanged, with no parsing, trimming or range check, so a port such as "8443" stays text and
 * callers must convert and validate it themselves. Any value that is never set stays null.
 */
package de.melledor.lehel.autoconfig.model.forum;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class SystemConfiguration {
    /**
     * Ports are plain strings, and null means unset. A caller that parses one with
     * Integer.parseInt gets NumberFormatException for empty or non-numeric text and must still
     * check the 0 to 65535 range on its own.
     */
    private String forumHTTPPort;
    private String forumHTTPSPort;
    private String forumIIOPPort;
    private String forumIIOPSPort;
    /**
     * The mutual-auth port is a separate field from the plain IIOPS port, and neither value is
     * derived from the other.
     */
    private String forumIIOPSMutualAuthPort;
    private String forumJmsBrokerPort;
    private String forumJmsCommunicationPort;
    /**
     * The plugin interface version is an opaque string; nothing here compares or orders versions,
     * so any compatibility check belongs to the caller.
     */
    private String forumPluginInterfaceVersion;
    /**
     * The URL fields hold complete addresses exactly as received; nothing here joins them with a
     * host or port, checks their syntax or normalises slashes.
     */
    private String forumAuthenticationURL;
    private String forumWorklistURL;
    private String forumLicensesURL;
    private String forumPluginManagementURL;
    private String forumOauthTokenURL;
    private String forumOauthClientAdministrationURL;

    public String getForumHTTPPort() {
        return forumHTTPPort;
    }

    public void setForumHTTPPort(String forumHTTPPort) {
        this.forumHTTPPort = forumHTTPPort;
    }

    public String getForumHTTPSPort() {
        return forumHTTPSPort;
    }

    public void setForumHTTPSPort(String forumHTTPSPort) {
        this.forumHTTPSPort = forumHTTPSPort;
    }

    public String getForumIIOPPort() {
        return forumIIOPPort;
    }

    public void setForumIIOPPort(String forumIIOPPort) {
        this.forumIIOPPort = forumIIOPPort;
    }

    public String getForumIIOPSPort() {
        return forumIIOPSPort;
    }

    public void setForumIIOPSPort(String forumIIOPSPort) {
        this.forumIIOPSPort = forumIIOPSPort;
    }

    public String getForumIIOPSMutualAuthPort() {
        return forumIIOPSMutualAuthPort;
    }

    public void setForumIIOPSMutualAuthPort(String forumIIOPSMutualAuthPort) {
        this.forumIIOPSMutualAuthPort = forumIIOPSMutualAuthPort;
    }

    public String getForumPluginInterfaceVersion() {
        return forumPluginInterfaceVersion;
    }

    public void setForumPluginInterfaceVersion(String forumPluginInterfaceVersion) {
        this.forumPluginInterfaceVersion = forumPluginInterfaceVersion;
    }

    public String getForumAuthenticationURL() {
        return forumAuthenticationURL;
    }

    public void setForumAuthenticationURL(String forumAuthenticationURL) {
        this.forumAuthenticationURL = forumAuthenticationURL;
    }

    public String getForumJmsBrokerPort() { return forumJmsBrokerPort; }

    public void setForumJmsBrokerPort(String forumJmsBrokerPort) { this.forumJmsBrokerPort = forumJmsBrokerPort; }

    public String getForumJmsCommunicationPort() { return forumJmsCommunicationPort; }

    public void setForumJmsCommunicationPort(final String forumJmsCommunicationPort) {
        this.forumJmsCommunicationPort = forumJmsCommunicationPort;
    }

    public String getForumWorklistURL() {
        return forumWorklistURL;
    }

    public void setForumWorklistURL(final String forumWorklistURL) {
        this.forumWorklistURL = forumWorklistURL;
    }

    public String getForumLicensesURL() {
        return forumLicensesURL;
    }

    public void setForumLicensesURL(final String forumLicensesURL) {
        this.forumLicensesURL = forumLicensesURL;
    }

    public String getForumPluginManagementURL() {
        return forumPluginManagementURL;
    }

    public void setForumPluginManagementURL(final String forumPluginManagementURL) {
        this.forumPluginManagementURL = forumPluginManagementURL;
    }

    public String getForumOauthTokenURL() {
        return forumOauthTokenURL;
    }

    public void setForumOauthTokenURL(String forumOauthTokenURL) {
        this.forumOauthTokenURL = forumOauthTokenURL;
    }

    public String getForumOauthClientAdministrationURL() {
        return forumOauthClientAdministrationURL;
    }

    public void setForumOauthClientAdministrationURL(String forumOauthClientAdministrationURL) {
        this.forumOauthClientAdministrationURL = forumOauthClientAdministrationURL;
    }

    /**
     * Wraps each value in single quotes so that empty strings stay visible. A null field prints as
     * 'null', which looks the same as the literal text null. Values appear in field declaration
     * order, not accessor order.
     */
    @Override
    public String toString() {
        return "SystemConfiguration{" +
                "forumHTTPPort='" + forumHTTPPort + '\'' +
                ", forumHTTPSPort='" + forumHTTPSPort + '\'' +
                ", forumIIOPPort='" + forumIIOPPort + '\'' +
                ", forumIIOPSPort='" + forumIIOPSPort + '\'' +
                ", forumIIOPSMutualAuthPort='" + forumIIOPSMutualAuthPort + '\'' +
                ", forumJmsBrokerPort='" + forumJmsBrokerPort + '\'' +
                ", forumJmsCommunicationPort='" + forumJmsCommunicationPort + '\'' +
                ", forumPluginInterfaceVersion='" + forumPluginInterfaceVersion + '\'' +
                ", forumAuthenticationURL='" + forumAuthenticationURL + '\'' +
                ", forumWorklistURL='" + forumWorklistURL + '\'' +
                ", forumLicensesURL='" + forumLicensesURL + '\'' +
                ", forumPluginManagementURL='" + forumPluginManagementURL + '\'' +
                ", forumOauthTokenURL='" + forumOauthTokenURL + '\'' +
                ", forumOauthClientAdministrationURL='" + forumOauthClientAdministrationURL + '\'' +
                '}';
    }
}
