package de.melledor.i4j.extension.components.autoconnect.internal.ui;

import javax.swing.DefaultComboBoxModel;

/**
 * Mutable model of the server URL combo box, so the combo box's addItem and removeAllItems work.
 * Adding selects nothing, so the editor keeps its text.
 */
class ServerUrlComboBoxModel extends DefaultComboBoxModel<ServerUrlComboBoxItem> {

    private static final long serialVersionUID = 1L;

    @Override
    public void addElement(ServerUrlComboBoxItem item) {
        insertElementAt(item, getSize());
    }
}
