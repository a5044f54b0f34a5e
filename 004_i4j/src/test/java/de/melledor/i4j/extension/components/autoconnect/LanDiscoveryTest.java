/*
 * Checks that FORUM servers are found on the LAN. Two server processes start once for the class,
 * one on the "forum" host and one on the installer's own host, each with its own ports, interface
 * version and plugin interface versions, so every result shows which server was found.
 * ForumDiscoverer fills a plain JComboBox with host:port strings. AutoConnectComboBoxComponent
 * scans and writes the chosen URL to the serverUrl variable. ServerUrlComboBoxComponent is also
 * fed a configuration directly. Discovery is asynchronous, so every check reads its results
 * through waitForItems polling.
 */
package de.melledor.i4j.extension.components.autoconnect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.install4j.standin.StandInContext;

import de.melledor.i4j.extension.components.autoconnect.internal.model.ExtendedForumConfiguration;
import de.melledor.i4j.extension.components.autoconnect.internal.ui.ServerUrlComboBoxComponent;
import de.melledor.i4j.extension.components.autoconnect.internal.ui.ServerUrlComboBoxItem;
import de.melledor.i4j.extension.forum.ForumService;
import de.melledor.i4j.extension.forum.discoverer.ForumDiscoverer;
import de.melledor.lehel.autoconfig.model.forum.ForumConfiguration;
import de.melledor.lehel.autoconfig.model.forum.ForumConfigurationWithIpAddress;
import de.melledor.lehel.autoconfig.model.forum.SystemConfiguration;

import forumserver.Lan;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.JComboBox;
import javax.swing.JComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Finding FORUMs over mDNS on the project's LAN (stubs/lan): one FORUM on the FORUM side and one on
 * the installer's own host. Runs inside the installer namespace.
 */
class LanDiscoveryTest {

    @TempDir
    static Path dir;

    private static String forum;

    private static String local;

    private static List<Process> forums = new ArrayList<>();

    @BeforeAll
    static void startForums() throws Exception {
        // Addresses of the two hosts, used to build every expected host:port or URL string.
        forum = Lan.address("forum");
        local = Lan.address("installer");
        // Ports 18080/18443, interface version 1007 and plugin interface versions 1.3 and 1.4, so
        // this server matches "1.4" and "1.3,1.4" but not "1.5".
        forums.add(Lan.startForum("forum", "--port=18080", "--httpsPort=18443", "--interfaceVersion=1007", "--pluginInterfaceVersions=1.3,1.4",
                "--keystore=" + dir.resolve("forum.jks")));
        // Ports 18081/18444, interface version 1008 and plugin interface version 1.5, so only this
        // server matches "1.5".
        forums.add(Lan.startForum("installer", "--port=18081", "--httpsPort=18444", "--interfaceVersion=1008", "--pluginInterfaceVersions=1.5",
                "--keystore=" + dir.resolve("local.jks")));
    }

    @AfterAll
    static void stopForums() {
        forums.forEach(Process::destroy);
    }

    /**
     * Polls seconds*5 times at 200 ms and stops at the first non-empty result, then waits one more
     * second so a second, later server can still arrive. For example, seconds=10 allows up to 50
     * polls, about 10 s plus 1 s. If nothing is found in time, it returns an empty list instead of
     * failing.
     */
    private static List<String> waitForItems(Supplier<List<String>> items, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 5 && items.get().isEmpty(); i++) {
            Thread.sleep(200);
        }
        Thread.sleep(1000);
        return items.get();
    }

    private static List<String> discover(String version, boolean showAllFORUMs, List<ForumDiscoverer> discoverers) throws InterruptedException {
        JComboBox<String> comboBox = new JComboBox<>();
        // Each call gets a fresh combo box so results don't mix. The discoverer is kept in the
        // list so the test can query it and stop it afterwards.
        discoverers.add(ForumDiscoverer.discoverFORUMs(comboBox, version, showAllFORUMs));
        return waitForItems(() -> {
            List<String> items = new ArrayList<>();
            for (int i = 0; i < comboBox.getItemCount(); i++) {
                items.add(comboBox.getItemAt(i));
            }
            return items;
        }, 10);
    }

    @Test
    void forumDiscovererFillsTheComboBox() throws Exception {
        List<ForumDiscoverer> discoverers = new ArrayList<>();
        assertEquals(List.of(forum + ":18080"), discover("1.4", true, discoverers));
        assertEquals(List.of(local + ":18081"), discover("1.5", true, discoverers));
        // With showAllFORUMs false and no version, only the FORUM on the installer's own host is
        // listed.
        assertEquals(List.of(local + ":18081"), discover(null, false, discoverers));
        // each FORUM once, however many of the requested versions it offers
        assertEquals(List.of(forum + ":18080"), discover("1.3,1.4", true, discoverers));

        // The first discoverer was made for "1.4", so it knows the forum host. A known string
        // gives a discovered service with its port, while an unknown address still returns a
        // service that is not marked discovered.
        ForumService known = discoverers.get(0).getServiceForString(forum + ":18080");
        assertTrue(known.isDiscovered());
        assertEquals(18080, known.getPort());
        assertFalse(discoverers.get(0).getServiceForString("127.0.0.1:1").isDiscovered());
        discoverers.forEach(ForumDiscoverer::stop);
    }

    /**
     * Depth-first search that returns the first JComboBox, or null if there is none. The argument
     * must be a JComboBox or a Container, since anything else is cast to Container.
     */
    private static JComboBox<?> comboBox(Component component) {
        if (component instanceof JComboBox) {
            return (JComboBox<?>) component;
        }
        for (Component child : ((Container) component).getComponents()) {
            if (child instanceof Container && comboBox(child) != null) {
                return comboBox(child);
            }
        }
        return null;
    }

    /** Scans as the installer shows the form component, and returns the offered URLs. */
    private static List<String> scan(AutoConnectComboBoxComponent component, Runnable whileScanning) throws InterruptedException {
        // Builds the parts in the order the installer does: center, then left, then initialize.
        // whileScanning runs right after initialize, before the wait, so it sees the component
        // while the scan is still running.
        JComponent center = component.createCenterComponent();
        component.createLeftComponent();
        component.initialize();
        whileScanning.run();
        JComboBox<?> comboBox = comboBox(center);
        return waitForItems(() -> {
            List<String> items = new ArrayList<>();
            for (int i = 0; i < comboBox.getItemCount(); i++) {
                ServerUrlComboBoxItem item = (ServerUrlComboBoxItem) comboBox.getItemAt(i);
                // The busy status entry is skipped and repeated texts are kept once, so the list
                // holds only distinct offered URLs; the wait is up to 15 s.
                if (!item.isBusyLabel() && !items.contains(item.getText())) {
                    items.add(item.getText());
                }
            }
            return items;
        }, 15);
    }

    /**
     * Each call makes a new component bound to the given context, with empty input refused and URL
     * validation on. Components built from the same context share the serverUrl variable.
     */
    private static AutoConnectComboBoxComponent component(StandInContext context) {
        AutoConnectComboBoxComponent component = new AutoConnectComboBoxComponent();
        component.setContext(context);
        component.setVariableName("serverUrl");
        component.setLabel("FORUM");
        component.setPreventEmptyUserInput(true);
        component.setValidateUrl(true);
        component.setErrorMsgPreventEmptyUserInput("Please enter the FORUM URL");
        component.setErrorMsgUrlValidation("The FORUM URL is not valid");
        return component;
    }

    @Test
    void autoConnectComboBoxScansAndWritesTheChosenUrl() throws Exception {
        StandInContext context = new StandInContext(false);
        AutoConnectComboBoxComponent all = component(context);
        // Next with no URL while the scan runs is refused, and the scan goes on
        List<String> found = scan(all, () -> assertFalse(all.checkCompleted()));
        // Both servers are offered as http URLs on their HTTP ports, 18080 and 18081.
        assertEquals(2, found.size());
        assertTrue(found.contains("http://" + forum + ":18080"));
        assertTrue(found.contains("http://" + local + ":18081"));
        // Once the scan has finished, Next passes and the variable holds one of the offered URLs.
        assertTrue(all.checkCompleted());
        assertTrue(found.contains(context.getVariable("serverUrl")));

        AutoConnectComboBoxComponent secured = component(context);
        secured.setPreferSecuredConnection(true);
        // Preferring secured connections turns the port into the HTTPS one, 18443. Target version
        // 1007 matches only the forum host, because the other host has 1008.
        secured.setForumTargetVersion("1007");
        assertEquals(List.of("https://" + forum + ":18443"), scan(secured, () -> { }));

        AutoConnectComboBoxComponent onlyLocal = component(context);
        // Only this host's server, on 18081, is listed, even though the variable is preset to
        // another address.
        onlyLocal.setDiscoverOnlyLocalhost(true);
        context.setVariable("serverUrl", "http://192.0.2.10:8080");
        assertEquals(List.of("http://" + local + ":18081"), scan(onlyLocal, () -> { }));
        // the URL preset from the variable stays in the editor when the scan ends
        assertEquals("http://192.0.2.10:8080", onlyLocal.getAutoConnectService().getCurrentSelectedForumUrl());
        onlyLocal.getAutoConnectService().setCurrentSelectedForumUrl("http://192.0.2.10:8080/");
        assertTrue(onlyLocal.checkCompleted());
        assertEquals("http://192.0.2.10:8080", context.getVariable("serverUrl"));
        // A malformed URL and an empty one are both refused, and the variable keeps the last
        // accepted value, as the assertion after them shows.
        onlyLocal.getAutoConnectService().setCurrentSelectedForumUrl("htp:/forum");
        assertFalse(onlyLocal.checkCompleted());
        onlyLocal.getAutoConnectService().setCurrentSelectedForumUrl("");
        assertFalse(onlyLocal.checkCompleted());
        assertEquals("http://192.0.2.10:8080", context.getVariable("serverUrl"));

        // unattended, the URL comes from the variable
        StandInContext unattended = new StandInContext(true);
        unattended.setVariable("serverUrl", "https://192.0.2.11:8443/");
        AutoConnectComboBoxComponent fromVariable = component(unattended);
        // In unattended mode only the center component is built and no scan is waited for; the
        // variable's trailing slash is still removed on completion.
        fromVariable.createCenterComponent();
        assertTrue(fromVariable.checkCompleted());
        assertEquals("https://192.0.2.11:8443", unattended.getVariable("serverUrl"));
    }

    @Test
    void comboBoxListsOnlyWhatItShows() {
        // A minimal configuration whose only setting is HTTP port 18080, tied to the forum host's
        // address.
        ForumConfiguration configuration = new ForumConfiguration();
        configuration.setSystemConfiguration(new SystemConfiguration());
        configuration.getSystemConfiguration().setForumHTTPPort("18080");
        List<ExtendedForumConfiguration> found = List.of(new ExtendedForumConfiguration(new ForumConfigurationWithIpAddress(configuration, forum), forum));

        ServerUrlComboBoxComponent all = new ServerUrlComboBoxComponent(false, false, false);
        all.createComponent();
        // A URL the user has typed stays when configurations arrive, but once the editor is empty
        // the first found URL is filled in.
        all.setCurrentSelectedForumUrl("http://typed:8080");
        all.setForumConfigurations(found);
        assertEquals("http://typed:8080", all.getCurrentSelectedForumUrl());
        all.setCurrentSelectedForumUrl("");
        all.setForumConfigurations(found);
        assertEquals("http://" + forum + ":18080", all.getCurrentSelectedForumUrl());

        // only this host's FORUMs, and only another host's found: the status entry is listed
        ServerUrlComboBoxComponent onlyLocal = new ServerUrlComboBoxComponent(false, true, false);
        // With the second flag set (this host only) and just the forum host's configuration given,
        // the only entry left is the busy status entry.
        JComboBox<?> comboBox = comboBox(onlyLocal.createComponent());
        onlyLocal.setForumConfigurations(found);
        assertEquals(1, comboBox.getItemCount());
        assertTrue(((ServerUrlComboBoxItem) comboBox.getItemAt(0)).isBusyLabel());
    }
}
