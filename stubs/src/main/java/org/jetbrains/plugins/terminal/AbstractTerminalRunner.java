// Stand-in for the IDE's bundled terminal plugin (org.jetbrains.plugins.terminal): only the members this project calls.
package org.jetbrains.plugins.terminal;

import com.intellij.execution.Executor;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.project.Project;
import com.jediterm.terminal.TtyConnector;

import java.awt.Component;
import java.util.concurrent.ExecutionException;

/**
 * Starts a terminal session: the process, its tty connector and its process handler; the session
 * opens in a tab of the Terminal tool window.
 */
public abstract class AbstractTerminalRunner<T extends Process> {
    protected final Project myProject;

    protected AbstractTerminalRunner(Project project) {
        this.myProject = project;
    }

    public Project getProject() {
        return myProject;
    }

    public T createProcess(String directory) throws ExecutionException {
        return createProcess(new ShellStartupOptions(directory));
    }

    public abstract T createProcess(ShellStartupOptions startupOptions) throws ExecutionException;

    protected abstract ProcessHandler createProcessHandler(T process);

    protected abstract String getTerminalConnectionName(T process);

    public abstract TtyConnector createTtyConnector(T process);

    public abstract String runningTargetName();

    /** Opens the session in the Terminal tool window. */
    public void run() {
        TerminalView.getInstance(myProject).createNewSession(this);
    }

    protected void showConsole(Executor defaultExecutor, RunContentDescriptor myDescriptor, Component toFocus) {
    }
}
