/* Stand-in of the install4j API: only the members that this project calls, written from those callers. */
package com.install4j.api.formcomponents;

import com.install4j.api.beans.AbstractBean;

import javax.swing.JComponent;

/** Base of a form component: no left or right part, always completed. */
public abstract class AbstractFormComponent extends AbstractBean implements FormComponent {

    public JComponent createLeftComponent() {
        return null;
    }

    public JComponent createRightComponent() {
        return null;
    }

    public boolean isFillCenterHorizontal() {
        return false;
    }

    public boolean isFillCenterVertical() {
        return false;
    }

    public void initialize() {
    }

    public boolean checkCompleted() {
        return true;
    }
}
