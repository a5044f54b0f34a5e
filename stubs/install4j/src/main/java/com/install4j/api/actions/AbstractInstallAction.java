/* Stand-in of the install4j API: only the members that this project calls, written from those callers. */
package com.install4j.api.actions;

import com.install4j.api.beans.AbstractBean;
import com.install4j.api.context.Context;
import com.install4j.api.context.InstallerContext;

/** Base of an installer action: rolled back when a later action fails; rollback does nothing unless the action overrides it. */
public abstract class AbstractInstallAction extends AbstractBean implements InstallAction {

    public void init(Context context) {
        setContext(context);
    }

    public void rollback(InstallerContext context) {
    }

    public boolean isRollbackSupported() {
        return true;
    }
}
