// Stand-in for the IDE's bundled terminal plugin (org.jetbrains.plugins.terminal): only the members this project calls.
package org.jetbrains.plugins.terminal;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.startup.StartupActivity;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.wm.RegisterToolWindowTask;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowAnchor;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.terminal.JBTerminalWidget;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentFactory;
import com.jediterm.terminal.TtyConnector;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;

/** The Terminal tool window of a project: one tab a session, its widget kept on the tab. */
public final class TerminalView {
    public static final String TOOL_WINDOW_ID = "Terminal";
    private static final Key<JBTerminalWidget> WIDGET = Key.create("TerminalWidget");
    private static final Map<Project, TerminalView> VIEWS = new ConcurrentHashMap<>();

    private final Project project;

    private TerminalView(Project project) {
        this.project = project;
    }

    public static TerminalView getInstance(Project project) {
        return VIEWS.computeIfAbsent(project, TerminalView::new);
    }

    public static JBTerminalWidget getWidgetByContent(Content content) {
        return content.getUserData(WIDGET);
    }

    /** Starts the runner's process and shows it in a new tab. */
    public void createNewSession(AbstractTerminalRunner<?> runner) {
        open(runner);
    }

    private <T extends Process> void open(AbstractTerminalRunner<T> runner) {
        try {
            T process = runner.createProcess(new ShellStartupOptions(project.getBasePath()));
            ShellTerminalWidget widget = new ShellTerminalWidget(project);
            addTab(widget, runner.runningTargetName(), runner.createTtyConnector(process));
        } catch (ExecutionException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /** A new tab on a local shell started in the directory. */
    public ShellTerminalWidget createLocalShellWidget(String workingDirectory, String tabName) {
        LocalTerminalDirectRunner runner = new LocalTerminalDirectRunner(project);
        try {
            ShellTerminalWidget widget = new ShellTerminalWidget(project);
            addTab(widget, tabName, runner.createTtyConnector(runner.createProcess(workingDirectory)));
            return widget;
        } catch (ExecutionException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public ShellTerminalWidget createLocalShellWidget(String workingDirectory) {
        return createLocalShellWidget(workingDirectory, "Local");
    }

    /** The project's Terminal tool window, registered when first asked for (when the project opens, see {@link Startup}). */
    ToolWindow toolWindow() {
        ToolWindowManager manager = ToolWindowManager.getInstance(project);
        ToolWindow window = manager.getToolWindow(TOOL_WINDOW_ID);
        if (window == null) {
            window = manager.registerToolWindow(RegisterToolWindowTask.closable(TOOL_WINDOW_ID, null, ToolWindowAnchor.BOTTOM));
        }
        return window;
    }

    /** Registers the Terminal tool window when a project opens (a startupActivity in the host's host.xml). */
    public static final class Startup implements StartupActivity.DumbAware {
        @Override
        public void runActivity(Project project) {
            getInstance(project).toolWindow();
        }
    }

    private void addTab(JBTerminalWidget widget, String name, TtyConnector connector) {
        ToolWindow window = toolWindow();
        Content content = ContentFactory.getInstance().createContent(widget, name, false);
        content.putUserData(WIDGET, widget);
        window.getContentManager().addContent(content);
        window.getContentManager().setSelectedContent(content);
        window.activate(null);
        widget.start(connector);
    }
}
