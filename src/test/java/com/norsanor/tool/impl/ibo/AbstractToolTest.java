package com.norsanor.tool.impl.ibo;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.norsanor.ibo.ide.ApplicationManager;
import com.norsanor.ibo.ide.editor.ProjectEditor;
import com.norsanor.ibo.ide.project.IBOProject;
import com.norsanor.logging.LogHelper;
import com.norsanor.plugin.ProjectEditorPlugin;
import com.norsanor.tool.context.DefaultToolContext;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.jupiter.api.Test;

/**
 * A project tool run the way the IDE runs it (project menu or plugin node: "execute"), with its
 * output in the tool log that the "Tool output" tab shows. Needs a display for the main window.
 */
class AbstractToolTest {

    @Test
    void verifierRunsOnTheProjectSearchPathAndWritesToolOutput() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "the main window needs a display");
        if (System.getProperty("java.util.prefs.userRoot") == null)
            System.setProperty("java.util.prefs.userRoot", Files.createTempDirectory("ide-prefs").toString());
        ApplicationManager.init(true);
        StringWriter out = new StringWriter();
        WriterAppender appender = new WriterAppender(new SimpleLayout(), out);
        Logger log = LogHelper.getLogger(D.IBO_TOOL);
        log.addAppender(appender);
        try {
            // what File > Open does after the licence check, for a project whose search path holds
            // the verifier's example metadata and classes
            IBOProject project = new IBOProject();
            project.setSearchPath(new File[] { new File(getClass().getResource("/com/norsanor/ibo/verifier/example/good").toURI()) });
            ProjectEditor editor = ApplicationManager.getApplication().addEditor(project);
            ProjectEditorPlugin verifier = null;
            for (int i = 0; i < editor.getPlugins().length; i++)
                if (editor.getPlugins()[i].getIdentifyingToolName().equals("verifier"))
                    verifier = editor.getPlugins()[i];
            verifier.getConfiguration().setUseProjectSourcePath(true);

            assertTrue(verifier.performAction("execute"), out.toString());
        } finally {
            log.removeAppender(appender);
            ApplicationManager.close(false);
        }
        String text = out.toString();
        assertTrue(text.contains("[com.norsanor.ibo.verifier.example.good.Edition] JDOClassDefinition ...ok"), text);
        assertTrue(text.contains("Verifier finished.") && text.contains("Tool finished."), text);
    }

    @Test
    void commandLineRunWithProjectSearchPathSetKeepsItsSourcePath() throws Exception {
        // as after ticking "Use the search path of the project" in schemagen -gui: there is no project
        com.norsanor.ibo.verifier.Main verifier = new com.norsanor.ibo.verifier.Main();
        verifier.setToolContext(new DefaultToolContext());
        verifier.getParams().setSourcePath(new File(getClass().getResource("/com/norsanor/ibo/verifier/example/good").toURI()).getPath());
        verifier.getParams().setUseProjectSourcePath(true);

        verifier.run();
    }

    @Test
    void executeWithoutConfigurationRunsWithTheDefaults() {
        // a tool whose configuration was cleared, as after a cancelled first "configure" in the IDE
        StringWriter out = new StringWriter();
        Logger log = Logger.getLogger(getClass().getName());
        log.setLevel(Level.ALL);
        log.addAppender(new WriterAppender(new SimpleLayout(), out));
        com.norsanor.ibo.verifier.Main verifier = new com.norsanor.ibo.verifier.Main();
        verifier.setToolContext(new DefaultToolContext(log));
        verifier.setConfiguration(null);

        verifier.performAction("execute");
        assertTrue(out.toString().contains("Tool Configuration not set, using default settings."), out.toString());
    }
}
