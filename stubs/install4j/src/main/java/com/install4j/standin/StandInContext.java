/* Part of the install4j stand-in: the context that an installer hands its beans. */
package com.install4j.standin;

import com.install4j.api.Util;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.ProgressInterface;
import com.install4j.api.context.RemoteCallable;
import com.install4j.api.context.WizardContext;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Installer variables, compiler variables, unattended mode and a progress display that logs. */
public class StandInContext implements InstallerContext, ProgressInterface {

    private static final Pattern INSTALLER_VARIABLE = Pattern.compile("\\$\\{installer:([^}]+)}");

    private final Map<String, Object> variables = new LinkedHashMap<>();

    private final Map<String, Object> compilerVariables = new LinkedHashMap<>();

    private final Set<String> responseFileVariables = new LinkedHashSet<>();

    private final boolean unattended;

    private WizardContext wizardContext;

    private static BufferedReader console;

    /** The console's input: one reader serves the whole run, so that answers piped in are read a line each. */
    public static synchronized BufferedReader console() {
        if (console == null) {
            console = new BufferedReader(new InputStreamReader(System.in));
        }
        return console;
    }

    public StandInContext(boolean unattended) {
        this.unattended = unattended;
    }

    public Map<String, Object> getVariables() {
        return variables;
    }

    public Map<String, Object> getCompilerVariables() {
        return compilerVariables;
    }

    public Set<String> getResponseFileVariables() {
        return responseFileVariables;
    }

    public void setWizardContext(WizardContext wizardContext) {
        this.wizardContext = wizardContext;
    }

    public Object getVariable(String name) {
        return variables.get(name);
    }

    public void setVariable(String name, Object value) {
        variables.put(name, value);
    }

    public boolean getBooleanVariable(String name) {
        Object value = variables.get(name);
        // An unset variable gives false here, because String.valueOf(null) is "null", which parses
        // to false.
        return value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(String.valueOf(value));
    }

    public Object getCompilerVariable(String name) {
        return compilerVariables.get(name);
    }

    /**
     * Only ${installer:name} is replaced, and an unset variable becomes empty text; install4j also
     * replaces compiler variables and localized messages.
     */
    public String replaceVariables(String value) {
        if (value == null) {
            return null;
        }
        Matcher matcher = INSTALLER_VARIABLE.matcher(value);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            Object variable = variables.get(matcher.group(1));
            matcher.appendReplacement(result, Matcher.quoteReplacement(variable == null ? "" : variable.toString()));
        }
        return matcher.appendTail(result).toString();
    }

    public boolean isUnattended() {
        return unattended;
    }

    public ProgressInterface getProgressInterface() {
        return this;
    }

    public void registerResponseFileVariable(String name) {
        responseFileVariables.add(name);
    }

    public WizardContext getWizardContext() {
        return wizardContext;
    }

    /** There is no separate elevated process here: the callable runs in this one. */
    public Serializable runElevated(RemoteCallable callable, boolean fallback) {
        return callable.execute();
    }

    public void setStatusMessage(String message) {
        Util.logInfo(null, "status: " + message);
    }

    public void setDetailMessage(String message) {
        Util.logInfo(null, "detail: " + message);
    }

    /**
     * Ignored here, since progress is only logged as text; install4j switches its progress bar.
     */
    public void setIndeterminateProgress(boolean indeterminate) {
    }
}
