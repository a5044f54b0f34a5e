package de.melledor.i4j.extension.forum;

import com.install4j.api.Util;

import de.melledor.i4j.extension.forum.rest.HTTPRequest;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ForumServiceConnection {

    /**
     * Checks if there is a forum connection with this forum string.
     *
     * @return true if the forum connection is successful otherwise false
     */
    public static boolean verifyForumAddress(String url) {
        ForumService forumService = ForumServiceConnection.getNewForumService(url);
        return forumService != null && ForumServiceConnection.getForumConfigAsJson(forumService).isPresent();
    }


    /**
     * Checks if the entered password was correct.
     *
     * @param forumUrl   The URL of the forum.
     * @param username  The username to authenticate with
     * @param password  The password to authenticate with
     * @param clazz     A class in the classloader where the currentThread().getContextClassloader() should be set to.
     * @return true if the credentials are correct otherwise false
     */
    public static Boolean verifyForumCredentials(String forumUrl, String username, String password, Class clazz) {
        try {
            ClassLoader oldContextClassLoader = Thread.currentThread().getContextClassLoader();
            try {
                Thread.currentThread().setContextClassLoader(clazz.getClassLoader());
                return ForumServiceAuthentication.verifyCredentials(forumUrl, password, username);
            } finally {
                //restore old ClassLoader
                Thread.currentThread().setContextClassLoader(oldContextClassLoader);
            }
        } catch (Throwable ex) {
            Util.log(ex);
            throw ex;
        }
    }


    /**
     * Create a new forum service from a given string.
     * @param hostString the host string from which the information should be extracted.
     * @return the forumService for the given host string.
     */
    public static ForumService getNewForumService(final String hostString) {
        // ugly escaping of host string with limited group and character support (ok):
        Matcher matcher = Pattern.compile("^(?<host>(\\[[A-Fa-f0-9:]*\\]|[^:/]*))(:(?<port>[0-9]*))?(?<path>/.*)?$").matcher(hostString);
        if (!matcher.matches()) {
            return null;
        }
        String host = matcher.group("host");
        String port = matcher.group("port");
        String path = matcher.group("path");

        if (host == null|| host.trim().isEmpty()) {
            // needs some host at least
            return null;
        }
        InetAddress forumInetAddress;
        try {
            forumInetAddress = InetAddress.getByName(host);
        } catch (UnknownHostException ignored) {
            // bogus host string
            return null;
        }
        int forumPort = 8080;
        if(port != null && !port.trim().isEmpty()) {
            forumPort = Integer.valueOf(port);
        }
        String forumConfigPath = ForumService.FORUM_DEFAULT_CONFIG_PATH;
        if(path != null && !path.trim().isEmpty()) {
            forumConfigPath = path;
        }
        return new ForumService(false, forumInetAddress, forumPort, forumConfigPath);
    }

    /**
     * Checks if the ForumPluginInterfaceVersion for the Forum is known.
     * @param version the version to checks
     * @return true if the version string was found in the extracted interface version otherwise false.
     */
    public static boolean verifyForumPluginInterfaceVersion(ForumService forumService, String version) {
        List<String> versions = getForumPluginInterfaceVersions(forumService);
        return versions.contains(version);
    }

    /**
     * Reads the ForumPluginInterfaceVersions from a given ForumService.
     *
     * @param forumService the ForumService to read
     * @return the versions as a list
     */
    public static List<String> getForumPluginInterfaceVersions(ForumService forumService) {
        String configJSon = getForumConfigAsJson(forumService).orElse("");
        return ForumPluginInterfaceVersionReader.readInterfaceVersions(configJSon);
    }

    /**
     * Reads the Json configuration of the Forum from a given ForumService.
     *
     * @param forumService the ForumService to read
     * @return Return the read Json if the service was reached or empty.
     */
    public static Optional<String> getForumConfigAsJson(ForumService forumService) {
        String configJSON = null;
        HTTPRequest.HTTPResult httpResult = HTTPRequest.performRequest(
                "GET",
                forumService.getInetAddress().getHostAddress(),
                forumService.getPort(),
                forumService.getPath(),
                null, null, null, null
        );

        if(httpResult.getResultCode() != null && httpResult.getResultCode().intValue() == HttpURLConnection.HTTP_OK) {
            configJSON = httpResult.getBody();
        }
        return Optional.ofNullable(configJSON);
    }


}
