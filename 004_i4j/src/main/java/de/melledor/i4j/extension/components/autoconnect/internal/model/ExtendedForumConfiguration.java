/*
 * Pairs a forum configuration with the server address chosen by the presenter, a host name or IP,
 * while the superclass keeps the original IP address.
 */
package de.melledor.i4j.extension.components.autoconnect.internal.model;

import de.melledor.lehel.autoconfig.model.forum.ForumConfigurationWithIpAddress;

public class ExtendedForumConfiguration extends ForumConfigurationWithIpAddress {

    private final String serverAddress;

    public ExtendedForumConfiguration(final ForumConfigurationWithIpAddress origConfig, final String serverAddress) {
        super(origConfig, origConfig.getIpAddress());
        this.serverAddress = serverAddress;
    }

    public String getServerAddress() {
        return serverAddress;
    }

}
