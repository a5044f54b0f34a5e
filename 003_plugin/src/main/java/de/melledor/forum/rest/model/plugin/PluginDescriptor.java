package de.melledor.forum.rest.model.plugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URI;
import java.util.jar.Attributes;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;

import javax.annotation.Nonnull;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Simple POJO which contains only the plugin descriptor with out any further
 * data.
 * <p/>
 * <strong>Information retrieval</strong><br/>
 * To create a descriptor from a given plugin jar-file use one of following
 * methods:
 * <ul>
 * <li>{@link #buildFromUri(URI)}</li>
 * </ul>
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class PluginDescriptor
implements Serializable {

    /**
     * Logger.
     */
    private static Log logger = LogFactory.getLog(PluginDescriptor.class);

    /**
     * Relative path to the plugin manifest.
     */
    public static final String MANIFEST_PATH = "META-INF/MANIFEST.MF";

    /**
     * Serial version uid.
     */
    private static final long serialVersionUID = 927594982124923345L;

    /**
     * Exception which will be thrown when the given options to a plugin jar are
     * not valid.
     */
    public static class NotValidPluginJarException extends RuntimeException implements Serializable{

        /**
         * This exception travels inside serialized data alongside the descriptor and keeps its own
         * serial version.
         */
        private static final long serialVersionUID = 8084091849984512606L;

        public NotValidPluginJarException(String message) {
            super(message);
        }

        public NotValidPluginJarException(String message, Throwable cause) {
            super(message, cause);
        }

        public NotValidPluginJarException(Throwable cause) {
            super(cause);
        }

    };

    /**
     * These are the main-attribute keys read from the manifest. Attributes.Name compares
     * case-insensitively, so "fullversion" in a manifest matches too.
     */
    public static Attributes.Name FULLVERSION = new Attributes.Name("FullVersion");

    public static Attributes.Name APPLICATION_NAME = new Attributes.Name("ApplicationName");

    public static Attributes.Name APPLICATION_ARTIFACT = new Attributes.Name("ApplicationArtifact");

    public static Attributes.Name PLUGIN_INTERFACE_VERSION = new Attributes.Name("PluginInterfaceVersion");

    public static Attributes.Name APPLICATION_VERSION = new Attributes.Name("ApplicationVersion");

    public static Attributes.Name BUILD_NUMBER = new Attributes.Name("Build");

    /**
     * if it is a fragment bundle: host bundle id.
     */
    public static Attributes.Name FRAGMENT_HOST = new Attributes.Name("Fragment-Host");

    /**
     * if it is a info-bundle : provided locale.
     */
    public static Attributes.Name PROVIDED_LOCALE = new Attributes.Name("ProvidedLocale");

    /**
     * Plugin version of host bundle in case of fragment bundle.
     */
    public static Attributes.Name FRAGMENT_HOST_VERSION = new Attributes.Name("Fragment-Host-Version");

    /**
     * This is a shared instance with every field null. generateFileName on it returns "--.jar".
     */
    public static final PluginDescriptor NULL_DESCRIPTOR = new PluginDescriptor();

    /**
     * Full version of the plugin.
     */
    private String fullVersion;

    /**
     * Artifact of the base application for this plugin.
     */
    private String applicationArtifact;

    /**
     * Name of the application for this plugin.
     */
    private String applicationName;

    /**
     * Version of the application for this plugin.
     */
    private String applicationVersion;

    /**
     * Buildnumber of the plugin.
     */
    private String buildNumber;

    /**
     * Version of the plugin interface for the plugin
     */
    private String pluginInterfaceVersion;

    /**
     * Symbolic name of the host bundle, in case plugin is fragment bundle.
     */
    private String fragmentHost;

    /**
     * Locale provided by the plugin in case of info bundles.
     */
    private String providedLocale;

    /**
     * Plugin version of host bundle in case of fragment bundle.
     */
    private String fragmentHostVersion;

    /**
     * Default constructor, creates an empty descriptor.
     */
    PluginDescriptor() {

        // JAXB creates instances through this no-argument constructor and, with FIELD access,
        // fills the fields directly without calling any setter.
        fullVersion = null;
        applicationArtifact = null;
        applicationName = null;
        applicationVersion = null;
        buildNumber = null;
        pluginInterfaceVersion = null;
        fragmentHost = null;
        providedLocale = null;
    }

    /**
     * Creates the descriptor witch all required parameters which are needed for
     * a valid plugin. i.e. name of the plugin, the full version, the
     * base application artifact.
     *
     *
     * @param applicationName Name of the application base for this plugin
     * @param applicationArtifact Artifact name of the application base for the
     * plugin
     * @param fullVersion Full version of the plugin
     * @param pluginInterfaceVersion Version of the plugin interface which
     * is
     * implemented by the plugin
     */
    public PluginDescriptor(final String applicationName, final String applicationArtifact, final String fullVersion, final String pluginInterfaceVersion) {

        // Empty strings are rejected as well as null, even though the messages mention only null.
        if (applicationName == null || applicationName.isEmpty()) {
            throw new IllegalArgumentException("Application name must not be null");
        }

        if (applicationArtifact == null || applicationArtifact.isEmpty()) {
            throw new IllegalArgumentException("Application artifact name must not be null");
        }

        if (fullVersion == null || fullVersion.isEmpty()) {
            throw new IllegalArgumentException("Fullversion must not be null");
        }

        if (pluginInterfaceVersion == null || pluginInterfaceVersion.isEmpty()) {
            throw new IllegalArgumentException("PluginInterfaceVersion must not be null");
        }

        this.applicationName = applicationName;
        this.applicationArtifact = applicationArtifact;
        this.fullVersion = fullVersion;
        this.pluginInterfaceVersion = pluginInterfaceVersion;
    }

    /**
     * Creates a plugin descriptor from a given location. The location is the URI
     * of the jar file or the directory which contains the required plugin.
     * <p/>
     * <code>
     *  URI exmpUri = URI.create("file:testPlugins/plug1-2.1.1-SNAPSHOT.jar");
     * </code>
     *
     *
     * @param fileUri
     * The URI which point to a plugin jar file of which we try to
     * extract the metadata
     *
     * @return PluginDescriptor defined by the given manifest plugin
     * descriptor
     *
     * @throws NotValidPluginJarException
     * is thrown if to small parts or missing
     * information in the Manifest which is located in the jar
     */
    public static PluginDescriptor buildFromUri(final URI fileUri) throws NotValidPluginJarException {
        if (fileUri == null) {
            throw new IllegalArgumentException("Given URI must not be null.");
        }

        Manifest manifest = new Manifest();
        // File(URI) accepts only absolute, hierarchical "file:" URIs. Any other URI throws
        // IllegalArgumentException here, not NotValidPluginJarException.
        File manifestLocation = new File(fileUri);

        // The file-name suffix is checked before the directory test and ignores case, so
        // "Plug.JAR" is read as a jar. A directory whose name ends in ".jar" also goes down the
        // jar path rather than the folder path.
        if (manifestLocation.getPath().toLowerCase().endsWith(".jar")) {
            manifest = readManifestFromJar(manifestLocation);

        } else if(manifestLocation.isDirectory()) {
            manifest = readManifestFromFolder(manifestLocation);
        } else {
        	// This branch also covers paths that do not exist, because isDirectory is false for
        	// them.
        	throw new NotValidPluginJarException("Try to read Plugin Manifest from the invalid location: " + fileUri + ". It is not a JAR-file or a directory");

        }

        PluginDescriptor descriptor = createDescriptorFromManifest(manifest);
        return descriptor;
    }

    /**
     * Generates the filename for a descriptor while following the naming
     * conventions. This means that white spaces are replaced by dashes.
     *
     * <code>
     *    CompanyName-computableProduct-version.jar
     *    Vendor-Main-10_1.jar
     * </code>
     *
     * @return the built filename
     */
    public String generateFileName() {
        StringBuilder builder = new StringBuilder();
        // Null parts become empty strings, and only spaces are replaced. For example, name "My
        // App", artifact "core" and version "1.0 beta" give "My-App-core-1.0-beta.jar".
        builder.append(replaceUnwantedCharacters(getApplicationName()));
        builder.append("-");
        builder.append(replaceUnwantedCharacters(getApplicationArtifact()));
        builder.append("-");
        builder.append(replaceUnwantedCharacters(getFullVersion()));
        builder.append(".jar");

        return builder.toString();
    }

    /**
     * Replaces unwanted characters with dashes.
     *
     * @param targetString String which will be checked
     * @return parsed and returned String
     */
    private String replaceUnwantedCharacters(final String targetString) {
        if (targetString == null) {
            return "";
        }
        // Only the plain space character is replaced. Tabs, slashes and other characters pass
        // through into the file name unchanged.
        String result = targetString.replace(' ', '-');
        return result;
    }

    /**
     * Creates the descriptor from the main attributes of the given manifest.
     *
     * @param manifest
     * The Manifest with plugin information
     *
     * @throws NotValidPluginJarException
     * if Manifest does not contain all required
     * informations of plugin information descriptors
     */
    private static PluginDescriptor createDescriptorFromManifest(final Manifest manifest) {
        Attributes mainAttributes = manifest.getMainAttributes();
        String fullVersion = getStringOrNull(mainAttributes.getValue(FULLVERSION));
        String applicationName = getStringOrNull(mainAttributes.getValue(APPLICATION_NAME));
        String applicationArtifact = getStringOrNull(mainAttributes.getValue(APPLICATION_ARTIFACT));
        String pluginInterfaceVersion = getStringOrNull(mainAttributes.getValue(PLUGIN_INTERFACE_VERSION));
        String applicationVersion = getStringOrNull(mainAttributes.getValue(APPLICATION_VERSION));
        String buildNumber = getStringOrNull(mainAttributes.getValue(BUILD_NUMBER));
        String fragmentHost = getStringOrNull(mainAttributes.getValue(FRAGMENT_HOST));
        String providedLocale = getStringOrNull(mainAttributes.getValue(PROVIDED_LOCALE));
        String fragmentHostVersion = getStringOrNull(mainAttributes.getValue(FRAGMENT_HOST_VERSION));
        PluginDescriptor descriptor = null;
        try {
            // Only the four required fields go through the validating constructor. The optional
            // fields are copied through setters and may stay null.
            descriptor = new PluginDescriptor(applicationName, applicationArtifact, fullVersion, pluginInterfaceVersion);
            descriptor.setApplicationVersion(applicationVersion);
            descriptor.setBuildNumber(buildNumber);
            descriptor.setFragmentHost(fragmentHost);
            descriptor.setProvidedLocale(providedLocale);
            descriptor.setFragmentHostVersion(fragmentHostVersion);
        } catch (IllegalArgumentException e) {
            // The constructor checks name, artifact, full version and interface version in that
            // order, so the message names only the first missing field. Optional attributes never
            // cause this exception.
            throw new NotValidPluginJarException("Manifest does not contain all required fields: " + e);
        }

        return descriptor;
    }

    /**
     * Obtains the manifest from a file.
     *
     * @param jarFile file from which we will get the manifest
     * @return manifest with necessary information
     *
     * @throws NotValidPluginJarException
     * is thrown when the pointed jar is not valid or
     * isn't a jar file
     */
    private static Manifest readManifestFromJar(final File jarFile) throws NotValidPluginJarException {
        JarInputStream jarStream = null;
        Manifest manifest = null;

        try {
        	try(FileInputStream fileInputStream = new FileInputStream(jarFile)) {
	            jarStream = new JarInputStream(fileInputStream);
	            // JarInputStream returns a null manifest when the archive has none, or when
	            // META-INF/MANIFEST.MF is not among its first entries. Both cases are reported
	            // here as an invalid plugin.
	            manifest = jarStream.getManifest();
	            if (manifest == null) {
	                throw new NotValidPluginJarException("Couldn't extract the manifest.mf from jar file " + jarFile);
	            }
        	}
        } catch (FileNotFoundException e) {
            // FileNotFoundException must be caught before IOException, because it is a subclass.
            // Both end up wrapped the same way, so callers only ever see
            // NotValidPluginJarException.
            throw new NotValidPluginJarException(e);
        } catch (IOException e) {
            throw new NotValidPluginJarException(e);
        } finally {
            // The try-with-resources has already closed the underlying file stream. Closing the
            // wrapping jar stream here just releases its own state, and a failure to do so is
            // ignored. The NotValidPluginJarException thrown above is unchecked, so the catch
            // blocks below do not intercept it and it passes through this finally.
            IOUtils.closeQuietly(jarStream);
        }

        return manifest;
    }

    /**
     * Loads manifest from folder.
     *
     * @param manifestBaseLocation
     * the folder where the manifest should be located.
     * @return the manifest.
     */
    private static Manifest readManifestFromFolder(final File manifestBaseLocation) {
        Manifest manifest = new Manifest();
        // buildFromUri has already checked this. The test still guards direct calls with a plain
        // file or a missing path.
        if (manifestBaseLocation.isDirectory()) {
            File manifestFile = new File(manifestBaseLocation, MANIFEST_PATH);
            if (manifestFile.exists()) {
                manifest = readManifestFromFile(manifestFile);
                // readManifestFromFile only logs read failures and returns null, so the failure
                // has to become an exception here.
                if (manifest == null) {
                    throw new NotValidPluginJarException("Couldn't load the " + MANIFEST_PATH + " from folder " + manifestBaseLocation);
                }
            } else {
            	// The absolute path of the expected manifest is carried in the cause, so the log
            	// shows exactly where it was looked for.
            	throw new NotValidPluginJarException(new FileNotFoundException(manifestFile.getAbsolutePath()));
            }
        } else {
            throw new NotValidPluginJarException("Given folder to read manifest from is not a directory. It will be skipped.");
        }

        return manifest;
    }

    /**
     * Loads manifest from a manifest file.
     *
     * @param manifestFile
     * The manifest-file
     * @return a manifest from file
     */
    private static Manifest readManifestFromFile(final File manifestFile) {
        Manifest manifest = null;
        try(InputStream in = new FileInputStream(manifestFile);) {
            // The Manifest constructor parses the whole stream. A malformed file surfaces as
            // IOException and ends up as a null return.
            manifest = new Manifest(in);
        } catch (FileNotFoundException e) {
            logger.error("Manifest " + manifestFile.getAbsolutePath() + " does not exists.", e);
        } catch (IOException e) {
            logger.error("Manifest " + manifestFile.getAbsolutePath() + " couldn't be read.", e);
        }

        return manifest;
    }

    public String getFullVersion() {
        return fullVersion;
    }

    public String getApplicationArtifact() {
        return applicationArtifact;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public String getPluginInterfaceVersion() {
        return pluginInterfaceVersion;
    }

    /**
     * Sets the base application version of the plugin.
     *
     * @param applicationVersion
     * application version plugin is developed against
     */
    public void setApplicationVersion(final String applicationVersion) {
        this.applicationVersion = applicationVersion;
    }

    public String getApplicationVersion() {
        return applicationVersion;
    }

    /**
     * Sets the build number.
     *
     * @param buildNumber
     * number of build
     */
    public void setBuildNumber(final String buildNumber) {
        this.buildNumber = buildNumber;
    }

    public String getBuildNumber() {
        return buildNumber;
    }

    /**
     * Sets the fragment host info.
     *
     * @param fragmentHost
     * symbolic name of the host bundle
     */
    public void setFragmentHost(final String fragmentHost) {
        this.fragmentHost = fragmentHost;
    }

    public String getFragmentHost() {
        return fragmentHost;
    }

    /**
     * Sets the provided locale by info bundle.
     *
     * @param providedLocale
     * provided locale
     */
    public void setProvidedLocale(final String providedLocale) {
        this.providedLocale = providedLocale;
    }

    public String getProvidedLocale() {
        return providedLocale;
    }

    /**
     * Returns <code>null</code> if value is "null" otherwise the given value.
     *
     * @param value
     * a string value
     * @return <code>NULL</code> if value is "null"
     */
    private static String getStringOrNull(final String value) {
        // A manifest value that is exactly the text "null" counts as absent, so a required
        // attribute written that way fails validation just like a missing one. The match is
        // case-sensitive, so "NULL" or "Null" is kept as a real value.
        if ("null".equals(value)) {
            return null;
        }
        return value;
    }

    @Override
    public int hashCode() {
        // Every field that equals compares is included here, so equal descriptors hash alike.
        // Changing an optional field through a setter changes the hash, so do not mutate a
        // descriptor while it sits in a hash-based collection.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((applicationArtifact == null) ? 0 : applicationArtifact.hashCode());
        result = prime * result + ((applicationName == null) ? 0 : applicationName.hashCode());
        result = prime * result + ((applicationVersion == null) ? 0 : applicationVersion.hashCode());
        result = prime * result + ((buildNumber == null) ? 0 : buildNumber.hashCode());
        result = prime * result + ((fragmentHost == null) ? 0 : fragmentHost.hashCode());
        result = prime * result + ((providedLocale == null) ? 0 : providedLocale.hashCode());
        result = prime * result + ((fullVersion == null) ? 0 : fullVersion.hashCode());
        result = prime * result + ((pluginInterfaceVersion == null) ? 0 : pluginInterfaceVersion.hashCode());
        result = prime * result + ((fragmentHostVersion == null) ? 0 : fragmentHostVersion.hashCode());

        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // An instanceof check, unlike a class comparison, lets a subclass instance compare equal
        // to a plain descriptor holding the same values.
        if (!(obj instanceof PluginDescriptor)) {
            return false;
        }
        PluginDescriptor other = (PluginDescriptor) obj;
        if (applicationArtifact == null) {
            if (other.applicationArtifact != null) {
                return false;
            }
        } else if (!applicationArtifact.equals(other.applicationArtifact)) {
            return false;
        }
        if (applicationName == null) {
            if (other.applicationName != null) {
                return false;
            }
        } else if (!applicationName.equals(other.applicationName)) {
            return false;
        }
        if (applicationVersion == null) {
            if (other.applicationVersion != null) {
                return false;
            }
        } else if (!applicationVersion.equals(other.applicationVersion)) {
            return false;
        }
        if (buildNumber == null) {
            if (other.buildNumber != null) {
                return false;
            }
        } else if (!buildNumber.equals(other.buildNumber)) {
            return false;
        }
        if (fragmentHost == null) {
            if (other.fragmentHost != null) {
                return false;
            }
        } else if (!fragmentHost.equals(other.fragmentHost)) {
            return false;
        }
        if (fullVersion == null) {
            if (other.fullVersion != null) {
                return false;
            }
        } else if (!fullVersion.equals(other.fullVersion)) {
            return false;
        }
        if (providedLocale == null) {
            if (other.providedLocale != null) {
                return false;
            }
        } else if (!providedLocale.equals(other.providedLocale)) {
            return false;
        }
        if (pluginInterfaceVersion == null) {
            if (other.pluginInterfaceVersion != null) {
                return false;
            }
        } else if (!pluginInterfaceVersion.equals(other.pluginInterfaceVersion)) {
            return false;
        }
        if (fragmentHostVersion == null) {
            if (other.fragmentHostVersion != null) {
                return false;
            }
        } else if (!fragmentHostVersion.equals(other.fragmentHostVersion)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // All nine fields are listed, including nulls, which makes descriptors that differ only in
        // an optional field distinguishable in logs.
        return "PluginDescriptor [applicationName=" + applicationName + ", applicationArtifact=" + applicationArtifact + ", applicationVersion="
               + applicationVersion + ", fullVersion=" + fullVersion + ", buildNumber=" + buildNumber + ", pluginInterfaceVersion=" + pluginInterfaceVersion
               + ", fragmentHost=" + fragmentHost + ", fragmentHostVersion=" + fragmentHostVersion + ", providedLocale=" + providedLocale + "]";
    }

    /**
     * Sets the full version of product. This method can only be called once.
     * If there were already a full version set an exception is thrown.
     *
     * @param fullVersion version of the product (not null)
     *
     * @throws IllegalStateException if full version has already been set
     */
    void setFullVersion(@Nonnull final String fullVersion) {
        // These write-once setters succeed only while the field is still null. A descriptor from
        // the public constructor already holds all four required values, so on it they always
        // throw IllegalStateException.
        if (this.fullVersion != null) {
            throw new IllegalStateException("Can not change full version.");
        }
        this.fullVersion = fullVersion;
    }

    /**
     * Sets the application artifact of product. This method can only be called once.
     * If there were already an application artifact set an exception is thrown.
     *
     * @param applicationArtifact application artifact of the product (not null)
     *
     * @throws IllegalStateException if application artifact has already been set
     */
    void setApplicationArtifact(@Nonnull final String applicationArtifact) {
        if (this.applicationArtifact != null) {
            throw new IllegalStateException("Can not change application artifact.");
        }
        this.applicationArtifact = applicationArtifact;
    }

    /**
     * Sets the application name of product. This method can only be called once.
     * If there were already an application name set an exception is thrown.
     *
     * @param applicationName application name of the product (not null)
     *
     * @throws IllegalStateException if application name has already been set
     */
    void setApplicationName(@Nonnull final String applicationName) {
        if (this.applicationName != null) {
            throw new IllegalStateException("Can not change application name.");
        }
        this.applicationName = applicationName;
    }

    /**
     * Sets the Plugin interface version which is implemented versions of product. This method can only be called once.
     * If there were already a plugin interface version set an exception is thrown.
     *
     * @param pluginInterfaceVersion the version of the plugin interface
     *
     * @throws IllegalStateException if plugin interface version has already been set
     */
    void setPluginInterfaceVersion(@Nonnull final String pluginInterfaceVersion) {
        if (this.pluginInterfaceVersion != null) {
            throw new IllegalStateException("Can not change plugin interface version.");
        }
        this.pluginInterfaceVersion = pluginInterfaceVersion;
    }

    public String getFragmentHostVersion() {
        return fragmentHostVersion;
    }

    public void setFragmentHostVersion(final String fragmentHostVersion) {
        this.fragmentHostVersion = fragmentHostVersion;
    }

}
