/*
 * Install action that fetches JSON from a configured REST URL and succeeds only when its
 * systemInformation.forumInterfaceVersion equals the configured version. install stores the
 * context and starts indeterminate progress. It then runs the request and the comparison, and
 * finally ends indeterminate progress. String properties pass through installer variable
 * replacement each time they are read. For HTTPS with secure support on, one JKS keystore supplies
 * both trust and client keys, and the resulting TLS context also becomes the JVM default.
 */
package de.melledor.forum.i4j.actions;

import com.install4j.api.Util;
import com.install4j.api.actions.AbstractInstallAction;
import com.install4j.api.beans.PropertyLoggingInterceptor;
import com.install4j.api.context.Context;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.ProgressInterface;
import com.install4j.api.context.UserCanceledException;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.config.ClientConfig;
import com.sun.jersey.api.client.config.DefaultClientConfig;
import com.sun.jersey.client.urlconnection.HTTPSProperties;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

/**
 * PropertyLoggingInterceptor lets getLogValueForProperty mask the keystore password when bean
 * properties are logged.
 */
public class ForumInterfaceVersionValidationAction extends AbstractInstallAction implements PropertyLoggingInterceptor {

	// configure progress interface
	private boolean displayStatus;
	/**
	 * Shown only when displayStatus is true. The same rule applies to detailMessage and
	 * displayDetail.
	 */
	private String statusMessage;

	private boolean displayDetail;
	private String detailMessage;

	// configure request
	private int connectTimeout = 5000;
	/**
	 * Both timeouts are in milliseconds, 5000 by default, and are passed to the Jersey client
	 * unchanged.
	 */
	private int readTimeout = 5000;
	/**
	 * The raw value may contain installer variables. The getter resolves them, so the value
	 * compared is the one current at install time.
	 */
	private String forumInterfaceVersion;
	private String url;

	// configure secure connection
	private boolean supportSecureConnections;
	/**
	 * Read only when the URL is https and supportSecureConnections is true.
	 */
	private String keystoreLocation;
	private String keystorePassword;

	// temporary context reference
	private Context context;

	@Override
	public boolean install(InstallerContext context) throws UserCanceledException {
		// Must be stored before isVersionEqual runs, because isVersionValid reads it to check
		// unattended mode.
		this.context = context;
		initializeProgressInfo(context.getProgressInterface());

		// isVersionEqual turns every exception into false, so install reaches the progress reset
		// below in every such case.
		boolean isMatching = isVersionEqual();

		context.getProgressInterface().setIndeterminateProgress(false);
		return isMatching;
	}

	private boolean isVersionEqual() {
		Client client = null;
    ClientResponse response;
		try {
      // The keystore is opened only for an HTTPS URL with secure connection support on. Plain
      // HTTP never opens it, and HTTPS without support trusts as the JVM does.
      boolean useHTTPs = isSupportSecureConnections() && new URL(getUrl()).getProtocol().contains("https");

			// configureClientForHTTPS replaces the JVM-wide default SSL context. A later plain
			// Client.create() in the same process therefore also trusts this keystore.
			client =
			 useHTTPs ? Client.create(configureClientForHTTPS(true)) :
			    Client.create();

			// The timeouts are set before the resource is built, so they apply to the GET below.
			client.setReadTimeout(readTimeout);
			client.setConnectTimeout(connectTimeout);

			// A bad URL, a refused connection or a timeout throws here and ends in the catch as
			// false.
			response = client.resource(getUrl()).get(ClientResponse.class);

      // Short-circuit: the body is read only for a status below 400. For example, 200 goes on to
      // JSON parsing, while 404 returns false unparsed.
      return isResourceAvailable(response) && isVersionValid(response.getEntity(String.class));
		} catch (Exception exc) {
			// Malformed JSON and missing keys also arrive here, so they are logged and count as a
			// mismatch.
			Util.log(exc);
			return false;
		} finally {

      // client is still null if the keystore setup threw, so destroy is guarded.
      if (client != null) {
        client.destroy();
      }
    }

  }

  /**
   * Throws JSONException when systemInformation or forumInterfaceVersion is absent. The comparison
   * is exact and case-sensitive, so "1.2" and "1.2.0" differ.
   */
  private boolean isVersionValid(String rawResponse) throws JSONException {
    JSONObject jsonResponse = new JSONObject(rawResponse);
    String versionFromServer = jsonResponse.getJSONObject("systemInformation").getString("forumInterfaceVersion");
    boolean isVersionEqual = getForumInterfaceVersion().equals(versionFromServer);

    // The error is logged only when unattended. Interactive runs just get false back.
    if (!isVersionEqual && context.isUnattended()) {
      Util.logError(null, String.format(
          "ForumInterfaceVersion do not match with required one. Installation abort. [%s:%s]",
          getForumInterfaceVersion(), versionFromServer));
    }
    return isVersionEqual;
  }

  /**
   * Builds the Jersey HTTPS config. The one keystore must hold the server's trusted certificate
   * and may hold a client key, both under the same password. Side effect: the new context becomes
   * the JVM default SSL context and the default HttpsURLConnection socket factory.
   */
  private ClientConfig configureClientForHTTPS(boolean performHostVerification) throws IOException, CertificateException, NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
		ClientConfig config = new DefaultClientConfig();
		KeyStore ks = KeyStore.getInstance("JKS"); //Change type here
    // A missing file throws FileNotFoundException, which propagates to the catch in
    // isVersionEqual.
    ks.load(new FileInputStream(getKeystoreLocation()), getKeystorePassword().toCharArray());

		TrustManagerFactory tmf =TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    // Trust anchors come only from this keystore, not from the JVM's default trust store.
    tmf.init(ks);

    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(ks, getKeystorePassword().toCharArray()); //Last parameter here is keystore password

		// Pins the protocol to TLS 1.2. The null SecureRandom selects the default source.
		SSLContext ctx = SSLContext.getInstance("TLSv1.2");
		ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

		// Process-wide: any later connection that relies on the defaults uses this keystore too.
		SSLContext.setDefault(ctx);

		HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());

    ForumHostnameVerifier hostnameVerifier = new ForumHostnameVerifier(performHostVerification);
    
    // Gives Jersey's URLConnection client the verifier and context directly, so this request uses
    // them regardless of the defaults.
    config.getProperties().put(HTTPSProperties.PROPERTY_HTTPS_PROPERTIES, new HTTPSProperties(hostnameVerifier, ctx));
		return config;
  }

	private boolean isResourceAvailable(ClientResponse response) {
		// Any status below 400 counts as available, for example 200 or 204. Statuses such as 404
		// or 500 do not.
		return (response != null) && response.getStatus() < ClientResponse.Status.BAD_REQUEST.getStatusCode();
	}

	private void initializeProgressInfo(ProgressInterface progressInterface) {
		// Progress stays indeterminate until install resets it after the request.
		progressInterface.setIndeterminateProgress(true);

		if (displayStatus) {
			progressInterface.setStatusMessage(getStatusMessage());
		}

		if (displayDetail) {
			progressInterface.setDetailMessage(getDetailMessage());
		}
  }

	public boolean isDisplayStatus() {
		return displayStatus;
	}

	public void setDisplayStatus(boolean displayStatus) {
		this.displayStatus = displayStatus;
	}

	public boolean isDisplayDetail() {
		return displayDetail;
	}

	public void setDisplayDetail(boolean displayDetail) {
		this.displayDetail = displayDetail;
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	public void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}

	public String getDetailMessage() {
		return detailMessage;
	}

	public void setDetailMessage(String detailMessage) {
		this.detailMessage = detailMessage;
	}

  public String getForumInterfaceVersion() {
		// Resolved on every call, so setting an installer variable later changes the version
		// expected.
		return replaceVariables(forumInterfaceVersion);
  }

  public void setForumInterfaceVersion(String forumInterfaceVersion) {
		this.forumInterfaceVersion = forumInterfaceVersion;
	}

	public String getUrl() {
		return replaceVariables(url);
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getConnectTimeout() {
		return connectTimeout;
	}

	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public int getReadTimeout() {
		return readTimeout;
	}

	public void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}

	public boolean isSupportSecureConnections() {
		return supportSecureConnections;
	}

	public void setSupportSecureConnections(boolean supportSecureConnections) {
		this.supportSecureConnections = supportSecureConnections;
  }

  public String getKeystoreLocation() {
		return replaceVariables(keystoreLocation);
	}

	public void setKeystoreLocation(String keystoreLocation) {
		this.keystoreLocation = keystoreLocation;
	}

	public String getKeystorePassword() {
		return replaceVariables(keystorePassword);
	}

	public void setKeystorePassword(String keystorePassword) {
		this.keystorePassword = keystorePassword;
	}

	@Override
	public Object getLogValueForProperty(String propertyName, Object propertyValue) {
		// The literal must equal the bean property name for masking to apply. Every other property
		// is logged as given.
		if (propertyName.equals("keystorePassword")) {
			return "[ logging not supported ]";
		}
		return propertyValue;
	}
}
