/*
 * Part of the install4j stand-in: does install4j's part for this project's beans and no more. It
 * loads each bean by class name, sets its properties, checks it with its BeanInfo, logs its
 * properties and runs it in one installer context, as an installer runs its screens and actions.
 */
package com.install4j.standin;

import com.install4j.api.actions.InstallAction;
import com.install4j.api.actions.UninstallAction;
import com.install4j.api.beaninfo.BeanValidationException;
import com.install4j.api.beaninfo.BeanValidator;
import com.install4j.api.beans.AbstractBean;
import com.install4j.api.beans.PropertyLoggingInterceptor;
import com.install4j.api.context.UninstallerContext;
import com.install4j.api.formcomponents.FormComponent;
import com.install4j.api.screens.AbstractInstallerOrUninstallerScreen;
import com.install4j.api.screens.Console;
import com.install4j.runtime.installer.helper.Script;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Usage: Installer [-q] [-u] [-Vname=value ...] [-Cname=value ...] BEAN [property=value ...] [BEAN ...]
 * <p>
 * -q runs unattended, -u runs the actions' uninstall, -V sets an installer variable, -C a compiler
 * variable. Exits with 1 when a bean is refused or fails; the actions already run are then rolled
 * back, last first.
 */
public class Installer {

    public static void main(String[] args) throws Exception {
        boolean unattended = false;
        boolean uninstall = false;
        List<String> current = null;
        List<List<String>> beans = new ArrayList<>();
        List<String> variables = new ArrayList<>();
        for (String arg : args) {
            if (arg.equals("-q")) {
                unattended = true;
            } else if (arg.equals("-u")) {
                uninstall = true;
            } else if (arg.startsWith("-V") || arg.startsWith("-C")) {
                variables.add(arg);
            } else if (!arg.contains("=")) {
                current = new ArrayList<>();
                current.add(arg);
                beans.add(current);
            } else if (current != null) {
                current.add(arg);
            } else {
                throw new IllegalArgumentException("A property comes before any bean: " + arg);
            }
        }
        StandInContext context = new StandInContext(unattended);
        for (String variable : variables) {
            String name = variable.substring(2, variable.indexOf('='));
            String value = variable.substring(variable.indexOf('=') + 1);
            (variable.startsWith("-V") ? context.getVariables() : context.getCompilerVariables()).put(name, value);
        }
        System.exit(new Installer(context, uninstall).run(beans) ? 0 : 1);
    }

    private final StandInContext context;

    private final boolean uninstall;

    /** The same context seen as an uninstaller's, and not as an installer's. */
    private final UninstallerContext uninstallerContext;

    private final List<InstallAction> actionsRun = new ArrayList<>();

    private Object lastAction;

    public Installer(StandInContext context, boolean uninstall) {
        this.context = context;
        this.uninstall = uninstall;
        // Uninstall actions get a proxy that forwards each call to this same StandInContext, so
        // they share its variable map with the install run; in install4j the uninstaller runs with
        // a context of its own.
        this.uninstallerContext = (UninstallerContext) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { UninstallerContext.class }, (proxy, method, arguments) -> method.invoke(context, arguments));
    }

    /** Configures and checks every bean first, as the install4j compiler does, then runs them in order. */
    public boolean run(List<List<String>> beanArgs) throws Exception {
        List<Object> beans = new ArrayList<>();
        for (List<String> beanArg : beanArgs) {
            // Each bean is made from the class name given on the command line through its
            // no-argument constructor, not loaded from an installer project as install4j does.
            Object bean = Class.forName(beanArg.get(0)).getDeclaredConstructor().newInstance();
            if (bean instanceof AbstractBean) {
                ((AbstractBean) bean).setContext(context);
            }
            for (String property : beanArg.subList(1, beanArg.size())) {
                setProperty(bean, property.substring(0, property.indexOf('=')), property.substring(property.indexOf('=') + 1));
            }
            BeanInfo beanInfo = beanInfo(bean.getClass());
            if (beanInfo instanceof BeanValidator) {
                try {
                    ((BeanValidator) beanInfo).validateBean((com.install4j.api.beans.Bean) bean);
                } catch (BeanValidationException e) {
                    System.out.println(bean.getClass().getName() + " refused: " + e.getMessage());
                    return false;
                }
            }
            beans.add(bean);
        }
        for (Object bean : beans) {
            logProperties(bean);
            boolean result;
            try {
                result = runBean(bean);
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            }
            System.out.println(bean.getClass().getName() + " -> " + result);
            if (!result) {
                rollback();
                printVariables();
                return false;
            }
        }
        printVariables();
        return true;
    }

    private boolean runBean(Object bean) throws Exception {
        if (bean instanceof Script) {
            return runScript((Script) bean);
        }
        if (bean instanceof AbstractInstallerOrUninstallerScreen) {
            AbstractInstallerOrUninstallerScreen screen = (AbstractInstallerOrUninstallerScreen) bean;
            // The screen gets a bare window with its title, subtitle and a Next button only;
            // install4j's wizard also offers Back and Cancel buttons.
            return show(screen.getTitle(), screen.getSubTitle(), new JComponent[] { null, screen.createComponent(), null }, screen::next);
        }
        if (bean instanceof FormComponent) {
            FormComponent formComponent = (FormComponent) bean;
            JComponent[] components = { formComponent.createLeftComponent(), formComponent.createCenterComponent(),
                    formComponent.createRightComponent() };
            formComponent.initialize();
            // A form component is shown alone in a window of its own, and checkCompleted stands in
            // for the Next of the screen that would hold it in install4j.
            return show("", "", components, formComponent::checkCompleted);
        }
        // A script run later receives this bean as its action argument, through runScript.
        lastAction = bean;
        if (uninstall) {
            ((UninstallAction) bean).init(uninstallerContext);
            return ((UninstallAction) bean).uninstall(uninstallerContext);
        }
        InstallAction action = (InstallAction) bean;
        action.init(context);
        actionsRun.add(action);
        return action.install(context);
    }

    /** A script gets the arguments that its eval method declares: the context, the action, the console. */
    private boolean runScript(Script script) throws Exception {
        Method eval = null;
        for (Method method : script.getClass().getDeclaredMethods()) {
            if (method.getName().equals("eval")) {
                eval = method;
            }
        }
        Class<?>[] types = eval.getParameterTypes();
        Object[] arguments = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            if (types[i].isInstance(context)) {
                arguments[i] = context;
            } else if (types[i] == Console.class) {
                arguments[i] = new Console();
            } else if (types[i].isInstance(lastAction)) {
                arguments[i] = lastAction;
            }
        }
        Method evaluate = Script.class.getDeclaredMethod("evaluate", Object[].class);
        evaluate.setAccessible(true);
        // Only a result equal to Boolean.TRUE counts as success, so a script that returns null or
        // any other object fails its bean and starts the rollback.
        return Boolean.TRUE.equals(evaluate.invoke(script, (Object) arguments));
    }

    /**
     * Unattended, the screen or form is completed at once; otherwise it is shown in a window whose
     * Next button completes it. Closing the window cancels.
     */
    private boolean show(String title, String subTitle, JComponent[] components, BooleanSupplier next) throws Exception {
        if (context.isUnattended()) {
            return next.getAsBoolean();
        }
        CompletableFuture<Boolean> done = new CompletableFuture<>();
        SwingUtilities.invokeAndWait(() -> {
            JFrame frame = new JFrame(title);
            JPanel header = new JPanel(new BorderLayout());
            header.add(new JLabel(title), BorderLayout.NORTH);
            header.add(new JLabel(subTitle), BorderLayout.SOUTH);
            JPanel form = new JPanel(new BorderLayout(5, 5));
            String[] places = { BorderLayout.WEST, BorderLayout.CENTER, BorderLayout.EAST };
            for (int i = 0; i < components.length; i++) {
                if (components[i] != null) {
                    form.add(components[i], places[i]);
                }
            }
            JButton nextButton = new JButton("Next");
            nextButton.addActionListener(e -> {
                if (next.getAsBoolean()) {
                    frame.dispose();
                    done.complete(true);
                }
            });
            // The only wizard control offered to the bean is a press of Next; install4j's
            // WizardContext has many more.
            context.setWizardContext(nextButton::doClick);
            JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            buttons.add(nextButton);
            frame.add(header, BorderLayout.NORTH);
            frame.add(form, BorderLayout.CENTER);
            frame.add(buttons, BorderLayout.SOUTH);
            frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            frame.addWindowListener(new java.awt.event.WindowAdapter() {
                @Override
                public void windowClosed(java.awt.event.WindowEvent e) {
                    done.complete(false);
                }
            });
            frame.setSize(600, 300);
            frame.setLocationRelativeTo(null);
            frame.setVisible(true);
        });
        return done.get();
    }

    private void rollback() {
        for (int i = actionsRun.size() - 1; i >= 0; i--) {
            InstallAction action = actionsRun.get(i);
            if (action.isRollbackSupported()) {
                System.out.println("rollback " + action.getClass().getName());
                action.rollback(context);
            }
        }
    }

    private void setProperty(Object bean, String name, String value) throws Exception {
        for (PropertyDescriptor property : Introspector.getBeanInfo(bean.getClass()).getPropertyDescriptors()) {
            if (property.getName().equals(name) && property.getWriteMethod() != null) {
                Class<?> type = property.getPropertyType();
                Object converted = value;
                if (type == boolean.class || type == Boolean.class) {
                    converted = Boolean.valueOf(value);
                } else if (type == int.class || type == Integer.class) {
                    converted = Integer.valueOf(value);
                }
                property.getWriteMethod().invoke(bean, converted);
                return;
            }
        }
        throw new IllegalArgumentException(bean.getClass().getName() + " has no property " + name);
    }

    private void logProperties(Object bean) throws Exception {
        BeanInfo beanInfo = beanInfo(bean.getClass());
        PropertyDescriptor[] properties = beanInfo != null ? beanInfo.getPropertyDescriptors()
                : Introspector.getBeanInfo(bean.getClass(), Object.class).getPropertyDescriptors();
        System.err.println("[INFO] " + bean.getClass().getName());
        for (PropertyDescriptor property : properties) {
            if (property.getReadMethod() != null) {
                Object value = property.getReadMethod().invoke(bean);
                if (bean instanceof PropertyLoggingInterceptor) {
                    value = ((PropertyLoggingInterceptor) bean).getLogValueForProperty(property.getName(), value);
                }
                System.err.println("[INFO]   " + property.getName() + " = " + value);
            }
        }
    }

    private static BeanInfo beanInfo(Class<?> beanClass) throws Exception {
        try {
            return (BeanInfo) Class.forName(beanClass.getName() + "BeanInfo").getDeclaredConstructor().newInstance();
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** The text of a variable, with the elements of arrays, also of arrays inside a map. */
    private static String text(Object value) {
        if (value instanceof Object[]) {
            return Arrays.deepToString((Object[]) value);
        }
        if (value instanceof Map) {
            return ((Map<?, ?>) value).entrySet().stream().map(entry -> entry.getKey() + "=" + text(entry.getValue()))
                    .collect(Collectors.joining(", ", "{", "}"));
        }
        return String.valueOf(value);
    }

    private void printVariables() {
        System.out.println("Installer variables:");
        for (Map.Entry<String, Object> variable : context.getVariables().entrySet()) {
            System.out.println("  " + variable.getKey() + " = " + text(variable.getValue()));
        }
    }
}
