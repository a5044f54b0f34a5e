/*
 * Adapts an ExtendedForumConfiguration to a combo box item whose text is a server URL built from
 * protocol, server address and port; it never reports itself as the busy label.
 */
package de.melledor.i4j.extension.components.autoconnect.internal.model;

import de.melledor.i4j.extension.components.autoconnect.internal.ui.ServerUrlComboBoxItem;
import de.melledor.lehel.autoconfig.model.forum.ForumConfigurationWithIpAddress;

import org.apache.commons.lang.StringUtils;

public class ExtendedForumConfigurationWrapper implements ServerUrlComboBoxItem {

    private static final String SECURED_CONNECTION_PROTOCOL = "https";
    private static final String DEFAULT_CONNECTION_PROTOCOL = "http";
    private final ExtendedForumConfiguration item;
    private boolean preferSecuredConnection;

    public ExtendedForumConfigurationWrapper(final ExtendedForumConfiguration item, final boolean preferSecuredConnection) {
        this.item = item;
        this.preferSecuredConnection = preferSecuredConnection;
    }

    public ForumConfigurationWithIpAddress getConfiguration() {
        return item;
    }

    @Override
    public boolean isBusyLabel() {
        return false;
    }

    @Override
    public String getText() {
        String protocol = DEFAULT_CONNECTION_PROTOCOL;
        String port = item.getSystemConfiguration().getForumHTTPPort();
        if (preferSecuredConnection && StringUtils.isNotEmpty(item.getSystemConfiguration().getForumHTTPSPort())) {
            protocol = SECURED_CONNECTION_PROTOCOL;
            port = item.getSystemConfiguration().getForumHTTPSPort();
        }

        return protocol + "://" + item.getServerAddress() + ":" + port;
    }

}
