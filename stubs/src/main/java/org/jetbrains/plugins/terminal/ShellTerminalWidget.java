// Stand-in for the IDE's bundled terminal plugin (org.jetbrains.plugins.terminal): only the members this project calls.
package org.jetbrains.plugins.terminal;

import com.intellij.openapi.project.Project;
import com.intellij.terminal.JBTerminalWidget;
import com.jediterm.terminal.ProcessTtyConnector;
import com.jediterm.terminal.TtyConnector;

import java.io.IOException;

/** A terminal on a shell, which commands can be typed into. */
public class ShellTerminalWidget extends JBTerminalWidget {
    public ShellTerminalWidget(Project project) {
        super(project);
    }

    public ProcessTtyConnector getProcessTtyConnector() {
        return getTtyConnector() instanceof ProcessTtyConnector ? (ProcessTtyConnector) getTtyConnector() : null;
    }

    public static ProcessTtyConnector getProcessTtyConnector(TtyConnector connector) {
        return connector instanceof ProcessTtyConnector ? (ProcessTtyConnector) connector : null;
    }

    /** Whether the shell runs a command; false when it is not connected to a process. */
    public boolean hasRunningCommands() {
        ProcessTtyConnector connector = getProcessTtyConnector();
        return connector != null && TerminalUtil.hasRunningCommands(connector);
    }

    /** The text typed at the prompt and not sent yet. */
    public String getTypedShellCommand() {
        return input.getText();
    }

    public void executeCommand(String command) throws IOException {
        getTtyConnector().write(command + "\n");
    }
}
