/*
 * Adapts a caller's JComboBox<String>, replacing its model with a DefaultComboBoxModel and
 * wrapping its editor so that setItem is ignored while an update counter is positive. Appends and
 * key-driven reselection both raise that counter, so changing the selection never overwrites the
 * text being typed. After each typed key, the selection is reset to the item whose text equals the
 * editor's text, or to none.
 */
package de.melledor.i4j.extension.control;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.ComboBoxEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

public class AppendableComboBox {

    private JComboBox<String> _comboBox;
    private final DefaultComboBoxModel<String> _comboBoxModel;
    private final IgnoringComboBoxEditor _ignoringComboBoxEditor;

    public AppendableComboBox(JComboBox<String> comboBox) {
        _comboBox = comboBox;
        _comboBoxModel = new DefaultComboBoxModel<>();
        // Installing a fresh model drops whatever items the passed combo box held.
        comboBox.setModel(_comboBoxModel);
        // Wraps the combo box's current editor, so the look-and-feel text field stays in use.
        _ignoringComboBoxEditor = new IgnoringComboBoxEditor(comboBox.getEditor());
        comboBox.setEditor(_ignoringComboBoxEditor);

        _ignoringComboBoxEditor.getEditorComponent().addKeyListener(new SelectionClearingKeyAdapter(comboBox, _ignoringComboBoxEditor));
    }

    public void addActionListener(ActionListener actionListener) {
        _comboBox.addActionListener(actionListener);
    }

    public void addElement(String connectionName) {
        // DefaultComboBoxModel.addElement selects the first element added while nothing is
        // selected, which would copy it into the editor. The counter blocks that write around the
        // append.
        _ignoringComboBoxEditor.pushUpdating();
        _comboBoxModel.addElement(connectionName);
        _ignoringComboBoxEditor.popUpdating();
    }

    public ActionListener[] getActionListeners() {
        return _comboBox.getActionListeners();
    }

    public void removeActionListener(ActionListener actionListener) {
        _comboBox.removeActionListener(actionListener);
    }

    private static class SelectionClearingKeyAdapter extends KeyAdapter {
        private final JComboBox<String> _comboBox;
        private final IgnoringComboBoxEditor _ignoringComboBoxEditor;

        private SelectionClearingKeyAdapter(JComboBox<String> comboBox, IgnoringComboBoxEditor ignoringComboBoxEditor) {
            _comboBox = comboBox;
            _ignoringComboBoxEditor = ignoringComboBoxEditor;
        }

        @Override
        public void keyTyped(KeyEvent e) {
            // Deferred because keyTyped fires before the text field inserts the character; the
            // later run sees the updated text.
            SwingUtilities.invokeLater(() -> {
                _ignoringComboBoxEditor.pushUpdating();
                // Clears the selection, then selects any item equal to the text, with the last
                // match winning. For example, with items "a" and "b", typing "b" selects index 1,
                // while "c" leaves -1. Editor writes stay suppressed throughout.
                _comboBox.setSelectedIndex(-1);

                for (int i = 0; i < _comboBox.getItemCount(); i++) {
                    if (_comboBox.getItemAt(i).equals(_ignoringComboBoxEditor.getItem().toString())) {
                        _comboBox.setSelectedIndex(i);
                    }
                }
                _ignoringComboBoxEditor.popUpdating();
            });
        }
    }

    private static class IgnoringComboBoxEditor implements ComboBoxEditor {

        private final ComboBoxEditor _originalEditor;
        /**
         * A counter rather than a flag, so nested push and pop pairs keep suppressing writes until
         * the outermost pop.
         */
        private final AtomicInteger _updating = new AtomicInteger();

        private IgnoringComboBoxEditor(ComboBoxEditor originalEditor) {
            _originalEditor = originalEditor;
        }

        @Override
        public void addActionListener(ActionListener l) {
            _originalEditor.addActionListener(l);
        }

        @Override
        public Component getEditorComponent() {
            return _originalEditor.getEditorComponent();
        }

        @Override
        public Object getItem() {
            return _originalEditor.getItem();
        }

        public boolean isUpdating() {
            return _updating.get() > 0;
        }

        public void popUpdating() {
            _updating.decrementAndGet();
        }

        public void pushUpdating() {
            _updating.incrementAndGet();
        }

        @Override
        public void removeActionListener(ActionListener l) {
            _originalEditor.removeActionListener(l);
        }

        @Override
        public void selectAll() {
            _originalEditor.selectAll();
        }

        @Override
        public void setItem(Object anObject) {
            // Writes from the combo box are dropped while any push is still unmatched by a pop.
            if (!isUpdating()) {
                _originalEditor.setItem(anObject);
            }
        }
    }
}
