/*
 * Loads a key store of the JVM's default type from a stream. Every certificate check goes to the
 * X509 trust manager that the default TrustManagerFactory builds over that store, so only chains
 * the store vouches for pass.
 */
package de.melledor.i4j.extension.forum.TrustManager;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trusts exactly the certificates held in the given certificate store.
 */
public class CustomKeystoreCertificateTrustManager implements X509TrustManager {

	private final X509TrustManager delegate;

	/**
	 * Loads the store and closes its stream. A wrong passphrase or an unreadable store throws.
	 */
	public CustomKeystoreCertificateTrustManager(InputStream certificateStore, String passphrase) throws IOException, GeneralSecurityException {
		KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
		try (InputStream in = certificateStore) {
			// A null passphrase loads the store without checking its integrity. The try closes the
			// caller's stream even when loading throws.
			keyStore.load(in, passphrase == null ? null : passphrase.toCharArray());
		}
		TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trustManagerFactory.init(keyStore);
		X509TrustManager x509TrustManager = null;
		// The factory's array may hold trust managers of other kinds, so only an X509TrustManager
		// is kept. With more than one, the last is used.
		for (TrustManager trustManager : trustManagerFactory.getTrustManagers()) {
			if (trustManager instanceof X509TrustManager) {
				x509TrustManager = (X509TrustManager) trustManager;
			}
		}
		delegate = x509TrustManager;
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		// The chain passes through unchanged, and one the store does not vouch for makes the
		// delegate throw CertificateException.
		delegate.checkClientTrusted(chain, authType);
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		delegate.checkServerTrusted(chain, authType);
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return delegate.getAcceptedIssuers();
	}
}
