/*
 * Carries the three string fields shared by every DICOM service entry: application entity title,
 * port and autoconfig UID. The subclasses shown alongside add no fields, so they differ only in
 * type. Because toString is defined only here, it prints the AbstractDicomConfiguration label
 * whatever the runtime class is.
 */
package de.melledor.lehel.autoconfig.model.forum;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public abstract class AbstractDicomConfiguration {
    private String applicationEntityTitle;
    /**
     * The port is plain text with no numeric or range check, so any string, including an empty
     * one, is stored and returned unchanged.
     */
    private String port;
    private String autoconfigUID;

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

    public String getAutoconfigUID() {
        return autoconfigUID;
    }

    public void setAutoconfigUID(String autoconfigUID) {
        this.autoconfigUID = autoconfigUID;
    }

    @Override
    public String toString() {
        return "AbstractDicomConfiguration{" +
                "applicationEntityTitle=" + applicationEntityTitle +
                ", port=" + port +
                ", autoconfigUID=" + autoconfigUID +
                '}';
    }
}
