/*
 * Builds an install4j form screen entry: a combo box supplied by an AutoConnectService, an
 * optional leading label and an optional tooltip help panel. The create methods build the widgets,
 * and then initialize starts the service's scan with the target version, matches the label height
 * to the combo box and preselects a URL taken from the installer variable. checkCompleted reads
 * the chosen URL, strips one trailing slash and runs the configured empty and URL checks. It then
 * stops the scan and writes the URL back into the same installer variable. The service is created
 * lazily from three flags, so those flags must be set before createCenterComponent first calls
 * getAutoConnectService.
 */
package de.melledor.i4j.extension.components.autoconnect;

import com.install4j.api.Util;
import com.install4j.api.formcomponents.AbstractFormComponent;
import com.install4j.runtime.util.ToolTipHelpLabel;

import de.melledor.i4j.extension.components.autoconnect.internal.DefaultAutoConnectService;

import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.net.ProxySelector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.validator.routines.UrlValidator;

public class AutoConnectComboBoxComponent extends AbstractFormComponent {

  /**
   * AutoConnectService instance for this component.
   */
  private AutoConnectService autoConnectService;

  /**
   * The targeted forum version used for filtering the auto discovered forum configurations.
   */
  private String forumTargetVersion;

  /**
   * Raw label text: createLeftComponent tests this field for null but shows the variable-replaced
   * value from getLabel.
   */
  private String label;

  /**
   * Raw installer variable name: initialize reads it to preselect a URL, getUrlString reads it in
   * unattended mode, and checkCompleted writes the result to it.
   */
  private String variableName;

  private String helpText;

  /**
   * Passed to the service constructor only, so a change after getAutoConnectService has first run
   * has no effect.
   */
  private boolean discoverOnlyLocalhost;

  private boolean enterGoesToNextScreen;

  /**
   * When set, createCenterComponent clears the JVM-wide default ProxySelector, which affects every
   * later connection in the process, not just this component.
   */
  private boolean disableProxySelector;

  /**
   * Combo box component.
   */
  private JComponent serverUrlComboBoxComponent;

  /**
   * Leading label.
   */
  private JLabel leadingLabel;

  private boolean registerToResponseFile;

  /**
   * Only consulted inside the preventEmptyUserInput branch of checkCompleted, so it does nothing
   * unless that flag is also set.
   */
  private boolean validateUrl;

  private boolean preventEmptyUserInput;

  /**
   * In unattended mode checkCompleted appends a command-line hint to this message before logging
   * it.
   */
  private String errorMsgPreventEmptyUserInput;

  private String errorMsgUrlValidation;

  private boolean preferSecuredConnection;

  private boolean resolveIpToHostname;

  @Override
  public JComponent createCenterComponent() {
    // The first call creates the service, which fixes preferSecuredConnection,
    // discoverOnlyLocalhost and resolveIpToHostname for its lifetime.
    serverUrlComboBoxComponent = getAutoConnectService().createComboBoxComponent();

    if (disableProxySelector) {
      ProxySelector.setDefault(null);
      Util.logInfo(null, "ProxySelector is disabled.");
    }

    if (enterGoesToNextScreen) {
      serverUrlComboBoxComponent.addKeyListener(new KeyAdapter() {
        @Override
        public void keyTyped(KeyEvent event) {
          // Enter arrives in keyTyped as '\n', so only that key advances the wizard.
          if (event.getKeyChar() == '\n') {
            getContext().getWizardContext().pressNextButton();
          }
        }
      });
    }
    return serverUrlComboBoxComponent;
  }

  @Override
  public JComponent createLeftComponent() {
    if (label != null) {
      // With a null label leadingLabel stays null, and returning null leaves the left cell empty;
      // initialize checks for this before resizing.
      leadingLabel = new JLabel(getLabel());
    }
    return leadingLabel;
  }

  @Override
  public JComponent createRightComponent() {
    if (getHelpText() != null && !getHelpText().isEmpty()) {
      JComponent toolTipHelpComponent = new JPanel();
      toolTipHelpComponent.setLayout(new BoxLayout(toolTipHelpComponent, BoxLayout.X_AXIS));
      // A 5-pixel rigid gap separates the combo box from the tooltip label; with no help text no
      // right component is returned.
      toolTipHelpComponent.add(Box.createRigidArea(new Dimension(5, 0)));
      toolTipHelpComponent.add(new ToolTipHelpLabel(getHelpText()));
      return toolTipHelpComponent;
    }
    return null;
  }

  @Override
  public void initialize() {

    super.initialize();

    // Runs on every initialize; the version is passed after variable replacement and may be null
    // if unset.
    getAutoConnectService().scanNetworkForForumConfigurations(getForumTargetVersion());

    // Gives the label the combo box's preferred height while keeping its own width, so both line
    // up; this needs createCenterComponent to have run first.
    if (leadingLabel != null && !StringUtils.isEmpty(leadingLabel.getText())) {
      Dimension dimension = leadingLabel.getPreferredSize();
      dimension.setSize(dimension.getWidth(), serverUrlComboBoxComponent.getPreferredSize().getHeight());
      leadingLabel.setPreferredSize(dimension);
      leadingLabel.revalidate();
    }

    // The cast fails with ClassCastException if the variable holds a non-String value.
    String urlFromContext = (String) getContext().getVariable(variableName);
    // Skipped in unattended mode, because getUrlString reads the variable directly there.
    if (!getContext().isUnattended() && !StringUtils.isBlank(urlFromContext)) {
      getAutoConnectService().setCurrentSelectedForumUrl(urlFromContext);
    }

  }

  @Override
  public boolean checkCompleted() {

    String urlString = StringUtils.chomp(getUrlString(), "/");

    // With this flag off, an empty or null value passes and is stored unchecked.
    if (preventEmptyUserInput) {
      if (StringUtils.isEmpty(urlString)) {
        // For variable name "forumUrl" the suffix is " [for unattended mode use:
        // -VforumUrl={value}]".
        String specifiedErrorMsg = errorMsgPreventEmptyUserInput + (getContext().isUnattended() ? " [for unattended mode use: -V"
            + getVariableName() + "={value}]"
            : "");
        handleErrorMessage(specifiedErrorMsg);

        return false;

      } else if (validateUrl) {
        UrlValidator urlValidator = new UrlValidator(new String[] { "http", "https" }, UrlValidator.ALLOW_LOCAL_URLS);
        if (!urlValidator.isValid(urlString)) {
          handleErrorMessage(errorMsgUrlValidation);

          return false;
        }
      }
    }

    // The scan is stopped only once the input has passed the checks.
    getAutoConnectService().abortNetworkScan();

    getContext().setVariable(variableName, urlString);
    if (registerToResponseFile) {
      getContext().registerResponseFileVariable(variableName);
    }

    return true;
  }

  /**
   * Unattended runs have no UI, so the message goes to the log; otherwise it is shown as a warning
   * dialog.
   */
  private void handleErrorMessage(String errorMsg) {
    if (getContext().isUnattended()) {
      Util.logError(null, errorMsg);
    } else {
      showErrorMessage(errorMsg);
    }
  }

  private void showErrorMessage(final String msg) {
    Util.showMessage(msg, JOptionPane.WARNING_MESSAGE);
  }

  /**
   * Returns the combo box's current selection in GUI mode, or the installer variable's string form
   * in unattended mode; null when nothing is set.
   */
  private String getUrlString() {
    String urlString = null;

    if (!getContext().isUnattended()) {
      urlString = getAutoConnectService().getCurrentSelectedForumUrl();

    } else {
      Object contextValue = getContext().getVariable(variableName);
      if (contextValue != null) {
        urlString = contextValue.toString();
      }
    }

    return urlString;
  }

  @Override
  public boolean isFillCenterHorizontal() {
    return true;
  }

  @Override
  public boolean isFillCenterVertical() {
    return true;
  }

  /**
   * Lazy creation shares one service across the create, initialize and checkCompleted calls of
   * this component.
   */
  protected AutoConnectService getAutoConnectService() {
    if (autoConnectService == null) {
      autoConnectService = new DefaultAutoConnectService(preferSecuredConnection, discoverOnlyLocalhost, resolveIpToHostname);
    }
    return autoConnectService;
  }

  // ----------------------------------------------------------------------------------------------------------
  // --- PROPERTIES
  // ----------------------------------------------------------------------------------------------------------

  public String getForumTargetVersion() {
    return this.replaceVariables(this.forumTargetVersion);
  }

  public void setForumTargetVersion(final String forumTargetVersion) {
    this.forumTargetVersion = forumTargetVersion;
  }

  /**
   * @return the label
   */
  public String getLabel() {
    return this.replaceVariables(label);
  }

  /**
   * @param label
   *          the label to set
   */
  public void setLabel(String label) {
    this.label = label;
  }

  /**
   * @return the variableName
   */
  public String getVariableName() {
    // The replaced name is used only for the unattended hint message; context reads and writes use
    // the raw field.
    return this.replaceVariables(variableName);
  }

  /**
   * @param variableName
   *          the variableName to set
   */
  public void setVariableName(String variableName) {
    this.variableName = variableName;
  }

  /**
   * @return the disableProxySelector
   */
  public boolean isDisableProxySelector() {
    return disableProxySelector;
  }

  /**
   * @param disableProxySelector
   *          the disableProxySelector to set
   */
  public void setDisableProxySelector(boolean disableProxySelector) {
    this.disableProxySelector = disableProxySelector;
  }

  /**
   * @return the helpText
   */
  public String getHelpText() {
    return this.replaceVariables(helpText);
  }

  /**
   * @param helpText
   *          the helpText to set
   */
  public void setHelpText(String helpText) {
    this.helpText = helpText;
  }

  /**
   * @return the enterGoesToNextScreen
   */
  public boolean isEnterGoesToNextScreen() {
    return enterGoesToNextScreen;
  }

  /**
   * @param enterGoesToNextScreen
   *          the enterGoesToNextScreen to set
   */
  public void setEnterGoesToNextScreen(boolean enterGoesToNextScreen) {
    this.enterGoesToNextScreen = enterGoesToNextScreen;
  }

  /**
   * @return the registerToResponseFile
   */
  public boolean isRegisterToResponseFile() {
    return registerToResponseFile;
  }

  /**
   * @param registerToResponseFile
   *          the registerToResponseFile to set
   */
  public void setRegisterToResponseFile(boolean registerToResponseFile) {
    this.registerToResponseFile = registerToResponseFile;
  }

  /**
   * @return the validateUrl
   */
  public boolean isValidateUrl() {
    return validateUrl;
  }

  /**
   * @param validateUrl
   *          the validateUrl to set
   */
  public void setValidateUrl(boolean validateUrl) {
    this.validateUrl = validateUrl;
  }

  /**
   * @return the discoverOnlyLocalhost
   */
  public boolean getDiscoverOnlyLocalhost() {
    // Uses a "get" prefix rather than "is", unlike the other boolean properties.
    return discoverOnlyLocalhost;
  }

  /**
   * @param discoverOnlyLocalhost
   *          the discoverOnlyLocalhost to set
   */
  public void setDiscoverOnlyLocalhost(boolean discoverOnlyLocalhost) {
    this.discoverOnlyLocalhost = discoverOnlyLocalhost;
  }

  /**
   * @return the preventEmptyUserInput
   */
  public boolean isPreventEmptyUserInput() {
    return preventEmptyUserInput;
  }

  /**
   * @param preventEmptyUserInput
   *          the preventEmptyUserInput to set
   */
  public void setPreventEmptyUserInput(boolean preventEmptyUserInput) {
    this.preventEmptyUserInput = preventEmptyUserInput;
  }

  /**
   * @return the resolveIpToHostname
   */
  public boolean isResolveIpToHostname() {
    return resolveIpToHostname;
  }

  /**
   * @param resolveIpToHostname
   *          the resolveIpToHostname to set
   */
  public void setResolveIpToHostname(boolean resolveIpToHostname) {
    this.resolveIpToHostname = resolveIpToHostname;
  }

  /**
   * @return the errorMsgPreventEmptyUserInput
   */
  public String getErrorMsgPreventEmptyUserInput() {
    // Returned without variable replacement, and checkCompleted reads the field directly.
    return errorMsgPreventEmptyUserInput;
  }

  /**
   * @param errorMsgPreventEmptyUserInput
   *          the errorMsgPreventEmptyUserInput to set
   */
  public void setErrorMsgPreventEmptyUserInput(String errorMsgPreventEmptyUserInput) {
    this.errorMsgPreventEmptyUserInput = errorMsgPreventEmptyUserInput;
  }

  /**
   * @return the errorMsgUrlValidation
   */
  public String getErrorMsgUrlValidation() {
    return errorMsgUrlValidation;
  }

  /**
   * @param errorMsgUrlValidation
   *          the errorMsgUrlValidation to set
   */
  public void setErrorMsgUrlValidation(String errorMsgUrlValidation) {
    this.errorMsgUrlValidation = errorMsgUrlValidation;
  }

  /**
   * @return the preferSecuredConnection
   */
  public boolean isPreferSecuredConnection() {
    // Read only through the field when the service is first built.
    return preferSecuredConnection;
  }

  /**
   * @param preferSecuredConnection
   *          the preferSecuredConnection to set
   */
  public void setPreferSecuredConnection(boolean preferSecuredConnection) {
    this.preferSecuredConnection = preferSecuredConnection;
  }

}
