/* Stand-in of the install4j API: only the members that this project calls, written from those callers. */
package com.install4j.api.actions;

import com.install4j.api.beans.AbstractBean;
import com.install4j.api.context.Context;

/** Base of an uninstaller action. */
public abstract class AbstractUninstallAction extends AbstractBean implements UninstallAction {

    public void init(Context context) {
        setContext(context);
    }
}
