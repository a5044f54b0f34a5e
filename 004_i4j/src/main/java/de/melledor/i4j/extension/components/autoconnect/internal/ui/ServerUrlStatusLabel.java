/*
 * Status entry for the server URL combo box. It wraps a JLabel bordered like the combo's cells,
 * always reports itself as a busy label, and takes its text from that label.
 */
package de.melledor.i4j.extension.components.autoconnect.internal.ui;

import javax.swing.JLabel;

class ServerUrlStatusLabel implements ServerUrlComboBoxItem {

    private final JLabel item;

    ServerUrlStatusLabel(String statusMessage) {
        this(new JLabel(statusMessage));
    }

    ServerUrlStatusLabel(JLabel item) {
        super();
        this.item = item;
        this.item.setBorder(ServerUrlComboBoxRenderer.COMBO_BOX_CELL_BORDER);
    }

    public JLabel getLabelComponent() {
        return item;
    }

    @Override
    public boolean isBusyLabel() {
        return true;
    }

    @Override
    public String getText() {
        return item.getText();
    }
}
