/* Stand-in of the install4j API: only the members that this project calls, written from those callers. */
package com.install4j.api.screens;

/** Base of a screen of an installer. */
public abstract class AbstractInstallerScreen extends AbstractInstallerOrUninstallerScreen {
}
