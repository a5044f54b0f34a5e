/*
 * Aggregates everything a forum server reports about itself into one JAXB root element: DICOM
 * entries, system information, system configuration, meta information and time information. Each
 * part is an independent object reference, set and read through plain accessors with no
 * validation, so any part may be null. The fields are protected so that
 * ForumConfigurationWithIpAddress can read and assign them directly in its constructor.
 */
package de.melledor.lehel.autoconfig.model.forum;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ForumConfiguration {
    protected DicomConfiguration dicomConfiguration;
    protected SystemInformation systemInformation;
    protected SystemConfiguration systemConfiguration;
    protected MetaInformation metaInformation;
    protected TimeInformation timeInformation;

    public DicomConfiguration getDicomConfiguration() {
        return dicomConfiguration;
    }

    public void setDicomConfiguration(DicomConfiguration dicomConfiguration) {
        this.dicomConfiguration = dicomConfiguration;
    }

    public SystemConfiguration getSystemConfiguration() {
        return systemConfiguration;
    }

    public void setSystemConfiguration(SystemConfiguration systemConfiguration) {
        this.systemConfiguration = systemConfiguration;
    }

    public SystemInformation getSystemInformation() { return systemInformation; }

    public void setSystemInformation(SystemInformation systemInformation) { this.systemInformation = systemInformation; }

    public MetaInformation getMetaInformation() { return metaInformation; }

    public void setMetaInformation(MetaInformation metaInformation) { this.metaInformation = metaInformation; }

    public TimeInformation getTimeInformation() { return timeInformation; }

    public void setTimeInformation(TimeInformation timeInformation) { this.timeInformation = timeInformation; }

    /**
     * Builds the text from each part's own toString in field declaration order; a null part
     * appears as the text null.
     */
    @Override
    public String toString() {
        return "ForumConfiguration{" +
                "dicomConfiguration=" + dicomConfiguration +
                ", systemInformation=" + systemInformation +
                ", systemConfiguration=" + systemConfiguration +
                ", metaInformation=" + metaInformation +
                ", timeInformation=" + timeInformation +
                '}';
    }
}
