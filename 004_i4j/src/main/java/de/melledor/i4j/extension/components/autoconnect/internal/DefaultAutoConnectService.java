/*
 * Gives callers a Swing component for picking a forum server URL, and passes scan, abort and URL
 * get/set requests on to the presenter taken from that component. createComboBoxComponent must run
 * first: until it does, presenter is null, so scan and abort do nothing, the getter returns an
 * empty string and the setter drops the URL.
 */
package de.melledor.i4j.extension.components.autoconnect.internal;

import de.melledor.i4j.extension.components.autoconnect.AutoConnectService;
import de.melledor.i4j.extension.components.autoconnect.internal.controller.AutoConnectPresenter;
import de.melledor.i4j.extension.components.autoconnect.internal.ui.ServerUrlComboBoxComponent;

import javax.swing.JComponent;

/**
 * The {@link DefaultAutoConnectService} is responsible for creating a {@link ServerUrlComboBoxComponent} and setting
 * and retrieving the forum server url represented by that component.
 *
 */
public class DefaultAutoConnectService implements AutoConnectService {

    private AutoConnectPresenter presenter;
    private boolean preferSecuredConnection;
    private boolean discoverOnlyLocalhost;
    private final boolean resolveIpToHostname;

    public DefaultAutoConnectService(final boolean preferSecuredConnection, final boolean discoverOnlyLocalhost, boolean resolveIpToHostname) {
        this.preferSecuredConnection = preferSecuredConnection;
        this.discoverOnlyLocalhost = discoverOnlyLocalhost;
        this.resolveIpToHostname = resolveIpToHostname;
    }

    /**
     * Each call builds a new combo box component and replaces the stored presenter, so all later
     * calls act only on the most recently created component.
     */
    public JComponent createComboBoxComponent() {
        // The three constructor flags are passed through unchanged, so they are fixed for every
        // component this service creates.
        final ServerUrlComboBoxComponent autoConnectComboBox = new ServerUrlComboBoxComponent(preferSecuredConnection, discoverOnlyLocalhost, resolveIpToHostname);
        presenter = autoConnectComboBox.getPresenter();
        return presenter.createComponent();
    }

    public void scanNetworkForForumConfigurations(String forumTargetInterfaceVersion) {
        if (presenter != null) {
            presenter.scanNetworkAsync(forumTargetInterfaceVersion);
        }
    }

    public void abortNetworkScan() {
        if (presenter != null) {
            presenter.abortNetworkScan();
        }
    }

    public String getCurrentSelectedForumUrl() {
        if (presenter != null) {
            return presenter.getCurrentSelectedForumUrl();
        }
        return "";
    }

    public void setCurrentSelectedForumUrl(final String url) {
        if (presenter != null) {
            presenter.setCurrentSelectedForumUrl(url);
        }
    }

}
