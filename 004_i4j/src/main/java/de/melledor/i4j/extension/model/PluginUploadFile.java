/*
 * Wraps one file picked for upload and classifies it by name. A lowercase .pdf is a manual whose
 * locale comes from a help_<locale>.pdf name; any other file is a bundle whose PluginDescriptor is
 * read from the file itself. setData must run first, since the name, type and path getters read
 * its fields without null checks. Callers move the UploadState on from OPEN, and report turns the
 * state, name or locale, and version into one line.
 */
package de.melledor.i4j.extension.model;

import de.melledor.forum.rest.model.plugin.PluginDescriptor;
import de.melledor.i4j.extension.util.ResourceLoader;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.LocaleUtils;
import org.apache.commons.lang.StringUtils;

public class PluginUploadFile {

    /**
     * find is used, so the match may sit anywhere in the name: help_de_DE.pdf and old_help_fr.pdf
     * yield de_DE and fr, and help_.pdf yields an empty locale.
     */
    public static final String MANUAL_NAME_REGEX_PATTERN = "help_([^.]*)\\.pdf";

    private static final String UPLOAD_STATE_OPEN = "uploadState.open";
    private static final String UPLOAD_STATE_SUCCESS = "uploadState.success";
    private static final String UPLOAD_STATE_DUPLICATE = "uploadState.duplicate";
    private static final String UPLOAD_INVALID = "uploadState.invalid";
    private static final String UPLOAD_UNAUTHORIZED = "uploadState.unauthorized";
    private static final String UPLOAD_UNEXPECTED = "uploadState.unexpected";
    private static final String UPLOAD_IO = "uploadState.io";

    /**
     * Placeholder returned for bundle name, version and locale when they cannot be determined.
     */
    private final String UNKNOWN = "unknown";

    private File _data;
    private Type _type;
    private UploadState _uploadState = UploadState.OPEN;
    private PluginDescriptor _pluginDescriptor;
    /**
     * Stays unknown for a pdf whose name does not match the pattern.
     */
    private String _providedLocale = UNKNOWN;

    public String getAbsolutePath() {
        return _data.getAbsolutePath();
    }

    public String getBundleName() {
        // Manuals have no descriptor, so their name and version are always reported as unknown.
        if (_type == Type.BUNDLE && _pluginDescriptor != null) {
            return _pluginDescriptor.getApplicationArtifact();
        }

        return UNKNOWN;
    }

    public File getData() {
        return _data;
    }

    public String getFullVersion() {
        if (_type == Type.BUNDLE && _pluginDescriptor != null) {
            return _pluginDescriptor.getFullVersion();
        }

        return UNKNOWN;
    }

    public String getName() {
        return _data.getName();
    }

    public String getProvidedLocale() {
        return _providedLocale;
    }

    public Type getType() {
        return _type;
    }

    public UploadState getUploadState() {
        return _uploadState;
    }

    public boolean isHost() {
        // A bundle counts as host when its descriptor names no fragment host; manuals never do.
        return _type == Type.BUNDLE && _pluginDescriptor != null && StringUtils.isBlank(_pluginDescriptor.getFragmentHost());
    }

    public String report() {
        // A blank locale, as from help_.pdf or a bundle whose descriptor gives none, selects the
        // bundle format; any other value, unknown included, is reported by locale.
        return StringUtils.isBlank(_providedLocale) ? reportBundle() : reportLocaleBundle();
    }

    public void setData(File data) {
        _data = data;
        // The extension test is case-sensitive, so Help_de.PDF is parsed as a bundle.
        if ("pdf".equals(FilenameUtils.getExtension(getName()))) {
            _type = Type.MANUAL;

            Matcher matcher = Pattern.compile(MANUAL_NAME_REGEX_PATTERN).matcher(getName());
            if (matcher.find() && matcher.groupCount() > 0) {
                _providedLocale = matcher.group(1);
            }
        } else {
            _type = Type.BUNDLE;
            _pluginDescriptor = PluginDescriptor.buildFromUri(data.toURI());
            // The bundle's locale replaces the unknown default, which decides how report formats
            // this file.
            _providedLocale = _pluginDescriptor.getProvidedLocale();
        }
    }

    public void setUploadState(UploadState uploadState) {
        _uploadState = uploadState;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("UploadFile{");
        sb.append("data=").append(_data);
        sb.append(", type=").append(_type);
        sb.append(", uploadState=").append(_uploadState);
        sb.append(", pluginDescriptor=").append(_pluginDescriptor);
        sb.append(", providedLocale='").append(_providedLocale).append('\'');
        sb.append('}');
        return sb.toString();
    }

    private String reportBundle() {
        return String.format("%s - %s [version=%s]", getBundleName(), _uploadState.getDescription(), getFullVersion());
    }

    private String reportLocaleBundle() {
        // For example, de_DE is shown as its display name in the JVM's default locale, such as
        // German (Germany); the unknown placeholder skips parsing and is printed as it is.
        String name = UNKNOWN;
        if (!StringUtils.isBlank(_providedLocale) && !UNKNOWN.equals(_providedLocale)) {
            try {
                name = LocaleUtils.toLocale(_providedLocale).getDisplayName();
            } catch (IllegalArgumentException e) {
                // not a locale code such as "de" or "de_DE": reported as it is
                name = _providedLocale;
            }
        }
        return String.format("%s - %s [version=%s]", name, _uploadState.getDescription(), getFullVersion());
    }

    public enum Type {
        BUNDLE,
        MANUAL
    }

    public enum UploadState {
        /**
         * Descriptions are looked up once, when the enum is first initialized, so later changes to
         * the loaded messages do not reach them.
         */
        OPEN(ResourceLoader.getMessage(UPLOAD_STATE_OPEN)),
        SUCCESS(ResourceLoader.getMessage(UPLOAD_STATE_SUCCESS)),
        FAILED_DUPLICATE(ResourceLoader.getMessage(UPLOAD_STATE_DUPLICATE)),
        FAILED_INVALID(ResourceLoader.getMessage(UPLOAD_INVALID)),
        FAILED_UNAUTHORIZED(ResourceLoader.getMessage(UPLOAD_UNAUTHORIZED)),
        FAILED_UNEXPECTED(ResourceLoader.getMessage(UPLOAD_UNEXPECTED)),
        FAILED_IO(ResourceLoader.getMessage(UPLOAD_IO));

        private String _description;

        UploadState(String description) {
            _description = description;
        }

        public String getDescription() {
            return _description;
        }
    }

}
