/*
 * Drives the project's function window through its dialog and tree in a headless JVM, then checks
 * what ends up in template.yml, on disk and in the run consoles. Each test builds a project folder
 * with functionProject and opens it. It then works the Swing components directly: the dialog's
 * fields and OK button are found by walking the component tree, and tree nodes are refreshed and
 * awaited before their actions run. Results are read back through a TemplateService on the same
 * folder and through the run content descriptors that the debug action adds.
 */
package com.tordenix.intellij.project.fc;

import com.tordenix.commons.function.FunctionInfo;
import com.tordenix.commons.function.TemplateService;
import com.tordenix.intellij.HostLog;
import com.tordenix.intellij.project.fc.dialog.CreateFunctionDialog;
import com.tordenix.intellij.project.fc.window.FcWindowContent;
import com.tordenix.intellij.ui.component.tree.AbstractNode;
import com.tordenix.intellij.ui.component.tree.AbstractUpdateableNode;
import com.tordenix.intellij.ui.component.tree.MyAbstractAction;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.execution.ui.RunContentManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.standin.ProjectManagerImpl;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;
import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static com.tordenix.intellij.ToolkitJobs.find;
import static com.tordenix.intellij.ToolkitJobs.functionProject;
import static com.tordenix.intellij.ToolkitJobs.signIn;
import static com.tordenix.intellij.ToolkitJobs.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The Function Compute window's "Create Function": a new function is declared in template.yml, an existing one is
 * refused; its "Local Debug" starts a Java and a Python function in their runtime groups.
 */
class CreateFunctionTest {
    /**
     * Headless mode has to be set before the AWT toolkit is first used, and the temporary config
     * path sends settings the tests write to a fresh directory.
     */
    @BeforeAll
    static void headless() throws Exception {
        System.setProperty("java.awt.headless", "true");
        System.setProperty("idea.config.path", Files.createTempDirectory("fc-config").toString());
    }

    @Test
    void declaresANewFunctionOfTheServiceAndRefusesAnExistingOne() throws Exception {
        // The trailing arguments give one function, hello, with handler index.handler and runtime
        // python3, as the assertions below read them back.
        Path folder = functionProject("fc-create", "ROSTemplateFormatVersion: '2015-09-01'\n", "hello", "index.handler", "python3");
        Project project = ProjectManagerImpl.getInstanceImpl().openProject(folder);
        TemplateService templates = new TemplateService(folder.toString());

        // Naming the new function after the existing hello must leave the dialog not OK and the
        // template still holding its one function.
        CreateFunctionDialog existing = new CreateFunctionDialog(project, "demo");
        fields(existing.getContentPanel()).get(0).setText("hello");
        ok(existing.getContentPanel()).doClick();
        assertFalse(existing.isOK());
        assertEquals(1, templates.getFunctions().size());

        // A new name is accepted: the new function gets the handler index.handler and the code
        // path ./demo/world built from the service and function names, that directory is created,
        // and hello keeps its runtime.
        CreateFunctionDialog dialog = new CreateFunctionDialog(project, "demo");
        fields(dialog.getContentPanel()).get(0).setText("world");
        ok(dialog.getContentPanel()).doClick();
        assertTrue(dialog.isOK());
        FunctionInfo created = templates.getFunction("demo", "world");
        assertEquals("index.handler", created.getHandler());
        assertEquals("./demo/world", created.getCodeUri());
        assertTrue(Files.isDirectory(folder.resolve("demo/world")));
        assertEquals("python3", templates.getFunction("demo", "hello").getRuntime());
    }

    @Test
    void localDebugStartsAJavaAndAPythonFunctionInTheirRuntimeGroups() throws Exception {
        // Two functions in one service, orders on java8 and hello on python3, so the service node
        // should list two children.
        Path folder = functionProject("fc-debug", "ROSTemplateFormatVersion: '2015-09-01'\nTransform: 'Aliyun::Serverless-2018-04-03'\n",
                "orders", "demo.App::handleRequest", "java8", "hello", "index.handler", "python3");
        Project project = ProjectManagerImpl.getInstanceImpl().openProject(folder);
        signIn();
        ToolWindow window = ToolWindowManager.getInstance(project).getToolWindow("Alibaba Function Compute");
        window.show(null);
        // The tree is the first JTree inside the window's first content, and its root's first
        // child is the local node. Children load only after forceUpdate, hence the wait for each
        // expected child count.
        JTree tree = find(((FcWindowContent) window.getContentManager().getContent(0)).getComponent(), JTree.class);
        AbstractUpdateableNode<?> local = (AbstractUpdateableNode<?>) ((TreeNode) tree.getModel().getRoot()).getChildAt(0);
        local.forceUpdate();
        waitFor(() -> local.getChildCount() == 1);
        AbstractUpdateableNode<?> service = (AbstractUpdateableNode<?>) local.getChildAt(0);
        service.forceUpdate();
        waitFor(() -> service.getChildCount() == 2);

        try (HostLog log = HostLog.open()) {
            // Descriptors already present are counted, so the new Java run sits at index runs and
            // the Python session at the index after it.
            int runs = RunContentManager.getInstance(project).getAllDescriptors().size();
            localDebug(service, "orders");
            // a Java function runs under fun's debug port, its output in a run console
            waitFor(() -> RunContentManager.getInstance(project).getAllDescriptors().size() > runs);
            RunContentDescriptor run = RunContentManager.getInstance(project).getAllDescriptors().get(runs);
            // Console text arrives asynchronously, so the test waits for the function path before
            // matching. (?s) lets .* cross line breaks, and \d+ accepts whatever debug port was
            // chosen.
            waitFor(() -> ((ConsoleViewImpl) run.getExecutionConsole()).getText().contains("demo/orders"));
            assertTrue(((ConsoleViewImpl) run.getExecutionConsole()).getText().matches("(?s).*fun local invoke -d \\d+ demo/orders.*"),
                    ((ConsoleViewImpl) run.getExecutionConsole()).getText());

            // a Python function is debugged in its own session, pydevd given to fun: the session's tab shows fun's console
            localDebug(service, "hello");
            // There is no wait here: the two queue flushes in localDebug must already have let the
            // session's descriptor be added.
            assertEquals(runs + 2, RunContentManager.getInstance(project).getAllDescriptors().size());
            ConsoleViewImpl debug = (ConsoleViewImpl) RunContentManager.getInstance(project).getAllDescriptors().get(runs + 1).getExecutionConsole();
            waitFor(() -> debug.getText().contains("demo/hello"));
            assertTrue(debug.getText().matches("(?s).*fun local invoke -d \\d+ --debugger-path .* demo/hello.*"), debug.getText());
            // The host log gathered over both runs must hold no message containing not support.
            assertFalse(log.messages.stream().anyMatch(m -> m.contains("not support")), log.messages.toString());
        }
    }

    /** Performs the node's "Local Debug", then lets the run it hands to the event thread start. */
    private static void localDebug(TreeNode service, String name) throws Exception {
        // Picks the child whose text equals name; if several match, the last one wins.
        AbstractNode<?> function = null;
        for (int i = 0; i < service.getChildCount(); i++) {
            if (name.equals(service.getChildAt(i).toString())) {
                function = (AbstractNode<?>) service.getChildAt(i);
            }
        }
        // Only MyAbstractAction children carry the title compared here; the first one titled Local
        // Debug is run, and the method returns.
        for (AnAction action : function.getActionGroup().getChildren(null)) {
            if (action instanceof MyAbstractAction && "Local Debug".equals(((MyAbstractAction) action).getTitle())) {
                ((MyAbstractAction) action).actionPerformed();
                // Each invokeAndWait of an empty task returns only after the events queued ahead
                // of it have run; the second one also covers tasks that the first batch posted in
                // turn.
                SwingUtilities.invokeAndWait(() -> { });
                SwingUtilities.invokeAndWait(() -> { });
                return;
            }
        }
        // Reached when the node's action group holds no Local Debug action.
        throw new AssertionError("no Local Debug on " + function);
    }

    /**
     * Collects editable text fields depth first in component order, so index 0 is the dialog's
     * first one. Fields whose parent is a JComboBox, such as an editable combo's editor, are
     * skipped so they don't shift the indices.
     */
    private static List<JTextField> fields(Component c) {
        List<JTextField> found = new ArrayList<>();
        if (c instanceof JTextField && ((JTextField) c).isEditable() && !(c.getParent() instanceof javax.swing.JComboBox)) {
            found.add((JTextField) c);
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                found.addAll(fields(child));
            }
        }
        return found;
    }

    /**
     * Returns the first button labelled OK in depth-first order, or null when there is none.
     */
    private static AbstractButton ok(Component c) {
        if (c instanceof AbstractButton && "OK".equals(((AbstractButton) c).getText())) {
            return (AbstractButton) c;
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                AbstractButton found = ok(child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
