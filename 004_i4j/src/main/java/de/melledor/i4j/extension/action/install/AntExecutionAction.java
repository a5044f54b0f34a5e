package de.melledor.i4j.extension.action.install;

import com.install4j.api.Util;
import com.install4j.api.actions.AbstractInstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.UserCanceledException;

import java.io.File;

import org.apache.commons.lang.text.StrTokenizer;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.MagicNames;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;

/**
 * Action to provide the ability to execute an Apache Ant build file as part of an install4J installation.
 * <p>
 * The action is a new custom action in install4j. Create a new configuration item with the classname of this action.<br />
 * Specify the property to an existing Ant build.xml and if needed the target and build properties. This will then be executed.
 */
public class AntExecutionAction extends AbstractInstallAction {

    /**
     * The three fields are filled through the public setters, which match the property names
     * declared in AntExecutionActionBeanInfo.
     */
    private String antBuildTarget;
    private String antBuildProperties;
    private String antBuildScript;

    /** {@inheritDoc} */
    public boolean install(final InstallerContext installerContext) throws UserCanceledException {
        Util.logInfo(this, String.format("Start ant task with script '%s' and target '%s' and buildProperties '%s'.", antBuildScript, antBuildTarget,
                antBuildProperties));
        boolean result = false;
        if (antBuildScript != null) {
            // With no script the step reports failure. Otherwise it returns true or propagates a
            // BuildException.
            result = executeAntTask(antBuildScript, antBuildTarget, antBuildProperties);
        } else {
            Util.logError(this, "Build file not specified!. No execution.");
        }
        return result;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isRollbackSupported() {
        // The build's side effects are not recorded anywhere, so install4j is told there is
        // nothing to roll back.
        return false;
    }

    /**
     * Execute a specific target from an Apache Ant build script.
     * <p>
     * Also specify <code>null</code> or an empty string as <code>target</code> to use the default target of the build script.<br />
     * With property <code>antBuildProperties</code> property can be passed to the build script.<br />
     *
     * @param buildXmlFileFullPath full path of the Ant build script
     * @param target target name in the ant script to be executed. Pass <code>null</code> or an empty string to use the default target of the build
     *                   script.
     * @param antBuildProperties system properties for the build script, specified as one String. Properties immediately followed by the parameter value, no
     *                   space in-between, space between 2 parameters. Using Ant syntax, example:
     *                   <code>-Dversion=1.0.0 -DconfigFilePath=config -Dsvn.revision=1000 </code>
     * @return <code>true</code> on success
     * @throws BuildException if the build fails
     */
    public boolean executeAntTask(final String buildXmlFileFullPath, final String target, final String antBuildProperties) {
        // This method never returns false: it either reaches the success assignment or rethrows
        // the BuildException.
        boolean success = false;

        DefaultLogger consoleLogger = getConsoleLogger();

        Project project = new Project();
        File buildFile = new File(buildXmlFileFullPath);
        // ant.file is set before parsing so the build file can resolve paths relative to its own
        // location, as the Ant launcher does.
        project.setUserProperty(MagicNames.ANT_FILE, buildFile.getAbsolutePath());
        project.addBuildListener(consoleLogger);
        try {
            // fireBuildStarted pairs with one fireBuildFinished call on the success path or the
            // BuildException path, so the logger sees a complete build.
            project.fireBuildStarted();
            project.init();
            ProjectHelper projectHelper = ProjectHelper.getProjectHelper();
            // The helper is registered under Ant's standard reference so tasks that parse further
            // build files reuse this helper.
            project.addReference(MagicNames.REFID_PROJECT_HELPER, projectHelper);
            // Values set here are user properties, set before parsing so that the build file's
            // top-level definitions see them, and a <property> task cannot override them.
            setBuildProperties(project, antBuildProperties);
            projectHelper.parse(project, buildFile);

            // This is null when the project element names no default target.
            String targetToExecute = project.getDefaultTarget();
            // A null, empty or whitespace-only target falls back to the default. Otherwise
            // surrounding spaces are stripped.
            if ((target != null) && (target.trim().length() > 0)) {
                targetToExecute = target.trim();
            }

            project.executeTarget(targetToExecute);
            project.fireBuildFinished(null);

            success = true;
        } catch (BuildException buildException) {
            project.fireBuildFinished(buildException);

            // Log only on error, otherwise there will be log as INFO
            Util.logError(this, String.format("Error during execution of '%s'.", buildXmlFileFullPath));
            Util.log(buildException);

            // Re-throw exception, so caller knows that error has occurred.
            throw buildException;

        }
        return success;
    }

    /**
     * Parses the properties string token by token. For example, "-Dversion=1.0.0
     * -Dsvn.revision=1000" sets version=1.0.0 and svn.revision=1000.
     */
    private void setBuildProperties(final Project project, final String buildProperties) {
        // The tokenizer splits on whitespace, so a value cannot contain spaces. A null or blank
        // string yields no tokens and sets nothing.
        StrTokenizer strTokenizer = new StrTokenizer(buildProperties);
        String token = "";
        while (strTokenizer.hasNext()) {
            token = strTokenizer.nextToken();
            // This splits on every '=', so only the text between the first and second '=' is kept:
            // "-Durl=a=b" sets url to "a". "-Dx" or "-Dx=" sets x to an empty string.
            String[] propertyValue = token.split("=");

            String value = "";
            if (propertyValue.length > 1) {
                value = propertyValue[1];
            }

            String property;
            // The -D prefix is optional: "-Dversion=1.0.0" and "version=1.0.0" set the same
            // property.
            if (propertyValue[0].startsWith("-D")) {
                property = propertyValue[0].substring(2);
            } else {
                property = propertyValue[0];
            }

            project.setUserProperty(property, value);
        }
    }

    /**
     * The logger prints INFO and more severe messages to the JVM's standard output and error
     * streams, not to the install4j log.
     */
    private DefaultLogger getConsoleLogger() {
        DefaultLogger consoleLogger = new DefaultLogger();
        consoleLogger.setErrorPrintStream(System.err);
        consoleLogger.setOutputPrintStream(System.out);
        consoleLogger.setMessageOutputLevel(Project.MSG_INFO);
        return consoleLogger;
    }

    // Getter / Setter

    /**
     * The build target.
     *
     * @return the ant build target
     */
    public String getAntBuildTarget() {
        return antBuildTarget;
    }

    /**
     * The build target. Can be set to <code>null</code> or an empty string to not specify any target. In this case the default target is executed.
     *
     * @param antBuildTarget new Ant build target.
     */
    public void setAntBuildTarget(final String antBuildTarget) {
        this.antBuildTarget = antBuildTarget;
    }

    /**
     * Returned the file name of the ant build script.
     *
     * @return the antBuildScript
     */
    public String getAntBuildScript() {
        return antBuildScript;
    }

    /**
     * Specify the build script to be executed.
     *
     * @param antBuildScript the antBuildScript to set
     */
    public void setAntBuildScript(final String antBuildScript) {
        this.antBuildScript = antBuildScript;
    }

    /**
     * Additional build properties that should be passed to the ant build script.
     *
     * @return system properties and other properties for the ant build script.
     */
    public String getAntBuildProperties() {
        return antBuildProperties;
    }

    /**
     * Additional build properties that should be passed to the ant build script.
     *
     * @param antBuildProperties system properties and other properties to pass to the ant build script.
     */
    public void setAntBuildProperties(final String antBuildProperties) {
        this.antBuildProperties = antBuildProperties;
    }

}
