/*
 * Groups four DICOM service entries, storage, query, retrieve and modality worklist, into one JAXB
 * root element held by ForumConfiguration. Each slot has its own subclass of
 * AbstractDicomConfiguration, so the element type tells which service an entry describes while the
 * fields stay identical. The accessors do no validation, and any slot is null until it is set.
 */
package de.melledor.lehel.autoconfig.model.forum;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class DicomConfiguration {
    /**
     * The slots are independent: setting one never changes another, and a slot that was never set
     * stays null.
     */
    private DicomStorageConfiguration dicomStorageConfiguration;
    private DicomQueryConfiguration dicomQueryConfiguration;
    private DicomRetrieveConfiguration dicomRetrieveConfiguration;
    private DicomModalityWorklistConfiguration dicomModalityWorklistConfiguration;

    public DicomStorageConfiguration getDicomStorageConfiguration() {
        return dicomStorageConfiguration;
    }

    public void setDicomStorageConfiguration(DicomStorageConfiguration dicomStorageConfiguration) {
        this.dicomStorageConfiguration = dicomStorageConfiguration;
    }

    public DicomQueryConfiguration getDicomQueryConfiguration() {
        return dicomQueryConfiguration;
    }

    public void setDicomQueryConfiguration(DicomQueryConfiguration dicomQueryConfiguration) {
        this.dicomQueryConfiguration = dicomQueryConfiguration;
    }

    public DicomRetrieveConfiguration getDicomRetrieveConfiguration() {
        return dicomRetrieveConfiguration;
    }

    public void setDicomRetrieveConfiguration(DicomRetrieveConfiguration dicomRetrieveConfiguration) {
        this.dicomRetrieveConfiguration = dicomRetrieveConfiguration;
    }

    public DicomModalityWorklistConfiguration getDicomModalityWorklistConfiguration() {
        return dicomModalityWorklistConfiguration;
    }

    public void setDicomModalityWorklistConfiguration(DicomModalityWorklistConfiguration dicomModalityWorklistConfiguration) {
        this.dicomModalityWorklistConfiguration = dicomModalityWorklistConfiguration;
    }

    /**
     * Delegates to each slot's toString, which is the inherited base version, so every entry is
     * labelled AbstractDicomConfiguration{...} regardless of its service type; a null slot is
     * concatenated as the text null.
     */
    @Override
    public String toString() {
        return "DicomConfiguration{" +
                "dicomStorageConfiguration=" + dicomStorageConfiguration +
                ", dicomQueryConfiguration=" + dicomQueryConfiguration +
                ", dicomRetrieveConfiguration=" + dicomRetrieveConfiguration +
                ", dicomModalityWorklistConfiguration=" + dicomModalityWorklistConfiguration +
                '}';
    }
}
