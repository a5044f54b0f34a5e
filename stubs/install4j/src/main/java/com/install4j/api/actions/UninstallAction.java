/* Stand-in of the install4j API: only the members that this project calls, written from those callers. */
package com.install4j.api.actions;

import com.install4j.api.beans.Bean;
import com.install4j.api.context.Context;
import com.install4j.api.context.UninstallerContext;
import com.install4j.api.context.UserCanceledException;

/** An action of an uninstaller. */
public interface UninstallAction extends Bean {
    void init(Context context);

    boolean uninstall(UninstallerContext context) throws UserCanceledException;
}
