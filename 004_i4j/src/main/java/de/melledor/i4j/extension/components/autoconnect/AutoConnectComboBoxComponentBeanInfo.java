/*
 * Describes AutoConnectComboBoxComponent to the install4j editor: it registers fourteen property
 * descriptors and checks one of them before the bean is accepted. Most properties are grouped
 * under four categories: User Input, Label, Configuration and Help. The three dependent settings
 * are nested under their parent property instead, forming the chain preventEmptyUserInput, then
 * validateUrl, then errorMsgUrlValidation. The nesting mirrors how checkCompleted in the component
 * only looks at those settings inside the enclosing check. Each property id must match a getter
 * and setter pair on the component, since the descriptors are created against getBeanClass().
 */
package de.melledor.i4j.extension.components.autoconnect;

import com.install4j.api.beaninfo.BeanValidationException;
import com.install4j.api.beaninfo.BeanValidator;
import com.install4j.api.beaninfo.FormComponentBeanInfo;
import com.install4j.api.beaninfo.Install4JPropertyDescriptor;
import com.install4j.api.beans.Bean;

/**
 * Bean info of the {@link AutoConnectComboBoxComponent}.
 */
public class AutoConnectComboBoxComponentBeanInfo extends FormComponentBeanInfo implements BeanValidator {

  /** The logical category name for help properties. */
  private static final String CATEGORY_HELP = "Help";

  /** The logical category name for user input properties. */
  private static final String CATEGORY_USER_INPUT = "User Input";

  /**
   * Category for the leading label property only.
   */
  private static final String CATEGORY_LABEL = "Label";

  /**
   * Category for the settings that shape the network scan and the service.
   */
  private static final String CATEGORY_CONFIGURATION = "Configuration";

  /** The property id for disabling the proxy selector. */
  private static final String PROPERTY_DISABLE_PROXY_SELECTOR = "disableProxySelector";

  /** The property id for preferring secured connections. */
  private static final String PROPERTY_PREFER_SECURED_CONNECTION = "preferSecuredConnection";

  /** The property id for resolving IP addresses to host names. */
  private static final String PROPERTY_RESOLVE_IP_TO_HOSTNAME = "resolveIpToHostname";

  /** The property id for target version. */
  private static final String PROPERTY_FORUM_TARGET_VERSION = "forumTargetVersion";

  /** The property id for leading label. */
  private static final String PROPERTY_LABEL = "label";

  /** The property id for variable name. */
  private static final String PROPERTY_VARIABLE_NAME = "variableName";

  /** The property id for help text. */
  private static final String PROPERTY_HELP_TEXT = "helpText";

  /** The property id for next step behavior. */
  private static final String PROPERTY_ENTER_TO_NEXT = "enterGoesToNextScreen";

  /** The property id for register variable to response file behavior. */
  private static final String PROPERTY_REGISTER_TO_RESPONSEFILE = "registerToResponseFile";

  /** The property id for URL validation. */
  private static final String PROPERTY_VALIDATE_URL = "validateUrl";

  /** The property id for preventing empty user input. */
  private static final String PROPERTY_PREVENT_EMPTY_INPUT = "preventEmptyUserInput";

  /** The property id for empty user input error message. */
  private static final String PROPERTY_ERROR_MSG_PREVENT_EMPTY_INPUT = "errorMsgPreventEmptyUserInput";

  /** The property id for URL validation error message. */
  private static final String PROPERTY_ERROR_MSG_URL_VALIDATION = "errorMsgUrlValidation";

  /** The property id for discover only localhost. */
  private static final String PROPERTY_DISCOVER_ONLY_LOCALHOST = "discoverOnlyLocalhost";

  /**
   * Creates the bean info and registers all properties of the component.
   */
  public AutoConnectComboBoxComponentBeanInfo() {
    // Passes display text and a description, leaves the two middle arguments null and binds this
    // info to AutoConnectComboBoxComponent, which getBeanClass() then returns.
    super("AutoConnect Combo-Box", "Combo-Box component including all available FORUM server.", null, null,
            AutoConnectComboBoxComponent.class);

    // The only property validateBean requires; the component uses it both to seed and to store the
    // selection.
    addPropertyDescriptor(Install4JPropertyDescriptor
            .create(
                    PROPERTY_VARIABLE_NAME,
                    getBeanClass(),
                    "Variable name",
                    "Installer variable name for the selected value.",
                    "variableName")
            .setPropertyCategory(CATEGORY_USER_INPUT));

    addPropertyDescriptor(Install4JPropertyDescriptor.create(
                    PROPERTY_REGISTER_TO_RESPONSEFILE,
                    getBeanClass(),
                    "Register variable to response file",
                    "If set the variable will be registered to the response file.")
            .setPropertyCategory(CATEGORY_USER_INPUT));

    addPropertyDescriptor(Install4JPropertyDescriptor.create(
                    PROPERTY_PREVENT_EMPTY_INPUT,
                    getBeanClass(),
                    "Prevent empty user input",
                    "If selected, empty user input is not accepted and a default error message is shown in that case.")
            .setPropertyCategory(CATEGORY_USER_INPUT));
    // Nested under preventEmptyUserInput because the component only shows this message when that
    // flag is set.
    addPropertyDescriptor(Install4JPropertyDescriptor.create(
            PROPERTY_ERROR_MSG_PREVENT_EMPTY_INPUT,
            getBeanClass(),
            "Error message for empty input",
            "If the user input is empty the message will be displayed as a warn dialog.").setParentProperty(
            PROPERTY_PREVENT_EMPTY_INPUT));
    
    // Also nested under preventEmptyUserInput, matching checkCompleted, which validates the URL
    // only inside that branch.
    addPropertyDescriptor(Install4JPropertyDescriptor.create(
                    PROPERTY_VALIDATE_URL,
                    getBeanClass(),
                    "Validate URL",
                    "If set the input URL will be validated to be a malformed one. There will be <b>no</b> check whether the URL is reachable.").setParentProperty(PROPERTY_PREVENT_EMPTY_INPUT));
    // Third level of the chain: only relevant when validateUrl, and so preventEmptyUserInput, are
    // set.
    addPropertyDescriptor(Install4JPropertyDescriptor.create(
                    PROPERTY_ERROR_MSG_URL_VALIDATION,
                    getBeanClass(),
                    "Error message for URL validation",
                    "If an error occurs during validation the message will be displayed as a warn dialog.").setParentProperty(PROPERTY_VALIDATE_URL));

    addPropertyDescriptor(Install4JPropertyDescriptor.create(
            PROPERTY_LABEL,
            getBeanClass(),
            "Leading label",
            "If set show the value as leading text.")
            .setPropertyCategory(CATEGORY_LABEL));
    
    // Its value goes through variable replacement in the component before it is passed to the
    // scan.
    addPropertyDescriptor(Install4JPropertyDescriptor.create(
                    PROPERTY_FORUM_TARGET_VERSION,
                    getBeanClass(),
                    "FORUM target version",
                    "If set restricts the result set of network scan to a sub-result-set for the given version.")
            .setPropertyCategory(CATEGORY_CONFIGURATION));
    // Like the next property and discoverOnlyLocalhost, this is read only once, when the component
    // lazily creates its service.
    addPropertyDescriptor(Install4JPropertyDescriptor.create(
                    PROPERTY_PREFER_SECURED_CONNECTION,
                    getBeanClass(),
                    "HTTPS Prefered",
                    "If set and HTTPS configuration is present of determined forum configuration this will be displayed instead of unsecured connections.")
            .setPropertyCategory(CATEGORY_CONFIGURATION));
    addPropertyDescriptor(Install4JPropertyDescriptor.create(
                    PROPERTY_RESOLVE_IP_TO_HOSTNAME,
                    getBeanClass(),
                    "Resolve IP to hostname",
                    "Do a reverse DNS lookup for each discovered IP address and show host names instead of IP addresses in the combo box.")
            .setPropertyCategory(CATEGORY_CONFIGURATION));
    // Clears the process-wide default ProxySelector when the center component is created.
    addPropertyDescriptor(Install4JPropertyDescriptor.create(
            PROPERTY_DISABLE_PROXY_SELECTOR,
            getBeanClass(),
            "Disable proxy usage",
            "Disable the proxy usage for the network scan.")
            .setPropertyCategory(CATEGORY_CONFIGURATION));
    
    // When empty, the component creates no right-hand help panel.
    addPropertyDescriptor(Install4JPropertyDescriptor.create(
            PROPERTY_HELP_TEXT,
            getBeanClass(),
            "Help text",
            "Help text to be displayed via a tooltip")
            .setPropertyCategory(CATEGORY_HELP));
    
    // Grouped with user input because it adds a key listener to the combo box.
    addPropertyDescriptor(Install4JPropertyDescriptor.create(
                    PROPERTY_ENTER_TO_NEXT,
                    getBeanClass(),
                    "Enter goes to next screen",
                    "Hitting <i>ENTER</i> triggers the next screen.")
            .setPropertyCategory(CATEGORY_USER_INPUT));

    addPropertyDescriptor(Install4JPropertyDescriptor.create(
                    PROPERTY_DISCOVER_ONLY_LOCALHOST,
                    getBeanClass(),
                    "Discover only localhost",
                    "Enable if only FORUM installations on the localhost should be displayed.")
            .setPropertyCategory(CATEGORY_CONFIGURATION));

  }

  /** {@inheritDoc}. */
  public void validateBean(Bean bean) throws BeanValidationException {
    // Only the variable name is mandatory; every other property may be left empty.
    checkNotEmpty(PROPERTY_VARIABLE_NAME, bean);
  }

}
