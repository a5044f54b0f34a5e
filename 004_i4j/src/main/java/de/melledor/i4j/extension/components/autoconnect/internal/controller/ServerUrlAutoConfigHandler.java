package de.melledor.i4j.extension.components.autoconnect.internal.controller;

import com.install4j.api.Util;

import de.melledor.lehel.autoconfig.client.AutoconfigClient;
import de.melledor.lehel.autoconfig.model.forum.ForumConfigurationWithIpAddress;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Each scan opens a client, scans, closes the client and then filters the result by forum
 * interface version.
 */
class ServerUrlAutoConfigHandler {

    private AutoconfigClient autoConfigClient;

    ServerUrlAutoConfigHandler() {
        Util.logInfo(this, "Initialize new 'ServerUrlAutoConfigHandler'...");
    }

    /**
     * Perform the actual scanning process for a Forum server configuration and
     * returning a list of scanned Forum server configurations. The scanning will
     * be performed without a scan time being passed to the scanner.
     *
     * @see ServerUrlAutoConfigHandler#getScannedForumConfigurations(long, String)
     * @return A list of scanned Forum server configurations. The returned list
     * will be empty if no configurations can be found.
     */
    public List<ForumConfigurationWithIpAddress> getScannedForumConfigurations(final String forumTargetInterfaceVersion) {
        // a negative scan time means the scanner is called without a scan time
        return getScannedForumConfigurations(-1, forumTargetInterfaceVersion);
    }

    /**
     * Perform the actual scanning process for a Forum server configuration and
     * returning a list of scanned Forum server configurations. The scanner
     * returns those configurations after the provided timeout.
     *
     * @param maxScanTime The time the forum scanner waits for found forum
     * configuration. Ignored if a negative value is given.
     * @return A list of scanned Forum server configurations. The returned list
     * will be empty none configuration can be found.
     */
    public List<ForumConfigurationWithIpAddress> getScannedForumConfigurations(final long maxScanTime, String forumTargetInterfaceVersion) {
        Util.logInfo(this, "Start FORUM configurations scan...");
        final long startTime = System.currentTimeMillis();
        // If initialization fails, the client stays null and the scan yields an empty list.
        // Filtering then simply returns an empty list.
        initAutoConfigClient();
        final List<ForumConfigurationWithIpAddress> forumConfigurations = scanWithAutoConfigClient(maxScanTime);
        Util.logInfo(this, "Found " + forumConfigurations.size() + " FORUM configuration(s).");
        // The client is closed before filtering because filtering needs only the returned list.
        closeAutoConfigClient();
        final long stopTime = System.currentTimeMillis();
        // For example, a start at 1000 and a stop at 4500 logs "needed 3500 millis".
        Util.logInfo(this, "FORUM configurations scan is finished (needed " + (stopTime - startTime) + " millis)");

        final List<ForumConfigurationWithIpAddress> matchingForums = new ArrayList<ForumConfigurationWithIpAddress>();
        // A null or empty target version disables filtering, and every found entry is returned.
        if (!StringUtils.isEmpty(forumTargetInterfaceVersion)) {
            Util.logInfo(this, "Filtering for forumTargetInterfaceVersion: " + forumTargetInterfaceVersion);
            for (ForumConfigurationWithIpAddress forumConfigurationWithIpAddress : forumConfigurations) {
                // Each entry must carry system information. Only the version inside it is checked
                // for null.
                String forumInterfaceVersion = forumConfigurationWithIpAddress.getSystemInformation().getForumInterfaceVersion();
                String ipAddress = forumConfigurationWithIpAddress.getIpAddress();
                // The match is exact and case-sensitive, so a target of "2.1" does not match
                // "2.1.0". Entries without a version are skipped whenever a target is given.
                if (forumInterfaceVersion != null && forumInterfaceVersion.equals(forumTargetInterfaceVersion)) {
                    matchingForums.add(forumConfigurationWithIpAddress);
                    Util.logInfo(this, "Found matching forum with forumInterfaceVersion: " + forumInterfaceVersion + " on host: " + ipAddress);
                } else {
                    Util.logInfo(this, "Skipping forum with forumInterfaceVersion: " + forumInterfaceVersion + " on host: " + ipAddress +  " because it does not match target version: " + forumTargetInterfaceVersion);
                }
            }
        } else {
            Util.logInfo(this, "Ignoring forumTargetInterfaceVersion, adding all found FORUMs.");
            matchingForums.addAll(forumConfigurations);
        }
        return matchingForums;
    }

    /**
     * Initiates the {@code AutoconfigClient}.
     *
     */
    private void initAutoConfigClient() {
        try {
            // An IOException from the factory is logged and not rethrown, so the scan continues
            // with a null client.
            autoConfigClient = AutoconfigClient.Factory.getInstance();
            Util.logInfo(this, "The Initialization of 'AutoconfigClient' is called successfully.");
        } catch (final IOException e) {
            Util.logError(this, "Could not initialize a new instance of 'AutoconfigClient'!");
            Util.log(e);
        }
    }

    /**
     * Scan Forum server configuration with a {@code AutoconfigClient} and
     * return a list of the found configurations. The scan-method of the
     * {@code AutoconfigClient} waits for the specified timeout
     * to return those configurations.
     *
     * @param maxScanTime The time the forum scanner waits for found forum
     * configuration. It will be ignored, when a negative value is provided.
     * @return a {@code List<ForumConfigurationWithIpAddress>} with a result of
     * the scan. When no forum configurations will be found, or the
     * {@code AutoconfigClient} object is not instantiated, the returned list
     * will be empty.
     */
    private List<ForumConfigurationWithIpAddress> scanWithAutoConfigClient(final long maxScanTime) {
        // A null client gives a fresh empty list instead of an exception.
        if (isAutoConfigClientInstantiated()) {
            Util.logInfo(this, "Scan FORUM configurations...");
            return scanForumConfigurations(maxScanTime);
        } else {
            Util.logInfo(this, "No 'AutoconfigClient' initialized while scanning FORUM configurations."
                    + " Therefore an empty list of ForumConfigurationWithIpAddress will be returned.");
            return new ArrayList<ForumConfigurationWithIpAddress>();
        }
    }

    /**
     * Closes the AutoconfigClient.
     *
     * @see ServerUrlAutoConfigHandler#getScannedForumConfigurations(long, String)
     */
    private void closeAutoConfigClient() {
        // IMPORTANT: This call also sets the AutoconfigClient object to null. This means that it should be called only
        // after all needed scans are finished.
        if (isAutoConfigClientInstantiated()) {
            Util.logInfo(this, "Close the 'AutoconfigClient'...");
            autoConfigClient.close();
            Util.logInfo(this, "The 'AutoconfigClient' is closed.");
            // Clearing the field makes isAutoConfigClientInstantiated report false, and the next
            // scan creates a new client.
            autoConfigClient = null;
        }
    }

    /**
     * Returns true, when the {@code AutoconfigClient} is initialized. Otherwise returns false.
     *
     * @return true, when a {@code AutoconfigClient} object is initialized.
     */
    private boolean isAutoConfigClientInstantiated() {
        return autoConfigClient != null;
    }

    /**
     * Returns a list of found Forum server configuration. The scan will wait
     * the specified amount of time to return the scan result.
     *
     * @param scanTime The time in millis to wait for the scan to finish.
     * Ignored if a negative value is given.
     * @return The list of scanned Forum server configurations.
     */
    private List<ForumConfigurationWithIpAddress> scanForumConfigurations(final long scanTime) {
        // The -1 from the one-argument overload lands here. Zero is not negative and goes to the
        // timed call.
        if (scanTime < 0) {
            return autoConfigClient.getForumConfigurationWithIpAddresses();
        } else {
            return autoConfigClient.getForumConfigurationWithIpAddresses(scanTime);
        }
    }

}
