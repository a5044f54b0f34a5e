/*
 * Pairs a device configuration with the address it was obtained from by copying the source's
 * section references into a new instance of this subclass.
 */
package de.melledor.lehel.autoconfig.model.genericdevice;

/**
 * Adds the IP address from which a device configuration was obtained.
 */
public class DeviceConfigurationWithIpAddress extends DeviceConfiguration {
    private String ipAddress;

    /**
     * The two sections are shared with the given configuration, not copied, so a change to them
     * shows in both; a null configuration throws NullPointerException.
     */
    public DeviceConfigurationWithIpAddress(final DeviceConfiguration deviceConfiguration, final String ipAddress) {
        this.dicomConfiguration = deviceConfiguration.dicomConfiguration;
        this.metaInformation = deviceConfiguration.metaInformation;
        this.ipAddress = ipAddress;
    }

    public String getIpAddress() {
        return this.ipAddress;
    }

    public void setIpAddress(final String ipAddress) {
        this.ipAddress = ipAddress;
    }

    @Override
    public String toString() {
        return "DeviceConfigurationWithIpAddress{" +
                "ipAddress=" + ipAddress +
                ", dicomConfiguration=" + dicomConfiguration +
                ", metaInformation=" + metaInformation +
                '}';
    }
}
