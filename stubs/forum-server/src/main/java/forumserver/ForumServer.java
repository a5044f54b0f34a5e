/*
 * Stand-in of the FORUM server, which can't be had here: a small working replacement that serves
 * the REST paths the project calls, answering from its own state (ports, versions, users, stored
 * plugins, registered OAuth2 clients), and advertises itself over mDNS when asked to.
 */
package forumserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.OffsetDateTime;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Settings, each as --name=value:
 * <pre>
 *   port                  HTTP port (default 8080; 0 takes a free one)
 *   httpsPort             HTTPS port (default 0: a free one)
 *   bind                  address to listen on (default 127.0.0.1)
 *   user                  an administrator as name:password; may be repeated (default admin:admin)
 *   forumVersion          (default 4.2.0)
 *   interfaceVersion      FORUM interface version (default 1007)
 *   pluginInterfaceVersions  comma-separated (default 1.3,1.4)
 *   pluginDir             folder of the stored plugins (default ./forum-plugins)
 *   keystore              key store of the HTTPS certificate, made at first start (default ./forum-keystore.jks)
 *   keystorePassword      (default changeit)
 *   encodedUserNamesOnly  true: an older server that takes user names only Base64-encoded
 *   advertise             address to advertise the FORUM on over mDNS (default: none)
 *   deviceName            also advertise a generic device with this DICOM station name (needs advertise)
 *   deviceAeTitle, devicePort, deviceModality, deviceUid   the device's configuration
 * </pre>
 */
public class ForumServer {

    static final String CONFIGURATION_PATH = "/rest/forum/autoconfig/forumconfiguration";
    static final String DEVICE_PATH = "/rest/device/autoconfig/deviceconfiguration";
    static final String ROLE_PATH = "/rest/forum/security/usermanagement/v1/isUserInRole/ArchiveAdminRole";
    static final String PLUGINS_PATH = "/rest/viewerpluginmanagement/plugins/v1";
    static final String CLIENTS_PATH = "/auth/clients";

    private final Map<String, String> settings = new HashMap<>();
    private final Map<String, String> users = new LinkedHashMap<>();
    private final Map<String, String> clientSecrets = new LinkedHashMap<>();
    private HttpServer http;
    private HttpsServer https;
    private JmDNS jmdns;

    public static void main(String[] args) throws Exception {
        ForumServer server = start(args);
        System.out.println("FORUM stand-in: http://" + server.setting("bind") + ":" + server.getPort() + CONFIGURATION_PATH);
        System.out.println("HTTPS port " + server.getHttpsPort() + "; certificate store " + server.getKeystore() + " (type JKS, password "
                + server.setting("keystorePassword") + ")");
    }

    public static ForumServer start(String... args) throws Exception {
        ForumServer server = new ForumServer();
        String[][] defaults = { { "port", "8080" }, { "httpsPort", "0" }, { "bind", "127.0.0.1" }, { "forumVersion", "4.2.0" },
                { "interfaceVersion", "1007" }, { "pluginInterfaceVersions", "1.3,1.4" }, { "pluginDir", "forum-plugins" },
                { "keystore", "forum-keystore.jks" }, { "keystorePassword", "changeit" }, { "encodedUserNamesOnly", "false" },
                { "deviceAeTitle", "DEVICE_AE" }, { "devicePort", "104" }, { "deviceModality", "OPT" }, { "deviceUid", "1.2.3.4" } };
        for (String[] setting : defaults) {
            server.settings.put(setting[0], setting[1]);
        }
        for (String arg : args) {
            String name = arg.substring(2, arg.indexOf('='));
            String value = arg.substring(arg.indexOf('=') + 1);
            if (name.equals("user")) {
                server.users.put(value.substring(0, value.indexOf(':')), value.substring(value.indexOf(':') + 1));
            } else {
                server.settings.put(name, value);
            }
        }
        if (server.users.isEmpty()) {
            server.users.put("admin", "admin");
        }
        server.listen();
        return server;
    }

    private String setting(String name) {
        return settings.get(name);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public int getHttpsPort() {
        return https.getAddress().getPort();
    }

    public Path getKeystore() {
        return Paths.get(setting("keystore")).toAbsolutePath();
    }

    private void listen() throws Exception {
        InetAddress bind = InetAddress.getByName(setting("bind"));
        http = HttpServer.create(new InetSocketAddress(bind, Integer.parseInt(setting("port"))), 0);
        http.createContext("/", this::handle);
        http.start();
        https = HttpsServer.create(new InetSocketAddress(bind, Integer.parseInt(setting("httpsPort"))), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/", this::handle);
        https.start();
        if (settings.containsKey("advertise")) {
            advertise();
        }
    }

    public void stop() throws IOException {
        if (jmdns != null) {
            jmdns.unregisterAllServices();
            jmdns.close();
        }
        http.stop(0);
        https.stop(0);
    }

    /** The certificate is made at first start with the JDK's keytool, for the names and addresses served. */
    private SSLContext sslContext() throws Exception {
        Path keystore = getKeystore();
        char[] password = setting("keystorePassword").toCharArray();
        if (!Files.exists(keystore)) {
            String names = "ip:127.0.0.1,dns:localhost,ip:" + setting("bind") + (settings.containsKey("advertise") ? ",ip:" + setting("advertise") : "");
            Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
                    "-alias", "forum", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=localhost", "-ext",
                    "SAN=" + names, "-storetype", "JKS", "-keystore", keystore.toString(), "-storepass", setting("keystorePassword"),
                    "-keypass", setting("keystorePassword")).inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
        }
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(keystore.toFile())) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagerFactory.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagerFactory.getKeyManagers(), null, null);
        return context;
    }

    private void advertise() throws IOException {
        jmdns = JmDNS.create(InetAddress.getByName(setting("advertise")));
        Map<String, String> forum = new HashMap<>();
        forum.put("url", CONFIGURATION_PATH);
        jmdns.registerService(ServiceInfo.create("_czmforum._tcp.local.", "FORUM " + setting("advertise"), getPort(), 0, 0, forum));
        if (settings.containsKey("deviceName")) {
            Map<String, String> device = new HashMap<>();
            device.put("url", DEVICE_PATH);
            jmdns.registerService(ServiceInfo.create("_czmgd._tcp.local.", setting("deviceName"), getPort(), 0, 0, device));
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            String method = exchange.getRequestMethod();
            boolean secure = exchange instanceof com.sun.net.httpserver.HttpsExchange;
            if (path.equals(CONFIGURATION_PATH) && method.equals("GET")) {
                String accept = String.valueOf(exchange.getRequestHeaders().getFirst("Accept"));
                boolean xml = accept.contains("application/xml") && !accept.contains("json");
                send(exchange, 200, xml ? "application/xml" : "application/json", xml ? configurationXml() : configurationJson());
            } else if (path.equals(DEVICE_PATH) && method.equals("GET") && settings.containsKey("deviceName")) {
                send(exchange, 200, "application/xml", deviceXml());
            } else if (path.equals(ROLE_PATH) && method.equals("GET")) {
                boolean older = Boolean.parseBoolean(setting("encodedUserNamesOnly"));
                send(exchange, isAdmin(exchange, !older, older, true) ? 200 : 401, "text/plain", "");
            } else if (path.startsWith(PLUGINS_PATH)) {
                plugins(exchange, method, path.substring(PLUGINS_PATH.length()));
            } else if (secure && path.startsWith(CLIENTS_PATH)) {
                clients(exchange, method, path.substring(CLIENTS_PATH.length()));
            } else {
                send(exchange, 404, "text/plain", "not found");
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    private String configurationJson() {
        return "{\"systemInformation\":{\"forumVersion\":\"" + setting("forumVersion") + "\",\"forumInterfaceVersion\":\""
                + setting("interfaceVersion") + "\"},\"systemConfiguration\":{\"forumHTTPPort\":\"" + getPort() + "\",\"forumHTTPSPort\":\""
                + getHttpsPort() + "\",\"forumPluginInterfaceVersion\":\"" + setting("pluginInterfaceVersions")
                + "\",\"forumOauthClientAdministrationURL\":\"" + CLIENTS_PATH + "\"},\"timeInformation\":{\"forumTimeStamp\":\""
                + OffsetDateTime.now() + "\",\"forumTimeZone\":\"" + java.util.TimeZone.getDefault().getID()
                + "\",\"forumTimeZoneUTCOffsetInSeconds\":\"" + OffsetDateTime.now().getOffset().getTotalSeconds() + "\"}}";
    }

    private String configurationXml() {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><forumConfiguration><systemInformation><forumVersion>" + setting("forumVersion")
                + "</forumVersion><forumInterfaceVersion>" + setting("interfaceVersion")
                + "</forumInterfaceVersion></systemInformation><systemConfiguration><forumHTTPPort>" + getPort() + "</forumHTTPPort><forumHTTPSPort>"
                + getHttpsPort() + "</forumHTTPSPort><forumPluginInterfaceVersion>" + setting("pluginInterfaceVersions")
                + "</forumPluginInterfaceVersion><forumOauthClientAdministrationURL>" + CLIENTS_PATH
                + "</forumOauthClientAdministrationURL></systemConfiguration><timeInformation><forumTimeStamp>" + OffsetDateTime.now()
                + "</forumTimeStamp><forumTimeZoneUTCOffsetInSeconds>" + OffsetDateTime.now().getOffset().getTotalSeconds()
                + "</forumTimeZoneUTCOffsetInSeconds></timeInformation></forumConfiguration>";
    }

    private String deviceXml() {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><deviceConfiguration><dicomConfiguration><stationName>" + setting("deviceName")
                + "</stationName><applicationEntityTitle>" + setting("deviceAeTitle") + "</applicationEntityTitle><port>" + setting("devicePort")
                + "</port><modality>" + setting("deviceModality") + "</modality><autoconfigUID>" + setting("deviceUid")
                + "</autoconfigUID></dicomConfiguration></deviceConfiguration>";
    }

    /**
     * Basic authentication of an administrator. The password comes as its MD5 hex digest, or plain
     * where the client sends it so; the user name plain or Base64-encoded, as allowed.
     */
    private boolean isAdmin(HttpExchange exchange, boolean plainName, boolean encodedName, boolean md5Password) throws Exception {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return false;
        }
        String credentials = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
        String name = credentials.substring(0, Math.max(0, credentials.indexOf(':')));
        String password = credentials.substring(credentials.indexOf(':') + 1);
        for (Map.Entry<String, String> user : users.entrySet()) {
            String encoded = Base64.getEncoder().encodeToString(user.getKey().getBytes(StandardCharsets.UTF_8));
            boolean nameMatches = (plainName && name.equals(user.getKey())) || (encodedName && name.equals(encoded));
            String expected = md5Password ? md5Hex(user.getValue()) : user.getValue();
            if (nameMatches && password.equals(expected)) {
                return true;
            }
        }
        return false;
    }

    private static String md5Hex(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** Stored plugins lie in pluginDir/NAME/ARTIFACT/FULLVERSION/INTERFACEVERSION/FILE. */
    private void plugins(HttpExchange exchange, String method, String rest) throws Exception {
        if (method.equals("HEAD")) {
            send(exchange, 200, "text/plain", null);
            return;
        }
        if (!isAdmin(exchange, true, true, true)) {
            send(exchange, 401, "text/plain", "unauthorized");
            return;
        }
        Path pluginDir = Paths.get(setting("pluginDir"));
        if (method.equals("POST") && rest.isEmpty()) {
            byte[] jar = multipartPart(exchange, "pluginFile");
            Manifest manifest = jar == null ? null : new JarInputStream(new java.io.ByteArrayInputStream(jar)).getManifest();
            Attributes attributes = manifest == null ? new Attributes() : manifest.getMainAttributes();
            String[] keys = { "ApplicationName", "ApplicationArtifact", "FullVersion", "PluginInterfaceVersion" };
            Path target = pluginDir;
            for (String key : keys) {
                String value = attributes.getValue(key);
                if (value == null || value.trim().isEmpty() || value.contains("..") || value.contains("/")) {
                    send(exchange, 400, "text/plain", "not a valid plugin: " + key + " missing");
                    return;
                }
                target = target.resolve(value);
            }
            if (Files.exists(target)) {
                send(exchange, 409, "text/plain", "plugin version already installed");
                return;
            }
            Files.createDirectories(target);
            Files.write(target.resolve(attributes.getValue("ApplicationName").replace(' ', '-') + "-" + attributes.getValue("ApplicationArtifact")
                    + "-" + attributes.getValue("FullVersion") + ".jar"), jar);
            send(exchange, 201, "text/plain", "created");
        } else if (method.equals("DELETE")) {
            String[] segments = rest.replaceFirst("^/", "").split("/");
            Path target = pluginDir;
            for (String segment : segments) {
                String value = URLDecoder.decode(segment, "UTF-8");
                if (value.isEmpty() || value.equals("..")) {
                    send(exchange, 404, "text/plain", "not found");
                    return;
                }
                target = target.resolve(value);
            }
            if ((segments.length != 2 && segments.length != 4) || !Files.isDirectory(target)) {
                send(exchange, 404, "text/plain", "no such plugin");
                return;
            }
            try (Stream<Path> files = Files.walk(target)) {
                for (Path file : (Iterable<Path>) files.sorted(Comparator.reverseOrder())::iterator) {
                    Files.delete(file);
                }
            }
            send(exchange, 200, "text/plain", "deleted");
        } else {
            send(exchange, 405, "text/plain", "method not allowed");
        }
    }

    /** The bytes of the named part of a multipart/form-data body. */
    private static byte[] multipartPart(HttpExchange exchange, String partName) throws IOException {
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        Matcher boundaryMatcher = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
        if (!boundaryMatcher.find()) {
            return null;
        }
        byte[] body = exchange.getRequestBody().readAllBytes();
        byte[] delimiter = ("--" + boundaryMatcher.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = new String(delimiter, StandardCharsets.ISO_8859_1);
        int start = text.indexOf(boundary);
        while (start >= 0) {
            int headersEnd = text.indexOf("\r\n\r\n", start);
            int next = text.indexOf("\r\n" + boundary, headersEnd);
            if (headersEnd < 0 || next < 0) {
                return null;
            }
            String headers = text.substring(start, headersEnd);
            if (headers.contains("name=\"" + partName + "\"")) {
                return java.util.Arrays.copyOfRange(body, headersEnd + 4, next);
            }
            start = next + 2;
        }
        return null;
    }

    /** OAuth2 client administration: plain user name and password, as the registration sends them. */
    private void clients(HttpExchange exchange, String method, String rest) throws Exception {
        if (!isAdmin(exchange, true, false, false)) {
            send(exchange, 401, "application/json", "{\"error\":\"unauthorized\"}");
            return;
        }
        String clientId = rest.replaceFirst("^/", "");
        if (method.equals("POST") && clientId.isEmpty()) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Matcher id = Pattern.compile("\"client_id\"\\s*:\\s*\"([^\"]+)\"").matcher(body);
            if (!id.find()) {
                send(exchange, 400, "application/json", "{\"error\":\"client_id missing\"}");
            } else if (clientSecrets.containsKey(id.group(1))) {
                send(exchange, 409, "application/json", "{\"error\":\"client exists\"}");
            } else {
                byte[] secret = new byte[24];
                new SecureRandom().nextBytes(secret);
                clientSecrets.put(id.group(1), Base64.getUrlEncoder().withoutPadding().encodeToString(secret));
                send(exchange, 201, "application/json", clientJson(id.group(1)));
            }
        } else if (!clientSecrets.containsKey(clientId)) {
            send(exchange, 404, "application/json", "{\"error\":\"no such client\"}");
        } else if (method.equals("GET")) {
            send(exchange, 200, "application/json", clientJson(clientId));
        } else if (method.equals("DELETE")) {
            clientSecrets.remove(clientId);
            send(exchange, 200, "application/json", "{}");
        } else {
            send(exchange, 405, "application/json", "{}");
        }
    }

    private String clientJson(String clientId) {
        return "{\"client_id\":\"" + clientId + "\",\"client_secret\":\"" + clientSecrets.get(clientId) + "\"}";
    }

    private static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        boolean empty = bytes.length == 0 || exchange.getRequestMethod().equals("HEAD");
        exchange.sendResponseHeaders(status, empty ? -1 : bytes.length);
        if (!empty) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }
}
