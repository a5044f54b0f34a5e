/*
 * Writes a small Ant build file whose targets echo into out.txt or fail. It sets up
 * AntExecutionAction with script, target and properties, and checks what install writes or throws.
 */
package de.melledor.i4j.extension.action.install;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.install4j.standin.StandInContext;

import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.tools.ant.BuildException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AntExecutionActionTest {

    @TempDir
    Path dir;

    /**
     * label joins name and version, so the write target shows whether both properties reached the
     * build.
     */
    private AntExecutionAction action(String target, String properties) throws Exception {
        Path build = dir.resolve("build.xml");
        String out = dir.resolve("out.txt").toString();
        Files.writeString(build, "<project default=\"plain\"><property name=\"label\" value=\"${name}-${version}\"/>"
                + "<target name=\"plain\"><echo file=\"" + out + "\" message=\"default\"/></target>"
                + "<target name=\"write\"><echo file=\"" + out + "\" message=\"${label}\"/></target>"
                + "<target name=\"broken\"><fail message=\"broken on purpose\"/></target></project>");
        AntExecutionAction action = new AntExecutionAction();
        action.setAntBuildScript(build.toString());
        action.setAntBuildTarget(target);
        action.setAntBuildProperties(properties);
        // init runs before install, each with its own StandInContext.
        action.init(new StandInContext(true));
        return action;
    }

    @Test
    void runsTargetWithPropertiesOrDefaultTarget() throws Exception {
        // Properties come as one string: name with a -D prefix and version without one both reach
        // the build, giving forum-2.0.
        assertTrue(action("write", "-Dname=forum version=2.0").install(new StandInContext(true)));
        assertEquals("forum-2.0", Files.readString(dir.resolve("out.txt")));

        // A blank target and null properties run the project's default target, plain.
        assertTrue(action(" ", null).install(new StandInContext(true)));
        assertEquals("default", Files.readString(dir.resolve("out.txt")));
    }

    @Test
    void failingBuildIsRethrown() throws Exception {
        AntExecutionAction action = action("broken", "");
        // A failing target is not turned into false. The BuildException from fail reaches the
        // caller with its message.
        BuildException failure = assertThrows(BuildException.class, () -> action.install(new StandInContext(true)));
        assertTrue(failure.getMessage().contains("broken on purpose"));
    }
}
