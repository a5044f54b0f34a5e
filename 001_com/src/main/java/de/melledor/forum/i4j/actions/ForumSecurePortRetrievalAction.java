/*
 * Install action that GETs JSON from a configured REST URL and reads
 * systemConfiguration.forumHTTPSPort from it. It stores that string in an installer variable whose
 * name is a bean property. install sets up progress, runs the retrieval and writes the variable,
 * and succeeds only for a non-null port. Connection setup matches the version validation action:
 * optional HTTPS from one JKS keystore that also becomes the JVM default SSL context. Request,
 * status and JSON failures are logged and become null.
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

import org.codehaus.jettison.json.JSONObject;

/**
 * As in the validation action, getLogValueForProperty masks only keystorePassword when properties
 * are logged.
 */
public class ForumSecurePortRetrievalAction extends AbstractInstallAction implements PropertyLoggingInterceptor {

  // configure progress interface
	private boolean displayStatus;
	private String statusMessage;

	private boolean displayDetail;
	private String detailMessage;

  /**
   * Jersey client timeouts in milliseconds, both 5000 by default.
   */
  private int connectTimeout = 5000;
  private int readTimeout = 5000;
	private String url;

  // configure secure connection
	private boolean supportSecureConnections;
	private String keystoreLocation;
	private String keystorePassword;

	// temporary context reference
	private Context context;
  /**
   * Name of the installer variable that receives the port. Unlike url, it is returned without
   * variable replacement.
   */
  private String varibaleName;

  @Override
	public boolean install(InstallerContext context) throws UserCanceledException {
		this.context = context;
		initializeProgressInfo(context.getProgressInterface());
		boolean success = true;
    // Retrieval errors are caught inside and give null, so a failed request fails the action.
    try {
      String securePort = retrieveSecurePortFromConfiguration();
      // setVariable runs before the null check, so on failure the variable is written with null.
      context.setVariable(getVaribaleName(), securePort);
      // Example: a body {"systemConfiguration":{"forumHTTPSPort":"8443"}} stores "8443" and
      // returns true. A 404 stores null and returns false.
      success = securePort != null;
    } catch (Exception ex) {
      // the port could not be stored in the variable
      success = false;
    }
		context.getProgressInterface().setIndeterminateProgress(false);
    return success;
  }

  private String retrieveSecurePortFromConfiguration() {
		Client client = null;
    ClientResponse response;
    try {
      // The keystore is opened only for an HTTPS URL with secure connection support on. Plain
      // HTTP never opens it, and HTTPS without support trusts as the JVM does.
      boolean useHTTPs = isSupportSecureConnections() && new URL(getUrl()).getProtocol().contains("https");

			// A keystore load failure in the secure branch is logged like any other failure and
			// yields null.
			client =
			 useHTTPs ? Client.create(configureClientForHTTPS(true)) :
			    Client.create();

			client.setReadTimeout(readTimeout);
			client.setConnectTimeout(connectTimeout);

      response = client.resource(getUrl()).get(ClientResponse.class);

      // A status of 400 or above becomes an exception, so it shares the catch's logging and null
      // result.
      if (!isResourceAvailable(response)) {
        throw new IllegalStateException("Resource not accessable.");
      }

      JSONObject jsonResponse = new JSONObject(response.getEntity(String.class));
      // Throws when systemConfiguration or forumHTTPSPort is missing, which also ends in null.
      return jsonResponse.getJSONObject("systemConfiguration").getString("forumHTTPSPort");

		} catch (Exception exc) {
			Util.log(exc);
			return null;
		} finally {

      // Runs after the return value is computed, so the client is released on success and on
      // failure.
      if (client != null) {
        client.destroy();
      }
    }

  }

  /**
   * One JKS store serves as both trust store and key store, protected by a single password. The
   * protocol is TLS 1.2. As a side effect, the JVM-wide SSL defaults are replaced.
   */
  private ClientConfig configureClientForHTTPS(boolean performHostVerification) throws IOException, CertificateException, NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
		ClientConfig config = new DefaultClientConfig();
		KeyStore ks = KeyStore.getInstance("JKS"); //Change type here
    // A missing keystore file throws here, and the caller's catch turns that into a null port.
    ks.load(new FileInputStream(getKeystoreLocation()), getKeystorePassword().toCharArray());

		TrustManagerFactory tmf =TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    tmf.init(ks);

    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(ks, getKeystorePassword().toCharArray()); //Last parameter here is keystore password

		SSLContext ctx = SSLContext.getInstance("TLSv1.2");
		ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

		// Affects every later HTTPS connection in the process that relies on the defaults, not
		// only this client.
		SSLContext.setDefault(ctx);

		HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());

    ForumHostnameVerifier hostnameVerifier = new ForumHostnameVerifier(performHostVerification);
    // retrieveSecurePortFromConfiguration always passes true, so the host name is checked against
    // the certificate.
    config.getProperties().put(HTTPSProperties.PROPERTY_HTTPS_PROPERTIES, new HTTPSProperties(hostnameVerifier, ctx));
		return config;
  }

  private boolean isResourceAvailable(ClientResponse response) {
		// Example: 200 and 302 pass because they are below 400, while 401 and 503 fail.
		return (response != null) && response.getStatus() < ClientResponse.Status.BAD_REQUEST.getStatusCode();
	}

  private void initializeProgressInfo(ProgressInterface progressInterface) {
		// install switches indeterminate mode off again after the retrieval.
		progressInterface.setIndeterminateProgress(true);

		if (displayStatus) {
			progressInterface.setStatusMessage(getStatusMessage());
		}

		if (displayDetail) {
			progressInterface.setDetailMessage(getDetailMessage());
    }
  }

  /**
   * A null or empty name reaches setVariable unchanged. Any exception from that call makes install
   * return false.
   */
  public String getVaribaleName() {
    return varibaleName;
  }

  public void setVaribaleName(String varibaleName) {
    this.varibaleName = varibaleName;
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

	public String getUrl() {
		// Resolved on each call, so the request URL reflects the installer variables current at
		// install time.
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
