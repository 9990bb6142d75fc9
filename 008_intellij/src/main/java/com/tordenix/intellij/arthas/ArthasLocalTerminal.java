/*
 * Runs a local terminal session titled "Arthas" that types a start command into the shell as soon
 * as the shell process exists. Both createProcess overrides get the shell from the parent runner's
 * implementation, store it in the process field and then call exec with the command given at
 * construction. Later calls to exec write to the same process.
 */
package com.tordenix.intellij.arthas;

import com.tordenix.intellij.util.ExceptionUtils;
import com.intellij.openapi.project.Project;
import com.pty4j.PtyProcess;

import java.io.IOException;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.concurrent.ExecutionException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.terminal.LocalTerminalDirectRunner;

public class ArthasLocalTerminal extends LocalTerminalDirectRunner {
    private static Logger logger = LogManager.getLogger(ArthasLocalTerminal.class);

    /**
     * Sent once, as the first input of every process this runner creates.
     */
    private final String initCommand;
    /**
     * Set by createProcess; exec refuses to write until it is set and still running.
     */
    private PtyProcess process;

    public ArthasLocalTerminal(Project project, String initCommand) {
        super(project);
        this.initCommand = initCommand;
    }

    public String runningTargetName() {
        return "Arthas";
    }

    @Override
    protected String getTerminalConnectionName(PtyProcess process) {
        return "Arthas";
    }

    @Override
    protected PtyProcess createProcess(@Nullable String directory, @Nullable String commandHistoryFilePath) throws ExecutionException {
        // findSpecial with this class as the special caller binds to the parent's method rather
        // than this override, so the call does not recurse. Any lookup or invocation failure is
        // shown to the user and logged instead of thrown.
        try {
            // invoke the parent implementation to get the underlying terminal process
            MethodHandle createProcess = MethodHandles.lookup()
                    .findSpecial(LocalTerminalDirectRunner.class, "createProcess",
                            MethodType.methodType(PtyProcess.class, String.class, String.class), this.getClass());
            process = (PtyProcess) createProcess.bindTo(this).invokeWithArguments(directory, commandHistoryFilePath);
        } catch (Throwable e) {
            ExceptionUtils.showErrorMessage(e.toString());
            logger.error("failed to get local terminal process", e);
        }
        // If creation failed on the first call, process is still null here and exec throws
        // "terminal process not started".
        exec(initCommand);
        return process;
    }

    @Override
    protected PtyProcess createProcess(@Nullable String directory) throws ExecutionException {
        try {
            MethodHandle createProcess = MethodHandles.lookup()
                    .findSpecial(LocalTerminalDirectRunner.class, "createProcess",
                            MethodType.methodType(PtyProcess.class, String.class), this.getClass());
            process = (PtyProcess) createProcess.bindTo(this).invokeWithArguments(directory);
        } catch (Throwable e) {
            ExceptionUtils.showErrorMessage(e.toString());
            logger.error("failed to get local terminal process", e);
        }
        exec(initCommand);
        return process;
    }

    public void exec(String cmd) {
        if (process == null) {
            throw new RuntimeException("terminal process not started");
        }
        if (!process.isRunning()) {
            throw new RuntimeException("terminal process terminated");
        }
        try {
            // The command is ended with the platform line separator so the shell runs it, and
            // flushed so it is not held in a buffer. Write errors are logged and rethrown
            // unchecked.
            process.getOutputStream().write((cmd + System.lineSeparator()).getBytes());
            process.getOutputStream().flush();
        } catch (IOException e) {
            logger.error("failed to write command to terminal process", e);
            throw new RuntimeException(e);
        }
    }
}
