/*
 * Finds every class ending in BeanInfo in the two modules that hold CheckAuthenticationAction and
 * ForumSecurePortRetrievalAction, and creates an instance of each. The first test expects exactly
 * 23. It checks each one's bean class name, display name, parent properties and validation of a
 * default bean against one with its String properties filled. The second test checks that beans
 * implementing PropertyLoggingInterceptor mask every property whose name ends in password and no
 * other. Both tests locate the classes through the code source of the two anchor classes, whether
 * that is a folder or a jar.
 */
package de.melledor.i4j.extension;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.install4j.api.beaninfo.AbstractBeanInfo;
import com.install4j.api.beaninfo.BeanValidationException;
import com.install4j.api.beaninfo.BeanValidator;
import com.install4j.api.beans.Bean;
import com.install4j.api.beans.PropertyLoggingInterceptor;

import de.melledor.forum.i4j.actions.ForumSecurePortRetrievalAction;
import de.melledor.i4j.extension.action.installuninstall.forum.CheckAuthenticationAction;
import de.melledor.i4j.extension.action.installuninstall.forum.CheckAuthenticationActionBeanInfo;

import java.beans.PropertyDescriptor;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/** Every BeanInfo of 001_com and 004_i4j, as the install4j IDE loads them. */
class BeanInfoTest {

    private static List<AbstractBeanInfo> allBeanInfos() throws Exception {
        List<AbstractBeanInfo> beanInfos = new ArrayList<>();
        for (Class<?> anchor : new Class<?>[] { CheckAuthenticationAction.class, ForumSecurePortRetrievalAction.class }) {
            // The anchor's code source gives the folder or jar its module was loaded from.
            Path location = Paths.get(anchor.getProtectionDomain().getCodeSource().getLocation().toURI());
            // a module of the reactor comes as its classes folder or as its jar
            Path classes = Files.isDirectory(location) ? location : FileSystems.newFileSystem(location, (ClassLoader) null).getPath("/");
            // Files.walk treats a folder and a jar's zip file system alike.
            try (Stream<Path> files = Files.walk(classes)) {
                for (Path file : files.filter(f -> f.toString().endsWith("BeanInfo.class")).collect(Collectors.toList())) {
                    // A relative path becomes a class name, for example de/x/FooBeanInfo.class
                    // gives de.x.FooBeanInfo.
                    String name = classes.relativize(file).toString().replace('/', '.').replace(".class", "");
                    // Each BeanInfo must have an accessible no-argument constructor and extend
                    // AbstractBeanInfo, or this line throws.
                    beanInfos.add((AbstractBeanInfo) Class.forName(name).getDeclaredConstructor().newInstance());
                }
            }
        }
        return beanInfos;
    }

    @Test
    void everyBeanInfoDescribesItsBeanAndValidatesRequiredProperties() throws Exception {
        List<AbstractBeanInfo> beanInfos = allBeanInfos();
        // The count pins the set, so adding or removing a BeanInfo in either module means changing
        // 23.
        assertEquals(23, beanInfos.size());

        for (AbstractBeanInfo beanInfo : beanInfos) {
            String name = beanInfo.getClass().getName();
            // FooBeanInfo must describe exactly the class Foo in the same package.
            assertEquals(name.substring(0, name.length() - "BeanInfo".length()), beanInfo.getBeanClass().getName());
            assertFalse(beanInfo.getDisplayName().isEmpty(), name);
            // a nested property hangs under another property of the same bean, not under a category
            List<String> properties = Arrays.stream(beanInfo.getPropertyDescriptors()).map(PropertyDescriptor::getName).collect(Collectors.toList());
            for (PropertyDescriptor property : beanInfo.getPropertyDescriptors()) {
                // parentProperty, when set, must be the name of another property of this BeanInfo.
                Object parent = property.getValue("parentProperty");
                assertTrue(parent == null || properties.contains(parent), name + "." + property.getName());
            }

            if (beanInfo instanceof BeanValidator) {
                // A freshly built bean keeps its defaults. Each validating BeanInfo must refuse it
                // with a non-blank message that carries that same bean.
                Bean bean = (Bean) beanInfo.getBeanClass().getDeclaredConstructor().newInstance();
                BeanValidationException refused = assertThrows(BeanValidationException.class, () -> ((BeanValidator) beanInfo).validateBean(bean), name);
                assertSame(bean, refused.getBean());
                assertFalse(refused.getMessage().trim().isEmpty(), name);

                for (PropertyDescriptor property : beanInfo.getPropertyDescriptors()) {
                    // Every writable String property is set to 1, and validation must then pass.
                    // Any required property of another type must therefore already be met by its
                    // default.
                    if (property.getWriteMethod() != null && property.getPropertyType() == String.class) {
                        property.getWriteMethod().invoke(bean, "1");
                    }
                }
                ((BeanValidator) beanInfo).validateBean(bean);
            }
        }

        // For CheckAuthenticationAction, the message for an unset URL is checked word for word.
        BeanValidationException missingUrl = assertThrows(BeanValidationException.class,
                () -> new CheckAuthenticationActionBeanInfo().validateBean(new CheckAuthenticationAction()));
        assertEquals("The FORUM URL must be set.", missingUrl.getMessage());
    }

    @Test
    void passwordsAreMaskedWhenPropertiesAreLogged() throws Exception {
        // Counts masked properties over all beans. At least 6 are required, so the test cannot
        // pass by finding none.
        int masked = 0;
        for (AbstractBeanInfo beanInfo : allBeanInfos()) {
            Object bean = beanInfo.getBeanClass().getDeclaredConstructor().newInstance();
            if (bean instanceof PropertyLoggingInterceptor) {
                for (PropertyDescriptor property : beanInfo.getPropertyDescriptors()) {
                    // Each property is asked how it would log the value secret. Names ending in
                    // password, in any case, must get something else back, and all other names
                    // must get secret itself.
                    Object logged = ((PropertyLoggingInterceptor) bean).getLogValueForProperty(property.getName(), "secret");
                    if (property.getName().toLowerCase().endsWith("password")) {
                        assertNotEquals("secret", logged, property.getName());
                        masked++;
                    } else {
                        assertEquals("secret", logged, property.getName());
                    }
                }
            }
        }
        assertTrue(masked >= 6);
    }
}
