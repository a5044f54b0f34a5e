/*
 * Combo box entries expose display text and a busy-label flag.
 */
package de.melledor.i4j.extension.components.autoconnect.internal.ui;

public interface ServerUrlComboBoxItem {
    boolean isBusyLabel();
    String getText();
}
