/*
 * Lays out three labelled rows in a GridBagLayout, with each label right-aligned in column 0 and
 * its field stretching across column 1. Getters read back the selected store type, the location
 * text and the password as they stand at call time, with no validation here.
 */
package de.melledor.i4j.extension.screen.oauth;

import de.melledor.i4j.extension.model.CERTIFICATE_STORE_TYPE;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Panel of the certificate store screen: the store type, the store's location and its password.
 */
public class CertificateStoreUI extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Offers every CERTIFICATE_STORE_TYPE constant in declaration order. The first is selected
	 * until the user changes it.
	 */
	private final JComboBox<CERTIFICATE_STORE_TYPE> certificateStoreTypeComboBox = new JComboBox<>(CERTIFICATE_STORE_TYPE.values());

	private final JTextField certificateStoreUrlTextField = new JTextField(20);

	private final JPasswordField passwordField = new JPasswordField(20);

	public CertificateStoreUI() {
		setLayout(new GridBagLayout());
		addRow(0, "Certificate store type:", certificateStoreTypeComboBox);
		addRow(1, "Certificate store location:", certificateStoreUrlTextField);
		addRow(2, "Certificate store password:", passwordField);
	}

	/**
	 * Only the field sets gridx. The label is added first to its row and falls into column 0. A
	 * bottom inset of 5 spaces the rows, and a right inset of 5 separates label from field.
	 */
	private void addRow(int row, String label, JComponent field) {
		GridBagConstraints labelConstraints = new GridBagConstraints();
		labelConstraints.anchor = GridBagConstraints.EAST;
		labelConstraints.insets = new Insets(0, 0, 5, 5);
		labelConstraints.gridy = row;
		add(new JLabel(label), labelConstraints);

		GridBagConstraints fieldConstraints = new GridBagConstraints();
		fieldConstraints.fill = GridBagConstraints.HORIZONTAL;
		// Only fields carry weight, so column 1 takes all extra width.
		fieldConstraints.weightx = 1.0;
		fieldConstraints.insets = new Insets(0, 0, 5, 0);
		fieldConstraints.gridx = 1;
		fieldConstraints.gridy = row;
		add(field, fieldConstraints);
	}

	public CERTIFICATE_STORE_TYPE getCertificateStoreType() {
		return (CERTIFICATE_STORE_TYPE) certificateStoreTypeComboBox.getSelectedItem();
	}

	public String getCertificateStoreUrl() {
		return certificateStoreUrlTextField.getText();
	}

	public String getPassword() {
		// JPasswordField gives a char array, turned into a String here; it is empty when nothing
		// was typed.
		return new String(passwordField.getPassword());
	}
}
