/* Stand-in of the install4j API: only the members that this project calls, written from those callers. */
package com.install4j.api.screens;

import com.install4j.api.beans.AbstractBean;
import com.install4j.api.context.InstallerContext;

import javax.swing.JComponent;

/** Base of a screen: a component with title and subtitle; next() decides whether the wizard moves on. */
public abstract class AbstractInstallerOrUninstallerScreen extends AbstractBean {

    public abstract JComponent createComponent();

    public abstract String getTitle();

    public abstract String getSubTitle();

    public boolean isFillHorizontal() {
        return false;
    }

    public boolean isFillVertical() {
        return false;
    }

    public boolean isNextVisible() {
        return true;
    }

    public boolean next() {
        return true;
    }

    public InstallerContext getInstallerContext() {
        return (InstallerContext) getContext();
    }
}
