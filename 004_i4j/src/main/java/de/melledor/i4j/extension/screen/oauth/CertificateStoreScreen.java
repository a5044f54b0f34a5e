/*
 * Collects a certificate store location, password and type from a CertificateStoreUI panel and
 * publishes them as installer variables when the user moves on. createComponent keeps the panel in
 * a field that next reads, so the panel must be built before next runs.
 */
package de.melledor.i4j.extension.screen.oauth;

import com.install4j.api.screens.AbstractInstallerScreen;

import de.melledor.i4j.extension.model.CERTIFICATE_STORE_TYPE;

import javax.swing.JComponent;

public class CertificateStoreScreen extends AbstractInstallerScreen {

	private CertificateStoreUI ui;

	@Override
	public JComponent createComponent() {
		ui = new CertificateStoreUI();
		return ui;
	}

	@Override
	public String getTitle() {
		return "Certificate Store screen";
	}

	@Override
	public String getSubTitle() {
		return "Certifacte store screen view";
	}

	@Override
	public boolean isFillVertical() {
		return true;
	}

	@Override
	public boolean isFillHorizontal() {
		return true;
	}

	@Override
	public boolean next() {
		final String password = ui.getPassword();
		final String certificateStoreUrl = ui.getCertificateStoreUrl();
		final CERTIFICATE_STORE_TYPE certificateStoreType = ui.getCertificateStoreType();

		getInstallerContext().setVariable("forumCertificateStore", certificateStoreUrl);
		getInstallerContext().setVariable("forumCertificateStorePass", password);

		getInstallerContext().setVariable("forumCertificateStoreType", certificateStoreType);

		// Only the store location is registered as a response file variable; the password and type
		// are set as variables without being registered.
		getInstallerContext().registerResponseFileVariable("forumCertificateStore");

		// The FORUM type may advance with any location, while any other type needs a non-empty
		// location: another type with "" returns false and keeps the user on this screen.
		return (certificateStoreType.equals(CERTIFICATE_STORE_TYPE.FORUM)) || (!certificateStoreUrl.isEmpty());
	}

}
