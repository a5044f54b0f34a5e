/*
 * Holds a keystore password as a shared public string constant.
 */
package de.melledor.forum.i4j.actions;

public class KeystoreData {

	public static final String KEYSTORE_PSW = "KEYSTORE_PASSWORD_PLACEHOLDER";
}
