/*
 * Builds the certificate store screen's panel against a context, picks its combo box, password
 * field and text field out by type, and checks next(): it accepts the default type, refuses the
 * custom type while location and password are empty, and, once both are set, accepts it and writes
 * them with the type into the context.
 */
package de.melledor.i4j.extension.screen.oauth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.install4j.standin.StandInContext;

import de.melledor.i4j.extension.model.CERTIFICATE_STORE_TYPE;

import java.awt.Component;
import java.util.Set;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

class CertificateStoreScreenTest {

    @Test
    void nextWritesTheStoreAndRefusesCustomWithoutLocation() {
        StandInContext context = new StandInContext(false);
        CertificateStoreScreen screen = new CertificateStoreScreen();
        screen.setContext(context);
        JComponent panel = screen.createComponent();
        JComboBox<?> type = null;
        JTextField location = null;
        JPasswordField password = null;
        // JPasswordField extends JTextField, so it has to be tested first or the password field
        // would be taken as the location; only direct children of the panel are searched, so a
        // field in a nested container would leave its variable null.
        for (Component component : panel.getComponents()) {
            if (component instanceof JComboBox) {
                type = (JComboBox<?>) component;
            } else if (component instanceof JPasswordField) {
                password = (JPasswordField) component;
            } else if (component instanceof JTextField) {
                location = (JTextField) component;
            }
        }

        assertTrue(screen.next());
        assertEquals(CERTIFICATE_STORE_TYPE.FORUM, context.getVariable("forumCertificateStoreType"));

        type.setSelectedItem(CERTIFICATE_STORE_TYPE.CUSTOM);
        assertFalse(screen.next());

        location.setText("/etc/forum/store.jks");
        password.setText("storepass");
        assertTrue(screen.next());
        assertEquals("/etc/forum/store.jks", context.getVariable("forumCertificateStore"));
        assertEquals("storepass", context.getVariable("forumCertificateStorePass"));
        assertEquals(CERTIFICATE_STORE_TYPE.CUSTOM, context.getVariable("forumCertificateStoreType"));
        // Only the location is expected among the response file variables; the password and the
        // type are not.
        assertEquals(Set.of("forumCertificateStore"), context.getResponseFileVariables());
    }
}
