package de.melledor.lehel.autoconfig.model.genericdevice;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Meta information section of the document. Nothing reads its content, so it binds no fields.
 */
@XmlRootElement
public class MetaInformation {
}
