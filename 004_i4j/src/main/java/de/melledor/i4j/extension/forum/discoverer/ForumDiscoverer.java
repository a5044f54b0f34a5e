package de.melledor.i4j.extension.forum.discoverer;

import de.melledor.i4j.extension.control.AppendableComboBox;
import de.melledor.i4j.extension.forum.ForumPluginInterfaceVersionReader;
import de.melledor.i4j.extension.forum.ForumService;
import de.melledor.i4j.extension.forum.ForumServiceConnection;

import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.apache.commons.lang.StringUtils;

public class ForumDiscoverer {

    private ForumMDNSMonitor _mDNSMonitor;

    private final List<ForumService> _knownServices = new ArrayList<>(1);


    protected ForumDiscoverer() {
        _mDNSMonitor = new ForumMDNSMonitor();
    }

    /**
     * Main Entry point to start listening for ForumMdnsService events.
     *
     * @param comboBox corresponding ComboBox
     */
    public static ForumDiscoverer discoverFORUMs(final JComboBox<String> comboBox, String forumPluginInterfaceVersion, boolean showAllFORUMs) {
        ForumDiscoverer forumDiscoverer = new ForumDiscoverer();
        final AppendableComboBox appendMenu = new AppendableComboBox(comboBox);
        forumDiscoverer.start(comboBox, forumPluginInterfaceVersion, showAllFORUMs, appendMenu);
        return forumDiscoverer;
    }


    /**
     * Running mitigation check if a service with the given host description already exists.
     *
     * @param hostString the std. host name string.
     * @return the ForumService if that was registered with the surrounding ForumDiscoverer, otherwise a new ForumService instance or null if none could be created from the hostString
     */
    public ForumService getServiceForString(final String hostString) {
        synchronized (_knownServices) {
            // expecting none or a few known services
            for (ForumService knownService: _knownServices) {
                if (knownService.toString().equals(hostString)) {
                    // existing instance from semi-cache of known services.
                    return knownService;
                }
            }
        }
        // no known service (real known vs. semi-known) - or not registered with "this"
        return ForumServiceConnection.getNewForumService(hostString);
    }


    public void stop() {
        _mDNSMonitor.stopListening();
    }


    /**
     * Runs the action with the ActionListeners of the combobox temporarily removed.
     *
     * @param comboBox matching combobox
     * @param action   action runner
     */
    public static void addItemWithoutAction(AppendableComboBox comboBox, Runnable action) {
        final ActionListener[] actionlisteners = comboBox.getActionListeners();
        for (ActionListener l : actionlisteners) {
            comboBox.removeActionListener(l);
        }
        try {
            action.run();
        } finally {
            for (ActionListener l : actionlisteners) {
                comboBox.addActionListener(l);
            }
        }
    }


    protected void start(final JComboBox<String> comboBox, final String forumPluginInterfaceVersion, final boolean showAllFORUMs, final AppendableComboBox appendableComboBox) {
        _mDNSMonitor.startListening(service -> {
            synchronized (_knownServices) {
                // each FORUM is listed once, however often it is found
                for (ForumService knownService: _knownServices) {
                    if (knownService.toString().equals(service.toString())) {
                        return;
                    }
                }
                _knownServices.add(service);
            }
            // gets restricted (and extended) in function of rules
            if(showAllFORUMs || service.isLocalMachine()) {
                Optional<String> forumConfigAsJson = ForumServiceConnection.getForumConfigAsJson(service);
                if(forumConfigAsJson.isPresent()) {
                    List<String> versionsList = ForumPluginInterfaceVersionReader.readInterfaceVersions(forumConfigAsJson.get());
                    if(!StringUtils.isBlank(forumPluginInterfaceVersion)) {
                        // if a filter was set
                        List<String> reqVersionList = Arrays.asList(forumPluginInterfaceVersion.split(","));
                        for(String version: reqVersionList) {
                            if(versionsList.contains(version)) {
                                // add once, when any required interface version matches
                                SwingUtilities.invokeLater(() -> {
                                    addItemWithoutAction(appendableComboBox, () -> { appendableComboBox.addElement(service.toString()); });
                                });
                                break;
                            }
                        }
                    }
                    else {
                        // no filter, simply add
                        SwingUtilities.invokeLater(() -> {
                            addItemWithoutAction(appendableComboBox, () -> { appendableComboBox.addElement(service.toString()); });
                        });
                    }
                }
            }
        });
        comboBox.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentHidden(ComponentEvent e) {
                // when not visible anymore -> stop bonjour detection
                _mDNSMonitor.stopListening();
            }
        });
    }

}
