/*
 * Defines what a view must offer: building its Swing component, toggling a busy state, filling the
 * forum list, and reading or replacing the selected URL.
 */
package de.melledor.i4j.extension.components.autoconnect.internal.ui;

import de.melledor.i4j.extension.components.autoconnect.internal.model.ExtendedForumConfiguration;

import java.util.List;

import javax.swing.JComponent;

/**
 * Common interface for all views of the AutoConnectPanel
 */
public interface AutoConnectViewInterface {
    JComponent createComponent();

    void setBusy(boolean isBusy);

    void setForumConfigurations(List<ExtendedForumConfiguration> forumConfigurations);

    String getCurrentSelectedForumUrl();
    void setCurrentSelectedForumUrl(String url);
}
