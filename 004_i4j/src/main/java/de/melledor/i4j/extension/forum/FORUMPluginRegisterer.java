package de.melledor.i4j.extension.forum;

import de.melledor.i4j.extension.forum.TrustManager.CustomKeystoreCertificateTrustManager;
import de.melledor.i4j.extension.forum.rest.HTTPRequest;
import de.melledor.i4j.extension.forum.rest.HTTPRequest.HTTPResult;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.util.List;

import javax.net.ssl.TrustManager;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Contains method to register/unregister plugin from FORUM
 */
public class FORUMPluginRegisterer
{
	/**
	 * Used when the system configuration has no string value for the registration URL.
	 */
	public static final String FORUM_PLUGIN_REGISTRATION_DEFAULT_PATH = "/auth/clients";
	
	/**
	 * Try to register the plugin with FORUM and return the plugin secret
	 * 
	 * @param service selected FORUM service
	 * @param pluginIdentifier
	 *            , e.g. de.melledor.forum.ccs or de.wb.forum.cloudimportdirectory
	 * @param forumUser
	 *            user who can access running FORUM
	 * @param forumPassword
	 *            password for access to running FORUM
	 * @param certificateStore
	 *            location of the store containing the certificate of FORUM
	 * @param certificateStorePassphrase
	 *            for accessing the store
	 * @param logMessages
	 *            list to put additional log messages into
	 * @return the plugin secret or null on failure
	 */
	public static String registerPluginWithFORUM(final ForumService service, String pluginIdentifier, String forumUser, String forumPassword, String certificateStore,
			String certificateStorePassphrase, final List<String> logMessages)
	{
		// 1. Load system configuration from FORUM to determine the correct port for OAuth2 client registration
		final HTTPResult configJSON = HTTPRequest.performRequest("GET",
				service.getInetAddress().getHostAddress(), service.getPort(),
				service.getPath(), null, null, null, null);
		
		// A missing result code and any status other than 200 both abort before the port is read.
		if (configJSON.getResultCode() == null || configJSON.getResultCode().intValue() != HttpURLConnection.HTTP_OK) {
			logMessages.add("Failed to read FORUM system config");
			return null;
		}
		
		// 2. Parse JSON to determine FORUM server's HTTPs port
		final Integer httpsPort = readForumPluginHTTPsPort(configJSON.getBody());
		
		// The port must lie in 0..65535. A null means the field was missing or not numeric.
		if (httpsPort==null || httpsPort.intValue()<0 || httpsPort.intValue()>65535) {
			logMessages.add("Invalid FORUM HTTPS port, was "+httpsPort);
			return null;
		}
		
		final String registrationPath = readForumPluginRegistrationPath(configJSON.getBody());
		
		if (registrationPath==null) {
			logMessages.add("Failed to read FORUM registration path");
			return null;
		}
		
		// 3. Attempt to register plugin
		try
		{
			// The store file backs the trust manager for the HTTPS registration call.
			InputStream certificateStoreInputStream=new FileInputStream(certificateStore);
			final TrustManager trustManager=new CustomKeystoreCertificateTrustManager(certificateStoreInputStream, certificateStorePassphrase);
			
			// The config is read from the service's own port, but registration goes to the HTTPS
			// port from that config on the same host.
			final String psk = performRegistration(service.getInetAddress().getHostAddress(), httpsPort.intValue(), registrationPath, trustManager, pluginIdentifier, forumUser, forumPassword, logMessages);
			return psk;
		}
		catch (Exception e)
		{
			// Any exception, including a missing store file, is recorded and returns null.
			logMessages.add("Registration failed with exception: "+e.getMessage());
			return null;
		}
	}

	/**
	 * Try to unregister the plugin from FORUM
	 * 
	 * @param pluginIdentifier
	 *            , e.g. de.melledor.forum.ccs or de.wb.forum.cloudimportdirectory
	 * @param forumUser
	 *            user who can access running FORUM
	 * @param forumPassword
	 *            password for access to running FORUM
	 * @param certificateStore
	 *            location of the store containing the certificate of FORUM
	 * @param certificateStorePassphrase
	 *            for accessing the store
	 * @param logMessages
	 *            list to put additional log messages into
	 * @return true if unregistration succeeded, false otherwise
	 */
	public static boolean unregisterPluginFromFORUM(final ForumService service, String pluginIdentifier, String forumUser, String forumPassword, String certificateStore,
			String certificateStorePassphrase, final List<String> logMessages)
	{
		// 1. Load system configuration from FORUM to determine the correct port for OAuth2 client registration
		final HTTPResult configJSON = HTTPRequest.performRequest("GET",
				service.getInetAddress().getHostAddress(), service.getPort(),
				service.getPath(), null, null, null, null);
		
		if (configJSON.getResultCode() == null || configJSON.getResultCode().intValue() != HttpURLConnection.HTTP_OK) {
			logMessages.add("Failed to read FORUM system config");
			return false;
		}
		
		// 2. Parse JSON to determine FORUM server's HTTPs port
		final Integer httpsPort = readForumPluginHTTPsPort(configJSON.getBody());
		
		if (httpsPort==null || httpsPort.intValue()<0 || httpsPort.intValue()>65535) {
			logMessages.add("Invalid FORUM HTTPS port, was "+httpsPort);
			return false;
		}
		
		final String registrationPath = readForumPluginRegistrationPath(configJSON.getBody());
		
		if (registrationPath==null) {
			logMessages.add("Failed to read FORUM registration path");
			return false;
		}
		
		try
		{
			InputStream certificateStoreInputStream=new FileInputStream(certificateStore);
			final TrustManager trustManager=new CustomKeystoreCertificateTrustManager(certificateStoreInputStream, certificateStorePassphrase);
			
			// 3. Perform deregistration
			return performDeregistration(service.getInetAddress().getHostAddress(), httpsPort.intValue(), registrationPath, trustManager, pluginIdentifier, forumUser, forumPassword, logMessages);
		}
		catch (final Exception e)
		{
			// As for registration, the exception message is recorded here.
			logMessages.add("Deregistration failed with exception: "+e.getMessage());
			return false;
		}
	}

	/**
	 * Perform the registration and return the secret
	 * @param host forum host
	 * @param httpsPort
	 * @param registrationPath
	 * @param trustManager
	 * @param pluginIdentifier
	 * @param forumUser
	 * @param forumPassword
	 * @param logMessages
	 * @return the client secret or null on failure
	 */
	private static String performRegistration(final String host, final int httpsPort, final String registrationPath, final TrustManager trustManager, final String pluginIdentifier, String forumUser, String forumPassword, final List<String> logMessages)
	{
		logMessages.add("Will register using "+host+":"+httpsPort+registrationPath);
		
		final JSONObject body=new JSONObject();
		// Slashes become underscores, e.g. "a/b" gives client id "a_b". The GET and DELETE paths
		// apply the same replacement, so all three address the same client.
		body.put("client_id", pluginIdentifier.replaceAll("/", "_"));
		
		final JSONArray grantTypes=new JSONArray();
		// Only the client_credentials grant is requested.
		grantTypes.add("client_credentials");
		body.put("authorized_grant_types",grantTypes);
		
		HTTPResult result = HTTPRequest.performRequest("POST", host, httpsPort,
				registrationPath, trustManager, forumUser+":"+forumPassword,
				"application/json", body.toJSONString().getBytes(Charset.forName("UTF-8")));
	
		// A 409 means the client already exists, so its secret is read back with a GET. A slash is
		// added only if missing, e.g. "/auth/clients" and "a/b" give "/auth/clients/a_b".
		if (result.getResultCode()!=null&&result.getResultCode().intValue()==HttpURLConnection.HTTP_CONFLICT) {
			logMessages.add("Plugin already registered, reading old PSK information");
			result = HTTPRequest.performRequest("GET", host, httpsPort,
					registrationPath+(registrationPath.endsWith("/")?"":"/")+pluginIdentifier.replaceAll("/", "_"), trustManager, forumUser+":"+forumPassword,
					null, null);
		}
		
		// Accepts 200 (from the GET or POST) and 201 (from a POST that created the client).
		// Anything else, or no response, yields null.
		if (result.getResultCode()==null||(result.getResultCode().intValue()!=HttpURLConnection.HTTP_OK&&result.getResultCode().intValue()!=HttpURLConnection.HTTP_CREATED))
		{
			logMessages.add("Failed to retrieve PSK information: "+result);
			return null;
		}
		
		try {
			final JSONParser parser = new JSONParser();
			Object object = parser.parse(result.getBody());
			if (!(object instanceof JSONObject)) {
				logMessages.add("Failed to parse PSK response: answer not an object");
				return null;
			}
			
			final JSONObject responseRoot = (JSONObject)object;
			Object clientSecretObject = responseRoot.get("client_secret");
			// A missing client_secret reads as null and fails this check like a non-string value.
			if (!(clientSecretObject instanceof String))
			{
				logMessages.add("Failed to parse PSK response: "+"client_secret is not a string");
				return null;
			}
			
			return clientSecretObject.toString();
		}
		catch (final ParseException e)
		{
			logMessages.add("Failed to parse PSK response: "+e.getMessage());
			return null;
		}
	}

	private static boolean performDeregistration(final String host, final int httpsPort, final String registrationPath, final TrustManager trustManager, final String pluginIdentifier, String forumUser, String forumPassword,  final List<String> logMessages)
	{
		HTTPResult result = HTTPRequest.performRequest("DELETE", host, httpsPort,
				registrationPath+(registrationPath.endsWith("/")?"":"/")+pluginIdentifier.replaceAll("/", "_"), trustManager, forumUser+":"+forumPassword,
				null, null);
		
		logMessages.add("Unregister returned: "+result);
		
		// A 404 counts as success because the client is absent either way, so deregistering twice
		// still reports true.
		return result.getResultCode()!=null&&(result.getResultCode().intValue()==HttpURLConnection.HTTP_OK||result.getResultCode().intValue()==HttpURLConnection.HTTP_NOT_FOUND);
	}

	/**
	 * Try to parse the FORUM plugin https port from the FORUM's systemconfiguration JSON
	 * @param configJSON
	 * @return the port or null if it could not be read
	 */
	private static Integer readForumPluginHTTPsPort(final String configJSON)
	{
		try {
			final JSONParser parser = new JSONParser();
			Object object = parser.parse(configJSON);
			if (!(object instanceof JSONObject)) {
				return null;
			}
			
			final JSONObject configRoot = (JSONObject)object;
			Object systemConfigurationObject = configRoot.get("systemConfiguration");
			if (!(systemConfigurationObject instanceof JSONObject))
				return null;
			
			final JSONObject systemConfiguration = (JSONObject)systemConfigurationObject;
			Object forumHTTPSPortObject = systemConfiguration.get("forumHTTPSPort");
			
			// The port may be a JSON number or a numeric string. Numbers are truncated, e.g.
			// 8443.0 gives 8443. A non-numeric string throws and is caught as null.
			if (forumHTTPSPortObject instanceof Number)
			{
				final Number forumHTTPSPort=(Number)forumHTTPSPortObject;
				return Integer.valueOf(forumHTTPSPort.intValue());
			} else	if (forumHTTPSPortObject instanceof String)
			{
				final String forumHTTPSPort=(String)forumHTTPSPortObject;
				return Integer.valueOf(forumHTTPSPort);
			}
		}
		catch (Exception e)
		{
			return null;
		}
		
		return null;
	}
	
	/**
	 * Try to parse the FORUM plugin registration path from the FORUM's systemconfiguration JSON
	 * @param configJSON
	 * @return the path on success, null if the JSON has no system configuration object, a default path otherwise
	 */
	public static String readForumPluginRegistrationPath(final String configJSON)
	{
		try {
			final JSONParser parser = new JSONParser();
			Object object = parser.parse(configJSON);
			if (!(object instanceof JSONObject)) {
				return null;
			}
			
			final JSONObject configRoot = (JSONObject)object;
			Object systemConfigurationObject = configRoot.get("systemConfiguration");
			if (!(systemConfigurationObject instanceof JSONObject))
				return null;
			
			final JSONObject systemConfiguration = (JSONObject)systemConfigurationObject;
			Object forumPluginRegistrationPath = systemConfiguration.get("forumOauthClientAdministrationURL"); 
			
			// A missing or non-string URL falls back to the default path.
			if (!(forumPluginRegistrationPath instanceof String)) 
			{
				return FORUM_PLUGIN_REGISTRATION_DEFAULT_PATH;
			} else
			{
				return (String)forumPluginRegistrationPath;
			}
		}
		catch (Exception e)
		{
			// A parse error yields the default path. Valid JSON that is not an object, or lacks
			// systemConfiguration, yields null instead.
			return FORUM_PLUGIN_REGISTRATION_DEFAULT_PATH;
		}
		
	}
}
