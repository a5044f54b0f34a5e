/*
 * Names two certificate store kinds, FORUM and CUSTOM, as constants.
 */
package de.melledor.i4j.extension.model;

public enum CERTIFICATE_STORE_TYPE {
    FORUM,
    CUSTOM
}
