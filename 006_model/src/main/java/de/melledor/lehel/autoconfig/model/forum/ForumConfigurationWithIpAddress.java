/*
 * Pairs the contents of an existing ForumConfiguration with an IP address. The constructor takes
 * over the five part references instead of copying the parts, so the new object and the source
 * share the same nested instances, and a change made through one is visible through the other.
 */
package de.melledor.lehel.autoconfig.model.forum;

public class ForumConfigurationWithIpAddress extends ForumConfiguration {
    private String ipAddress;

    /**
     * Passing null for forumConfiguration throws NullPointerException at the first field read;
     * ipAddress is stored exactly as given, null included.
     */
    public ForumConfigurationWithIpAddress(final ForumConfiguration forumConfiguration, final String ipAddress) {
        this.dicomConfiguration = forumConfiguration.dicomConfiguration;
        this.systemInformation = forumConfiguration.systemInformation;
        this.systemConfiguration = forumConfiguration.systemConfiguration;
        this.metaInformation = forumConfiguration.metaInformation;
        this.timeInformation = forumConfiguration.timeInformation;
        this.ipAddress = ipAddress;
    }

    public String getIpAddress() {
        return this.ipAddress;
    }

    public void setIpAddress(final String ipAddress) {
        this.ipAddress = ipAddress;
    }

    @Override
    public String toString() {
        return "ForumConfigurationWithIpAddress{" +
                "ipAddress=" + ipAddress +
                ", dicomConfiguration=" + dicomConfiguration +
                ", systemInformation=" + systemInformation +
                ", systemConfiguration=" + systemConfiguration +
                ", metaInformation=" + metaInformation +
                '}';
    }

}
