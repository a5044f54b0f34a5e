/*
 * Runs one network scan off the Swing event thread and reports its outcome to the presenter that
 * created it. doInBackground calls the presenter's scanNetwork on a worker thread, and done then
 * runs on the event thread and chooses between the presenter's abort, success and failure
 * callbacks.
 */
package de.melledor.i4j.extension.components.autoconnect.internal.controller;

import de.melledor.i4j.extension.components.autoconnect.internal.model.ExtendedForumConfiguration;

import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

class AutoConnectNetworkScanTask extends SwingWorker<List<ExtendedForumConfiguration>, Void> {

    private AutoConnectPresenter autoConnectPresenter;
    private String forumTargetInterfaceVersion;

    AutoConnectNetworkScanTask(final AutoConnectPresenter autoConnectPresenter, final String forumTargetInterfaceVersion) {
        this.autoConnectPresenter = autoConnectPresenter;
        this.forumTargetInterfaceVersion = forumTargetInterfaceVersion;
    }

    @Override
    protected List<ExtendedForumConfiguration> doInBackground() throws Exception {
        return autoConnectPresenter.scanNetwork(forumTargetInterfaceVersion);
    }

    @Override
    protected void done() {
        // Checked before get(), because get() on a cancelled worker throws CancellationException,
        // which neither catch below handles.
        if (isCancelled()) {
            autoConnectPresenter.onNetworkScanAbort();
        } else {
            try {
                final List<ExtendedForumConfiguration> forumConfigurations = get();
                autoConnectPresenter.onNetworkScanSuccess(forumConfigurations);
            } catch (final ExecutionException exeption) {
                autoConnectPresenter.onNetworkScanFailure(exeption);
            } catch (final InterruptedException e) {
                // TODO handle this exception
            }
        }

    }

}
