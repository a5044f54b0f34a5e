/*
 * Holds a device's setup as two parts, a DICOM configuration and a block of meta information,
 * marked as an XML root for JAXB. Callers or JAXB read and replace each part through its getter
 * and setter, and toString combines the two parts' own text.
 */
package de.melledor.lehel.autoconfig.model.genericdevice;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class DeviceConfiguration {
    protected DicomConfiguration dicomConfiguration;
    protected MetaInformation metaInformation;

    /**
     * JAXB needs this no-argument constructor to create the object before filling it, so both
     * parts start as null.
     */
    public DeviceConfiguration(){}

    public DicomConfiguration getDicomConfiguration() {
        return dicomConfiguration;
    }

    public void setDicomConfiguration(DicomConfiguration dicomConfiguration) {
        this.dicomConfiguration = dicomConfiguration;
    }

    public MetaInformation getMetaInformation() {
        return metaInformation;
    }

    public void setMetaInformation(MetaInformation metaInformation) {
        this.metaInformation = metaInformation;
    }

    @Override
    public String toString() {
        // String concatenation prints an unset part as "null" instead of failing.
        return "DeviceConfiguration{" +
                "dicomConfiguration=" + dicomConfiguration +
                ", metaInformation=" + metaInformation +
                '}';
    }
}
