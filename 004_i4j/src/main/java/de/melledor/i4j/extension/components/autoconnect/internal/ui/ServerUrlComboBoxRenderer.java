/*
 * Renders combo box cells. A ServerUrlStatusLabel supplies its own component, a
 * ServerUrlComboBoxItem is drawn from its text by the default renderer, and any other value goes
 * to the default renderer unchanged.
 */
package de.melledor.i4j.extension.components.autoconnect.internal.ui;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.border.Border;

/**
 * Shows a status entry as its own label and a server entry by its text.
 */
class ServerUrlComboBoxRenderer extends DefaultListCellRenderer {

    /**
     * Two pixels of empty space on each side of a text cell, visible to the rest of the package.
     */
    static final Border COMBO_BOX_CELL_BORDER = BorderFactory.createEmptyBorder(2, 2, 2, 2);

    private static final long serialVersionUID = 1L;

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        if (value instanceof ServerUrlStatusLabel) {
            // Status labels bypass the default renderer, so they get neither selection colours nor
            // the cell border.
            return ((ServerUrlStatusLabel) value).getLabelComponent();
        }
        Object text = value instanceof ServerUrlComboBoxItem ? ((ServerUrlComboBoxItem) value).getText() : value;
        Component component = super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
        // Set after calling super, because DefaultListCellRenderer sets its own border on every
        // call and would replace this one.
        setBorder(COMBO_BOX_CELL_BORDER);
        return component;
    }
}
