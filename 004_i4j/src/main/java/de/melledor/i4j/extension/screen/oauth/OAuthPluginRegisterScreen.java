/*
 * Asks for a FORUM username and password and checks them against the server whose URL is held in
 * an installer variable. The names of the URL, username and password variables are bean properties
 * that install4j sets through the setters. Their getters pass each name through replaceVariables,
 * so a configured name may contain installer variable references. createComponent builds the input
 * fields and keeps them in fields of this class, so the other methods can read them later.
 * isNextVisible shows Next only once the URL variable holds text. next then verifies the
 * credentials and writes them to the configured variables only if the check succeeds.
 */
package de.melledor.i4j.extension.screen.oauth;

import com.install4j.api.Util;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.screens.AbstractInstallerOrUninstallerScreen;

import de.melledor.i4j.extension.forum.ForumServiceConnection;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.apache.commons.lang.StringUtils;

public class OAuthPluginRegisterScreen extends AbstractInstallerOrUninstallerScreen {

	private static final String ERROR_MESSAGE_PARSE_FORUM_URL = "Failed to parse FORUM connection string '%s'";

	/**
	 * Used for both the log entry and the error dialog when verification fails.
	 */
	private static final String ERROR_MESSAGE_AUTHENTICATION_ERROR = "Could not authenticate to FORUM server with the given credentials.";

	private static final String TITLE = "Authenticate to Forum instance";

	private static final String SUB_TITLE = "Please, provide FORUM instance user and password.";

	/** The label text forum password field. */
	private static final String LABEL_TEXT_FORUM_PASSWORD = "FORUM password:";

	/** The label text forum server address. */
	private static final String LABEL_TEXT_FORUM_SERVER_ADDRESS = "FORUM Server address";

	private static final String LABEL_TEXT_FORUM_USERNAME = "FORUM username:";

	/** The forum password field. */
	private JPasswordField forumPasswordField;

	private JTextField forumUserNameTextField;

	/**
	 * Name of the installer variable holding the FORUM URL. isNextVisible reads it as stored,
	 * while the verification in next resolves it through getForumUrlVariableName.
	 */
	private String forumUrlVariableName;

	/**
	 * Name of the variable that receives the username after a successful check; it is resolved
	 * through getUserNameVariableName.
	 */
	private String userNameVariableName;

	/**
	 * Name of the variable that receives the password after a successful check; it is resolved
	 * through getPasswordVariableName.
	 */
	private String passwordVariableName;

	/**
	 * Plain bean flag that the designer edits through the showAuthentication property descriptor.
	 */
	private boolean showAuthentication;

	/**
	 * Variable name configured in the designer; its getter expands installer variable references
	 * before returning it.
	 */
	private String skipAuthenticationVariableName;

	/**
	 * Builds a BorderLayout panel with empty flow panels at the top and bottom and a GridBag form
	 * in the centre. Labels sit in column 0 anchored to the right, and the inputs sit in column 1
	 * and stretch horizontally.
	 */
	@Override
	public JComponent createComponent() {

		JPanel mainPanel = new JPanel();
		mainPanel.setBorder(null);
		mainPanel.setLayout(new BorderLayout(0, 0));

		JPanel serverPanel = new JPanel();
		serverPanel.setBorder(null);
		serverPanel.setSize(new Dimension((int) mainPanel.getSize().getWidth(), 20));

		mainPanel.add(serverPanel, BorderLayout.NORTH);
		serverPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));

		JPanel authentificationPanel = new JPanel();
		authentificationPanel.setBorder(null);
		mainPanel.add(authentificationPanel, BorderLayout.CENTER);
		GridBagLayout gbl_authentificationPanel = new GridBagLayout();
		gbl_authentificationPanel.columnWidths = new int[] { 0, 0, 0 };
		gbl_authentificationPanel.rowHeights = new int[] { 0, 0, 0, 0, 0, 0 };
		// Column 1 carries the weight, so extra width goes to the input fields; the tiny weight on
		// the trailing column takes almost none of it.
		gbl_authentificationPanel.columnWeights = new double[] { 0.0, 1.0, Double.MIN_VALUE };
		// Only the trailing empty row has a non-zero weight, so it absorbs the spare height and
		// the labels and fields stay at the top.
		gbl_authentificationPanel.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE };
		authentificationPanel.setLayout(gbl_authentificationPanel);

		JLabel lblForumServerAddress = new JLabel(LABEL_TEXT_FORUM_SERVER_ADDRESS);
		GridBagConstraints gbc_lblForumServerAddress = new GridBagConstraints();
		gbc_lblForumServerAddress.insets = new Insets(0, 0, 5, 5);
		gbc_lblForumServerAddress.anchor = GridBagConstraints.EAST;
		gbc_lblForumServerAddress.gridx = 0;
		gbc_lblForumServerAddress.gridy = 0;
		authentificationPanel.add(lblForumServerAddress, gbc_lblForumServerAddress);

		JLabel lblForumUsername = new JLabel(LABEL_TEXT_FORUM_USERNAME);
		GridBagConstraints gbc_lblForumUsername = new GridBagConstraints();
		gbc_lblForumUsername.anchor = GridBagConstraints.EAST;
		gbc_lblForumUsername.insets = new Insets(0, 0, 5, 5);
		gbc_lblForumUsername.gridx = 0;
		// Rows 1 and 2 hold no components and have zero minimum height, so the username row
		// follows the address label directly.
		gbc_lblForumUsername.gridy = 3;
		authentificationPanel.add(lblForumUsername, gbc_lblForumUsername);

		forumUserNameTextField = new JTextField();
		GridBagConstraints gbc_textField = new GridBagConstraints();
		gbc_textField.insets = new Insets(0, 0, 5, 0);
		gbc_textField.fill = GridBagConstraints.HORIZONTAL;
		gbc_textField.gridx = 1;
		gbc_textField.gridy = 3;
		authentificationPanel.add(forumUserNameTextField, gbc_textField);
		forumUserNameTextField.setColumns(10);

		JLabel lblForumPassword = new JLabel(LABEL_TEXT_FORUM_PASSWORD);
		GridBagConstraints gbc_lblForumPassword = new GridBagConstraints();
		gbc_lblForumPassword.anchor = GridBagConstraints.EAST;
		// The password row is the last filled row, so its label has no bottom inset.
		gbc_lblForumPassword.insets = new Insets(0, 0, 0, 5);
		gbc_lblForumPassword.gridx = 0;
		gbc_lblForumPassword.gridy = 4;
		authentificationPanel.add(lblForumPassword, gbc_lblForumPassword);

		forumPasswordField = new JPasswordField();
		GridBagConstraints gbc_passwordField = new GridBagConstraints();
		gbc_passwordField.fill = GridBagConstraints.HORIZONTAL;
		gbc_passwordField.gridx = 1;
		gbc_passwordField.gridy = 4;
		authentificationPanel.add(forumPasswordField, gbc_passwordField);

		JPanel bottomPanel = new JPanel();
		bottomPanel.setBorder(null);
		bottomPanel.setSize(new Dimension((int) mainPanel.getSize().getWidth(), 20));

		mainPanel.add(bottomPanel, BorderLayout.SOUTH);
		bottomPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 5));

		return mainPanel;
	}

	/**
	 * Resolves installer variable references inside the configured name; the same applies to the
	 * other variable name getters.
	 */
	public String getForumUrlVariableName() {
		return replaceVariables(this.forumUrlVariableName);
	}

	public String getPasswordVariableName() {
		return replaceVariables(this.passwordVariableName);
	}

	public void setPasswordVariableName(String passwordVariableName) {
		this.passwordVariableName = passwordVariableName;
	}

	public boolean getShowAuthentication() {
		return showAuthentication;
	}

	public void setShowAuthentication(boolean showAuthentication) {
		this.showAuthentication = showAuthentication;
	}

	public String getSkipAuthenticationVariableName() {
		return replaceVariables(this.skipAuthenticationVariableName);
	}

	public void setSkipAuthenticationVariableName(String skipAuthenticationVariableName) {
		this.skipAuthenticationVariableName = skipAuthenticationVariableName;
	}

	@Override
	public String getSubTitle() {
		return SUB_TITLE;
	}

	@Override
	public String getTitle() {
		return TITLE;
	}

	public String getUserNameVariableName() {
		return replaceVariables(this.userNameVariableName);
	}

	public void setUserNameVariableName(String userNameVariableName) {
		this.userNameVariableName = userNameVariableName;
	}

	public void setForumUrlVariableName(String forumUrlVariableName) {
		this.forumUrlVariableName = forumUrlVariableName;
	}

	@Override
	public boolean isFillHorizontal() {
		return true;
	}

	@Override
	public boolean isFillVertical() {
		return true;
	}

	/**
	 * Returns true only when the URL variable exists and holds a non-empty String. An unset
	 * variable, a non-String value or "" all yield false, and every branch writes the outcome to
	 * the log.
	 */
	@Override
	public boolean isNextVisible() {

		boolean isThereAnyForumUrlSet = false;

		if (forumUrlVariableName != null) {
			Object variable = getContext().getVariable(forumUrlVariableName);
			if (variable != null && variable instanceof String) {
				// String.valueOf here just returns the String already checked above;
				// StringUtils.isNotEmpty is false for "".
				isThereAnyForumUrlSet = StringUtils.isNotEmpty(String.valueOf(variable));
				Util.logError(this, "The value of the variable forumUrl is: " + variable);
			} else {
				Util.logError(this, "The value of the variable forumUrl is: " + variable);
			}
		} else {
			Util.logError(this, "The variable forumUrl is not present");
		}
		return isThereAnyForumUrlSet;
	}

	/**
	 * Returning false keeps the user on this screen after the error dialog. On success the
	 * credentials are stored before the installer advances.
	 */
	@Override
	public boolean next() {
		final String username = forumUserNameTextField.getText();
		// getPassword returns a char array; String.valueOf builds a String from those characters
		// so it can be passed on and stored.
		final String password = String.valueOf(forumPasswordField.getPassword());

		boolean isConnectionWorking = isConnectionToForumWorking(username, password);

		if (isConnectionWorking) {
			setVariablesDependingOnInstallerMode(username, password);
		}

		return isConnectionWorking;
	}

	/**
	 * Check if it is possible to connect to the forum
	 */
	private boolean isConnectionToForumWorking(String username, String password) {

		boolean correctConnectionToForum = false;

		Object forumUrlObject = getContext().getVariable(getForumUrlVariableName());

		if (forumUrlObject instanceof String) {
			correctConnectionToForum = ForumServiceConnection.verifyForumCredentials((String) forumUrlObject, username,
					password, getClass());

			// On a rejected login, the server URL is logged for diagnosis, while the dialog shows
			// only the generic message.
			if (!correctConnectionToForum) {
				Util.logInfo(this, ERROR_MESSAGE_AUTHENTICATION_ERROR + " the server url used was: " + forumUrlObject);
				Util.showErrorMessage(ERROR_MESSAGE_AUTHENTICATION_ERROR);
			}
		}
		return correctConnectionToForum;
	}

	/**
	 * Stores the username and password in the variables whose names were specified,
	 * unless the installer runs unattended.
	 */
	private void setVariablesDependingOnInstallerMode(String username, String password) {
		// In unattended mode nothing is written, so the variables keep whatever values they
		// already had.
		InstallerContext installerContext = getInstallerContext();
		if (!installerContext.isUnattended()) {
			try {
				installerContext.setVariable(getPasswordVariableName(), password);
				installerContext.setVariable(getUserNameVariableName(), username);
			} catch (Exception ex) {
				Util.logError(this, ex.getMessage());
			}
		}
	}
}
