// Stand-in for the IDE's bundled terminal plugin (org.jetbrains.plugins.terminal): only the members this project calls.
package org.jetbrains.plugins.terminal;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.project.Project;
import com.jediterm.terminal.ProcessTtyConnector;
import com.jediterm.terminal.TtyConnector;
import com.pty4j.PtyProcess;
import com.pty4j.PtyProcessBuilder;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutionException;

/** A local shell (SHELL, else /bin/bash; cmd.exe on Windows) in a pseudo terminal. */
public class LocalTerminalDirectRunner extends AbstractTerminalRunner<PtyProcess> {
    public LocalTerminalDirectRunner(Project project) {
        super(project);
    }

    /**
     * The command history path is ignored in this stub.
     */
    protected PtyProcess createProcess(String directory, String commandHistoryFilePath) throws ExecutionException {
        return createProcess(new ShellStartupOptions(directory));
    }

    @Override
    public PtyProcess createProcess(String directory) throws ExecutionException {
        return createProcess(new ShellStartupOptions(directory));
    }

    @Override
    public PtyProcess createProcess(ShellStartupOptions startupOptions) throws ExecutionException {
        // The shell comes only from the OS and SHELL here; the IDE's runner takes the shell path
        // set in the terminal options.
        String shell = System.getProperty("os.name").toLowerCase().contains("win") ? "cmd.exe"
                : System.getenv().getOrDefault("SHELL", "/bin/bash");
        String directory = startupOptions == null || startupOptions.getWorkingDirectory() == null
                ? (myProject != null && myProject.getBasePath() != null ? myProject.getBasePath() : System.getProperty("user.home"))
                : startupOptions.getWorkingDirectory();
        try {
            return new PtyProcessBuilder(new String[]{shell}).setDirectory(directory).setEnvironment(System.getenv()).start();
        } catch (IOException e) {
            throw new ExecutionException(e);
        }
    }

    @Override
    protected ProcessHandler createProcessHandler(PtyProcess process) {
        // This handler does not watch the process, so a shell that exits by itself is never
        // reported, and destroying it always reports exit code 0.
        return new ProcessHandler() {
            @Override
            protected void destroyProcessImpl() {
                process.destroy();
                notifyProcessTerminated(0);
            }

            @Override
            protected void detachProcessImpl() {
                notifyProcessDetached();
            }

            @Override
            public boolean detachIsDefault() {
                return false;
            }

            @Override
            public OutputStream getProcessInput() {
                return process.getOutputStream();
            }
        };
    }

    @Override
    protected String getTerminalConnectionName(PtyProcess process) {
        return "Local";
    }

    @Override
    public TtyConnector createTtyConnector(PtyProcess process) {
        return new ProcessTtyConnector(process, StandardCharsets.UTF_8) {
            @Override
            public String getName() {
                return getTerminalConnectionName(process);
            }
        };
    }

    @Override
    public String runningTargetName() {
        return "Local";
    }
}
