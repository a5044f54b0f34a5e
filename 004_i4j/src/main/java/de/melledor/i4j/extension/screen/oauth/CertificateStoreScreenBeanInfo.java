package de.melledor.i4j.extension.screen.oauth;

/**
 * Declares no properties or descriptors of its own.
 */
public class CertificateStoreScreenBeanInfo {

}
