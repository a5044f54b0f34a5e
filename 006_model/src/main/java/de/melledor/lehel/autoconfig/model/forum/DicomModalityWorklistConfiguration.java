/*
 * Marks a modality worklist entry; all fields come from AbstractDicomConfiguration.
 */
package de.melledor.lehel.autoconfig.model.forum;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class DicomModalityWorklistConfiguration extends AbstractDicomConfiguration {
}
