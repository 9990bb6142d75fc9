/*
 * Runs the diagnosis actions in projects opened on temporary folders. The first test parses a
 * consumer XML file directly through the analysis service, then runs the EDAS diagnosis action
 * from an editor on three kinds of file; without a display, the dialogs and prompts come out as
 * log messages, which a handler on the root logger captures for the checks. The second runs
 * Diagnose with user.home pointed at a temporary folder and polls the terminal tool window until
 * the tool's closing line appears or 30 seconds pass.
 */
package com.tordenix.intellij.action;

import com.tordenix.intellij.HostLog;
import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.impl.SimpleDataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.standin.ActionManagerImpl;
import com.intellij.standin.ProjectManagerImpl;
import com.intellij.terminal.JBTerminalWidget;
import com.intellij.ui.content.Content;
import com.tordenix.commons.edas.diagnosis.ServiceType;
import com.tordenix.intellij.runner.edas.diagnosis.PsiAnalysisServiceImpl;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.jetbrains.plugins.terminal.TerminalView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Job T16. Diagnose installs the diagnostic tool that ships with the plugin under ~/.arthas/lib and starts it in a
 * terminal session; the stand-in tool lists the local Java processes, its own command among them. EDAS diagnosis:
 * on a service XML file the action reads the consumed service (Dubbo before HSF) and opens the diagnosis; on a Java
 * file it asks for a field with a service annotation; any other file is refused.
 */
class EdasDiagnosisTest {
    /**
     * Runs once before the tests, so Swing builds without a display and the host keeps its config
     * in a new temporary folder.
     */
    @BeforeAll
    static void headless() throws Exception {
        System.setProperty("java.awt.headless", "true");
        System.setProperty("idea.config.path", Files.createTempDirectory("host-config").toString());
    }

    @Test
    void diagnosisReadsTheServiceOfAnXmlFileAndAsksForAFieldInJava() throws Exception {
        Path dir = Files.createTempDirectory("edas-diagnosis");
        Project project = ProjectManagerImpl.getInstanceImpl().openProject(dir);
        // The XML holds an HSF consumer before a Dubbo reference in the text, so the Dubbo result
        // below shows the type is chosen by kind, not by order.
        PsiFile xml = psi(project, Files.writeString(dir.resolve("consumer.xml"), "<beans>"
                + "<hsf:consumer interface=\"com.demo.OrderService\" version=\"2.0\"/>"
                + "<dubbo:reference interface=\"com.demo.UserService\" version=\"1.0.0\" group=\"shop\"/></beans>"));
        PsiAnalysisServiceImpl service = new PsiAnalysisServiceImpl(null, xml);
        assertEquals(ServiceType.DUBBO, service.getServiceType());
        assertEquals("com.demo.UserService", service.getServiceName());
        // Version and group come from the Dubbo element's own attributes, not the HSF one's.
        assertEquals("1.0.0", service.getDubboVersion());
        assertEquals("shop", service.getGroup());

        // The handler is opened just before the actions and closed in finally, so it does not stay
        // on the root logger for later tests.
        HostLog log = HostLog.open();
        List<String> logged = log.messages;
        try {
            diagnose(project, xml);
            // The failure message holds every captured line, to show what was logged instead.
            assertTrue(logged.stream().anyMatch(m -> m.startsWith("headless: the dialog")), logged.toString());
            // Cleared after each run so the next check sees only messages from its own file.
            logged.clear();
            // A class with no fields, so no annotated field can be chosen.
            diagnose(project, psi(project, Files.writeString(dir.resolve("UserClient.java"), "package com.demo;\nclass UserClient {}\n")));
            assertTrue(logged.stream().anyMatch(m -> m.contains("请选择带服务注解的field域属性后右击")), logged.toString());
            logged.clear();
            // A properties file is neither Java nor XML.
            diagnose(project, psi(project, Files.writeString(dir.resolve("app.properties"), "a=b\n")));
            assertTrue(logged.stream().anyMatch(m -> m.contains("请选择java文件或者xml配置文件")), logged.toString());
        } finally {
            log.close();
        }
    }

    @Test
    void diagnoseInstallsTheBundledToolAndStartsItInATerminal() throws Exception {
        String home = System.getProperty("user.home");
        Path tempHome = Files.createTempDirectory("diagnose-home");
        // The tool is installed under the home folder, so a temporary home keeps the real one
        // untouched; finally restores it.
        System.setProperty("user.home", tempHome.toString());
        try {
            Project project = ProjectManagerImpl.getInstanceImpl().openProject(Files.createTempDirectory("diagnose"));
            // The result is not checked here; the tool runs in a terminal on its own, so the loop
            // below waits on its output.
            ActionManagerImpl.perform(ActionManager.getInstance().getAction("com.tordenix.intellij.action.DiagnoseAction"),
                    SimpleDataContext.getProjectContext(project), "test", null);
            File jar = tempHome.resolve(".arthas/lib/bundled/arthas/arthas-boot.jar").toFile();
            String text = "";
            long end = System.currentTimeMillis() + 30_000;
            while (!text.contains("attaches to no process") && System.currentTimeMillis() < end) {
                Thread.sleep(100);
                ToolWindow window = ToolWindowManager.getInstance(project).getToolWindow(TerminalView.TOOL_WINDOW_ID);
                // The terminal window may not exist yet right after the action; continue retries
                // after the next sleep.
                if (window == null) continue;
                for (Content content : window.getContentManager().getContents()) {
                    JBTerminalWidget widget = TerminalView.getWidgetByContent(content);
                    // Rebuilt from history plus screen lines on each pass; with several tabs the
                    // last one's text is what the loop tests.
                    text = widget.getTerminalTextBuffer().getHistoryBuffer().getLines() + widget.getTerminalTextBuffer().getScreenLines();
                }
            }
            // Asserted after the loop, so a timeout fails here with the terminal text shown.
            assertTrue(jar.isFile());
            assertTrue(text.contains("Java processes:"), text);
            // The tool's own command must be listed, ending right after the jar's absolute path.
            assertTrue(text.contains("-jar " + jar.getAbsolutePath() + "\n"), text);
        } finally {
            System.setProperty("user.home", home);
        }
    }

    /**
     * Goes from the file on disk to its virtual file, then to its PSI file in this project.
     */
    private static PsiFile psi(Project project, Path file) {
        return PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByIoFile(file.toFile()));
    }

    /** Performs the action in the data context of the file's editor, as its context menu does. */
    private static void diagnose(Project project, PsiFile file) {
        // Opens the file in an editor without asking for focus; the editor's content component
        // gives a data context holding this file and editor.
        Editor editor = FileEditorManager.getInstance(project).openTextEditor(new OpenFileDescriptor(project, file.getVirtualFile()), false);
        ActionManagerImpl.perform(ActionManager.getInstance().getAction("com.tordenix.intellij.action.EdasDiagnosisAction"),
                DataManager.getInstance().getDataContext(editor.getContentComponent()), "EditorPopup", null);
    }
}
