/*
 * Edits the combo box's URL through a borderless text field. Action listeners go straight to that
 * field, which fires them when Enter is pressed.
 */
package de.melledor.i4j.extension.components.autoconnect.internal.ui;

import de.melledor.i4j.extension.components.autoconnect.internal.model.ExtendedForumConfigurationWrapper;

import java.awt.Component;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxEditor;
import javax.swing.JTextField;

class ServerUrlComboBoxEditor implements ComboBoxEditor {

    private final JTextField urlInput;

    ServerUrlComboBoxEditor() {
        super();
        urlInput = new JTextField();
        urlInput.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
    }

    @Override
    public Component getEditorComponent() {
        return urlInput;
    }

    @Override
    public void setItem(Object item) {
        // Only wrapper entries change the text; a status entry or a String passed here leaves the
        // current text as it is.
        if (item != null && item instanceof ExtendedForumConfigurationWrapper) {
            urlInput.setText(((ExtendedForumConfigurationWrapper) item).getText());
        }
    }

    @Override
    public Object getItem() {
        // Returns the plain String in the field, never a wrapper, so callers get exactly what is
        // shown.
        return urlInput.getText();
    }

    @Override
    public void selectAll() {
        urlInput.selectAll();
    }

    @Override
    public void addActionListener(ActionListener actionListener) {
        urlInput.addActionListener(actionListener);
    }

    @Override
    public void removeActionListener(ActionListener actionListener) {
        urlInput.removeActionListener(actionListener);
    }
}
