/* Stand-in of the install4j API: only the members that this project calls, written from those callers. */
package com.install4j.api.formcomponents;

import com.install4j.api.beans.Bean;

import javax.swing.JComponent;

/** A component of a form screen: left, center and right part, checked when Next is pressed. */
public interface FormComponent extends Bean {
    JComponent createLeftComponent();

    JComponent createCenterComponent();

    JComponent createRightComponent();

    void initialize();

    boolean checkCompleted();
}
