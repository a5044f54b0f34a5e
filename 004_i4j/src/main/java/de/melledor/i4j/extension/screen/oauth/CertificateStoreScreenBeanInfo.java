/*
 * Describes CertificateStoreScreen to install4j as a screen bean with a display name and
 * description; it declares no property descriptors.
 */
package de.melledor.i4j.extension.screen.oauth;

import com.install4j.api.beaninfo.ScreenBeanInfo;

public class CertificateStoreScreenBeanInfo extends ScreenBeanInfo {

	public CertificateStoreScreenBeanInfo() {
		super("Certificate Store screen", "Screen to choose the certificate store of the FORUM server.", null, true, false, null,
				CertificateStoreScreen.class);
	}
}
