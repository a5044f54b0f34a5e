/* Stand-in of the install4j API: only the members that this project calls, written from those callers. */
package com.install4j.runtime.util;

import javax.swing.JLabel;
import javax.swing.UIManager;

/** A help icon that shows its text as tooltip. */
public class ToolTipHelpLabel extends JLabel {
    private static final long serialVersionUID = 1L;

    public ToolTipHelpLabel(String helpText) {
        super(UIManager.getIcon("OptionPane.questionIcon"));
        setToolTipText(helpText);
    }
}
