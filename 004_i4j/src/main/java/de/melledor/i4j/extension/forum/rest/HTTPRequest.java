/*
 * Sends one HTTP or HTTPS request and returns its status code, status message and response text as
 * an HTTPResult. performRequest switches to HTTPS only when a TrustManager is passed, and adds
 * Basic authentication and Content-Type headers only when those arguments are given. It then
 * writes the optional body and reads the response. The handled exceptions never escape: they come
 * back as a result carrying the exception message and a null body.
 */
package de.melledor.i4j.extension.forum.rest;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProxySelector;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

public class HTTPRequest {

    /**
     * resultCode is null when no status was read, and body is null whenever an exception was
     * caught.
     */
    public static class HTTPResult {
        private Integer resultCode;
        private final String resultMessage;
        private String body;

        private HTTPResult(Integer resultCode, String message, String body) {
            super();

            this.resultCode = resultCode;
            this.resultMessage = message;
            this.body = body;
        }

        public Integer getResultCode() {
            return resultCode;
        }

        public String getResultMessage() {
            return resultMessage;
        }

        public String getBody() {
            return body;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("HTTPResult{");
            sb.append("resultCode=").append(resultCode);
            sb.append(", resultMessage='").append(resultMessage).append('\'');
            sb.append(", body=(").append(body != null ? body.length() : 0).append(" Bytes)");
            sb.append('}');
            return sb.toString();
        }
    }

    public static HTTPResult performRequest(String requestMethod, String host, int port, String path, final TrustManager trustManager, final String userAndPass, final String contentType, final byte[] body) {
        Integer responseCode = null;
        try {
            // Clears the JVM-wide default ProxySelector, which affects every later connection in
            // the process that uses the default, not only this one.
            ProxySelector.setDefault(null);

            // A non-null TrustManager is the only switch to HTTPS; otherwise plain http is used on
            // the same port.
            String protocol = trustManager != null ? "https" : "http";
            URL url = new URL(protocol, host, port, path);

            // Initialize trust manager to validate server certificate
            SSLContext sc = null;
            if (trustManager != null) {
                sc = SSLContext.getInstance("TLS");
                // Null key managers mean no client certificate is offered.
                sc.init(null, new TrustManager[] {trustManager}, new java.security.SecureRandom());
            }

            HttpURLConnection connection = (HttpURLConnection)url.openConnection();
            connection.setRequestMethod(requestMethod);
            connection.setRequestProperty("Accept", "text/json,application/json,application/hal+json");

            if (userAndPass != null) {
                // Encodes user:password from its UTF-8 bytes as HTTP Basic credentials.
                connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(userAndPass.getBytes("UTF-8")));
            }
            if (contentType != null) {
                connection.setRequestProperty("Content-Type", contentType);
            }

            // This connection alone trusts the given manager; the host name is checked against the certificate
            if (trustManager != null) {
                ((HttpsURLConnection)connection).setSSLSocketFactory(sc.getSocketFactory());
            }

            // If a body is given, send it as request content
            if (body != null) {
                connection.setDoOutput(true);

                // The body has to be written before getResponseCode, because the output stream
                // cannot be opened once the response has been read.
                OutputStream os = connection.getOutputStream();
                os.write(body);
                os.close();
            }

            // Stored before the body is read so that the catch block can still report it, for
            // example 404 when getInputStream throws for an error status.
            responseCode = connection.getResponseCode();

            try (InputStreamReader streamReader = new InputStreamReader(connection.getInputStream()); BufferedReader bufferedReader = new BufferedReader(streamReader)) {
                StringBuilder response = new StringBuilder();
                String inputLine;
                // readLine drops line terminators, so a multi-line response arrives as one joined
                // string; characters are decoded with the platform default charset.
                while ((inputLine = bufferedReader.readLine()) != null) {
                    response.append(inputLine);
                }

                return new HTTPResult(responseCode, connection.getResponseMessage(), response.toString());
            }
        } catch (IOException | NoSuchAlgorithmException | KeyManagementException e) {
            return new HTTPResult(responseCode, e.getMessage(), null);
        }
    }

}
