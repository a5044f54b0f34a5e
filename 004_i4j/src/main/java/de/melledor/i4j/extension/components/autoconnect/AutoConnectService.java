package de.melledor.i4j.extension.components.autoconnect;

import javax.swing.JComponent;

/**
 * Service that discovers FORUM servers in the network and provides a combo box to select one.
 */
public interface AutoConnectService {

  public JComponent createComboBoxComponent();

  /**
   * Started from the component's initialize; checkCompleted calls abortNetworkScan before reading
   * the selection.
   */
  public void scanNetworkForForumConfigurations(final String forumTargetVersion);

  public void abortNetworkScan();

  public String getCurrentSelectedForumUrl();
  public void setCurrentSelectedForumUrl(String forumUrl);

}
