// Stand-in for the IDE's debugger (com.intellij.xdebugger): only the members this project calls.
package com.intellij.xdebugger;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.ui.ExecutionConsole;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.project.Project;

import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Starts debug sessions of a project. */
public class XDebuggerManager {
    private static final Map<Project, XDebuggerManager> MANAGERS = new ConcurrentHashMap<>();
    private final Project project;

    private XDebuggerManager(Project project) {
        this.project = project;
    }

    public static XDebuggerManager getInstance(Project project) {
        return MANAGERS.computeIfAbsent(project, XDebuggerManager::new);
    }

    /** Starts a session for the run: the starter makes its debug process, whose console and process its tab shows. */
    public XDebugSession startSession(ExecutionEnvironment environment, XDebugProcessStarter starter) throws ExecutionException {
        RunContentDescriptor[] descriptor = {null};
        XDebugSession session = new XDebugSession() {
            @Override
            public Project getProject() {
                return project;
            }

            @Override
            public RunContentDescriptor getRunContentDescriptor() {
                return descriptor[0];
            }

            // Stopping does nothing in this stub, while the platform's session stop also ends its
            // debug process.
            @Override
            public void stop() {
            }
        };
        XDebugProcess process = starter.start(session);
        ExecutionConsole console = process.createConsole();
        JPanel panel = new JPanel(new BorderLayout());
        if (console != null) panel.add(console.getComponent(), BorderLayout.CENTER);
        descriptor[0] = new RunContentDescriptor(console, process.getProcessHandler(), panel, environment.getRunProfile().getName(),
                environment.getRunProfile().getIcon());
        return session;
    }
}
