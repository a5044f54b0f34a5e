/* Stand-in of the install4j API: only the members that this project calls, written from those callers. */
package com.install4j.api.actions;

/** Base of an action that runs in installers and uninstallers alike. */
public abstract class AbstractInstallOrUninstallAction extends AbstractInstallAction implements UninstallAction {
}
