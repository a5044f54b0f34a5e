/*
 * Keeps a device's DICOM identity and network settings as plain strings, marked as an XML root so
 * JAXB can turn it into XML and back through its public getter and setter pairs. Nothing here
 * checks or converts a value, so any field may be null or any text.
 */
package de.melledor.lehel.autoconfig.model.genericdevice;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * With no constructor declared, Java supplies the public no-argument one that JAXB uses.
 */
@XmlRootElement
public class DicomConfiguration {

    private String stationName;
    private String applicationEntityTitle;
    /**
     * The port is stored as text, so a caller that needs a number must parse it, and the range is
     * not checked here.
     */
    private String port;
    private String modality;
    private String autoconfigUID;

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public String getApplicationEntityTitle() {
        return applicationEntityTitle;
    }

    public void setApplicationEntityTitle(String applicationEntityTitle) {
        this.applicationEntityTitle = applicationEntityTitle;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getModality() {
        return modality;
    }

    public void setModality(String modality) {
        this.modality = modality;
    }

    public String getAutoconfigUID() {
        return autoconfigUID;
    }

    public void setAutoconfigUID(String autoconfigUID) {
        this.autoconfigUID = autoconfigUID;
    }

    @Override
    public String toString() {
        // Values appear without quotes and unset fields print as "null", so an empty string and
        // null look different but a value containing commas can blur the output.
        return "DicomConfiguration{" +
                "stationName=" + stationName +
                ", applicationEntityTitle=" + applicationEntityTitle +
                ", port=" + port +
                ", modality=" + modality +
                ", autoconfigUID=" + autoconfigUID +
                '}';
    }
}
