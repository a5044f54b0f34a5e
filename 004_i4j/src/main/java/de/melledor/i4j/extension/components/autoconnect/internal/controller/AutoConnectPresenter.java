/*
 * Coordinates the view and the background scan. scanNetworkAsync marks the view busy and starts an
 * AutoConnectNetworkScanTask, which runs scanNetwork on a worker thread and then calls one of the
 * onNetworkScan callbacks on the event thread. Each of these callbacks clears the busy state and
 * hands the view either the found configurations or null. scanNetwork gets raw results from a
 * lazily created ServerUrlAutoConfigHandler, pairs each with a server address and then drops the
 * handler, so the next scan creates a fresh one. Component creation and URL get/set go straight to
 * the view.
 */
package de.melledor.i4j.extension.components.autoconnect.internal.controller;

import com.install4j.api.Util;

import de.melledor.i4j.extension.components.autoconnect.internal.model.ExtendedForumConfiguration;
import de.melledor.i4j.extension.components.autoconnect.internal.ui.AutoConnectViewInterface;
import de.melledor.lehel.autoconfig.model.forum.ForumConfigurationWithIpAddress;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.JComponent;

public class AutoConnectPresenter {

    private final AutoConnectViewInterface viewInterface;
    /**
     * Holds only the most recently started task, so abortNetworkScan can cancel just that one.
     */
    private AutoConnectNetworkScanTask autoConnectNetworkScanTask;
    private ServerUrlAutoConfigHandler configHandler;
    private final boolean resolveIpToHostname;

    public AutoConnectPresenter(final AutoConnectViewInterface autoConnectComboBox, final boolean resolveIpToHostname) {
        viewInterface = autoConnectComboBox;
        this.resolveIpToHostname = resolveIpToHostname;
    }

    public void scanNetworkAsync(String forumTargetInterfaceVersion) {
        // A new task is needed per call because a SwingWorker can be executed only once.
        autoConnectNetworkScanTask = new AutoConnectNetworkScanTask(this, forumTargetInterfaceVersion);
        viewInterface.setBusy(true);
        autoConnectNetworkScanTask.execute();
    }

    /**
     * Perform the actual scanning process for forum configuration entries.
     * @return The found forum entries, each extended by its server address (the host name if
     * resolving is enabled and succeeds, otherwise the IP address).
     */
    List<ExtendedForumConfiguration> scanNetwork(String forumTargetInterfaceVersion) {
        Util.logInfo(this, "Start network searching for Forum Server installations.");
        final List<ForumConfigurationWithIpAddress> origConfig = getServerUrlAutoConfigHandler().getScannedForumConfigurations(forumTargetInterfaceVersion);
        final List<ExtendedForumConfiguration> hostNameConfig = new ArrayList<ExtendedForumConfiguration>(origConfig.size());

        for (final ForumConfigurationWithIpAddress config : origConfig) {
            // The IP address is the default and stays in place when resolving is off or the lookup
            // throws.
            String serverAddress = config.getIpAddress();

            if (resolveIpToHostname) {
                try {
                    // getCanonicalHostName returns the textual IP when reverse lookup fails, so
                    // the result may still be an IP address.
                    serverAddress = InetAddress.getByName(config.getIpAddress()).getCanonicalHostName();
                } catch (final UnknownHostException e) {
                    Util.log(e);
                }
            }

            hostNameConfig.add(new ExtendedForumConfiguration(config, serverAddress));
        }

        // cleanup
        configHandler = null;

        return hostNameConfig;
    }

    public void abortNetworkScan() {
        // The isDone check skips a task that has already finished; cancel(true) interrupts the
        // worker, and done then reports an abort.
        if (autoConnectNetworkScanTask != null && !autoConnectNetworkScanTask.isDone()) {
            autoConnectNetworkScanTask.cancel(true);
        }
    }

    void onNetworkScanSuccess(final List<ExtendedForumConfiguration> forumConfigurations) {
        Util.logInfo(this, "Finished network searching for Forum Server installations successful.");
        viewInterface.setBusy(false);
        viewInterface.setForumConfigurations(forumConfigurations);
    }

    void onNetworkScanAbort() {
        Util.logInfo(this, "Aborded network searching for Forum Server installations successful.");
        viewInterface.setBusy(false);
        // Both abort and failure pass null instead of a list of configurations.
        viewInterface.setForumConfigurations(null);
    }

    void onNetworkScanFailure(final ExecutionException exeption) {
        Util.logError(this, "Error occured during network search for Forum Server.");
        Util.log(exeption);
        viewInterface.setBusy(false);
        viewInterface.setForumConfigurations(null);
    }

    /**
     * Creates the handler on first use, and again after scanNetwork has cleared it; being
     * protected, subclasses may supply a different handler.
     */
    protected ServerUrlAutoConfigHandler getServerUrlAutoConfigHandler() {
        if (configHandler == null) {
            configHandler = new ServerUrlAutoConfigHandler();
        }

        return configHandler;
    }

    public JComponent createComponent() {
        return viewInterface.createComponent();
    }

    public String getCurrentSelectedForumUrl() {
        return viewInterface.getCurrentSelectedForumUrl();
    }

    public void setCurrentSelectedForumUrl(final String url) {
        viewInterface.setCurrentSelectedForumUrl(url);
    }

}
