/* Stand-in of the install4j API: only the members that this project calls, written from those callers. */
package com.install4j.api.actions;

import com.install4j.api.beans.Bean;
import com.install4j.api.context.Context;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.UserCanceledException;

/** An action of an installer. */
public interface InstallAction extends Bean {
    void init(Context context);

    boolean install(InstallerContext context) throws UserCanceledException;

    void rollback(InstallerContext context);

    boolean isRollbackSupported();
}
