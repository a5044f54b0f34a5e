package de.melledor.forum.rest.model.plugin;

/**
 * Constants related to the plugin REST API.
 *
 */
public interface Constants {

    /**
     * Custom header value: if file size is not set in headers for upload.
     */
    public static final String CUSTOM_HEADER_VALUE_ERROR_FILE_SIZE_NOT_SET = "File size must be set";

    /**
     * Custom header value: if file size exceed upper limit for upload.
     */
    public static final String CUSTOM_HEADER_VALUE_ERROR_FILE_SIZE_UPPER_LIMIT_EXCEED = "File size upper limit exceed";

}
