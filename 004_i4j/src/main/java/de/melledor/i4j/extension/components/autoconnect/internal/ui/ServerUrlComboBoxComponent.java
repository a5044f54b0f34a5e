/*
 * Lays out an editable combo box of forum configurations with a busy spinner beside it, and
 * creates its own presenter with itself as the view. createComponent builds the widgets onto this
 * panel and must run before the other view methods. setBusy tolerates an earlier call, but the
 * others use the combo box without a null check. setForumConfigurations rebuilds the list each
 * time. It optionally keeps only configurations at the local LAN address, and falls back to a
 * single status entry when nothing remains. The selected URL is read from and written to the
 * editor's text rather than the model's selection, so typed text counts as the selection.
 */
package de.melledor.i4j.extension.components.autoconnect.internal.ui;

import de.melledor.i4j.extension.components.autoconnect.internal.controller.AutoConnectPresenter;
import de.melledor.i4j.extension.components.autoconnect.internal.model.ExtendedForumConfiguration;
import de.melledor.i4j.extension.components.autoconnect.internal.model.ExtendedForumConfigurationWrapper;
import de.melledor.i4j.extension.util.Net;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.KeyListener;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jdesktop.swingx.JXBusyLabel;

/**
 * ComboBox implementation of AutoConnectView
 */
public class ServerUrlComboBoxComponent extends JPanel implements AutoConnectViewInterface {
    /**
     * Shown as the only combo entry whenever a refresh adds no configuration.
     */
    protected static final String NO_FORUM_FOUND_STATUS_MSG = "No FORUM server installations were found during network search.";
    private final static String ERROR_MESSAGE_GET_LOCAL_HOST = "The JDK InetAddress.getlocalHost() method unexpectedly returned null.";
    private final static String ERROR_MESSAGE_UNKNOWN_HOST = "Failed to determine LAN address: %s";
    private static final long serialVersionUID = -6889535676964202102L;
    private static final int PREFERRED_WIDTH = 300;
    private static final int PREFERRED_HEIGHT = 20;
    private static final int BUSY_LABEL_SIZE = 16;
    private JComboBox<ServerUrlComboBoxItem> serverUrlComboBox;
    private JXBusyLabel busyLabel;
    /**
     * Gap between the combo box and the spinner; setBusy sets its width to 5 or 0, so no space is
     * left when the spinner is hidden.
     */
    private Component padding = Box.createRigidArea(new Dimension(5, 0));
    private AutoConnectPresenter autoConnectPresenter;
    private boolean preferSecuredConnection;
    private boolean discoverOnlyLocalhost;

    /**
     * The two flags are kept for filtering and wrapping in setForumConfigurations;
     * resolveIpToHostname is only handed to the presenter.
     */
    public ServerUrlComboBoxComponent(boolean preferSecuredConnection, boolean discoverOnlyLocalhost, boolean resolveIpToHostname) {
        this.preferSecuredConnection = preferSecuredConnection;
        this.discoverOnlyLocalhost = discoverOnlyLocalhost;
        this.autoConnectPresenter = new AutoConnectPresenter(this, resolveIpToHostname);
    }



    public AutoConnectPresenter getPresenter() {
        return this.autoConnectPresenter;
    }

    @Override
    public JComponent createComponent() {
        // Builds onto this panel and returns it, placing the combo box, padding and spinner left
        // to right.
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

        serverUrlComboBox = new JComboBox<>();
        // Editable with a custom editor, so getCurrentSelectedForumUrl and
        // setCurrentSelectedForumUrl work on the editor's text field rather than the selected
        // model item.
        serverUrlComboBox.setEditable(true);
        serverUrlComboBox.setModel(new ServerUrlComboBoxModel());
        serverUrlComboBox.setRenderer(new ServerUrlComboBoxRenderer());
        serverUrlComboBox.setEditor(new ServerUrlComboBoxEditor());
        serverUrlComboBox.setPreferredSize(new Dimension(PREFERRED_WIDTH, PREFERRED_HEIGHT));

        busyLabel = new JXBusyLabel(new Dimension(BUSY_LABEL_SIZE, BUSY_LABEL_SIZE));

        add(serverUrlComboBox);
        add(padding);
        add(busyLabel);

        return this;
    }

    @Override
    public void setBusy(boolean isBusy) {
        // busyLabel exists only after createComponent, so an earlier call does nothing.
        if (busyLabel != null) {
            busyLabel.setVisible(isBusy);
            busyLabel.setBusy(isBusy);
            padding.setPreferredSize(new Dimension(isBusy ? 5 : 0, 0));
        }
    }

    @Override
    public void setForumConfigurations(List<ExtendedForumConfiguration> forumConfigurations) {

        // Every call replaces the whole list; a null or empty argument skips the loop and ends
        // with the status entry.
        serverUrlComboBox.removeAllItems();

        if (forumConfigurations != null && forumConfigurations.size() >= 1) {
            for (ExtendedForumConfiguration forumConfiguration : forumConfigurations) {
                if (discoverOnlyLocalhost) {
                    try {
                        if (Net.getLocalHostLANAddress().toString().substring(1).equals(forumConfiguration.getIpAddress()))
                            serverUrlComboBox.addItem(new ExtendedForumConfigurationWrapper(forumConfiguration, preferSecuredConnection));
                    } catch (Exception e) {
                        // nop
                    }
                } else {
                    // Every configuration is wrapped with the preferSecuredConnection flag, which
                    // the wrapper's display text can depend on.
                    serverUrlComboBox.addItem(new ExtendedForumConfigurationWrapper(forumConfiguration, preferSecuredConnection));
                }
            }
        }
        if (serverUrlComboBox.getItemCount() >= 1) {
            // Selecting index 0 pushes that wrapper's text into the editor, so it is done only
            // while the editor is empty and text the user typed is never overwritten.
            if (!isComboBoxItemEdited())
                serverUrlComboBox.setSelectedIndex(0);
        } else {
            // Also reached when the localhost filter rejected every configuration; the status
            // entry is added but not explicitly selected.
            serverUrlComboBox.addItem(new ServerUrlStatusLabel(NO_FORUM_FOUND_STATUS_MSG));
        }

        // Closing and reopening an open popup makes it redisplay with the new item count.
        if (serverUrlComboBox.isPopupVisible()) {
            serverUrlComboBox.hidePopup();
            serverUrlComboBox.showPopup();
        }
    }


    /**
     * Redirects key listeners to the editor's text field, so callers hear keys typed into the URL
     * rather than keys on the panel.
     */
    @Override
    public void addKeyListener(KeyListener keyListener) {
        serverUrlComboBox.getEditor().getEditorComponent().addKeyListener(keyListener);
    }

    public Component getTextField() {
        return serverUrlComboBox.getEditor().getEditorComponent();
    }

    /**
     * Counts as edited when the editor text is non-empty; any editor component other than a
     * JTextField counts as not edited.
     */
    private boolean isComboBoxItemEdited() {
        Object editedItem = serverUrlComboBox.getEditor().getEditorComponent();
        if (editedItem instanceof JTextField) {
            return !"".equals(((JTextField) editedItem).getText());
        }
        return false;
    }

    @Override
    public String getCurrentSelectedForumUrl() {
        // The editor returns its raw text, so a typed URL is reported even if it matches no list
        // entry.
        return serverUrlComboBox.getEditor().getItem().toString();
    }

    @Override
    public void setCurrentSelectedForumUrl(String url) {
        // Changes only the text and leaves the model's selection as it is; a non-JTextField editor
        // ignores the call.
        Object editedItem = serverUrlComboBox.getEditor().getEditorComponent();

        if (editedItem instanceof JTextField) {

            ((JTextField) editedItem).setText(url);
        }
    }
}
