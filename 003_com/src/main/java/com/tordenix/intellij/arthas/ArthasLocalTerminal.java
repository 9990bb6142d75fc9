/*
 * Terminal runner that opens the IDE's usual local shell and then types a fixed start command into
 * it. Each createProcess overload calls the matching superclass overload directly, stores the
 * resulting process, and then calls exec, which writes the command line to the shell's input. The
 * stored process is shared state, so exec works only after an overload has run and while that
 * process is alive.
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
import org.jetbrains.plugins.terminal.ShellStartupOptions;

public class ArthasLocalTerminal extends LocalTerminalDirectRunner {
    private static Logger logger = LogManager.getLogger(ArthasLocalTerminal.class);
    /**
     * Command line sent to the shell right after the process starts.
     */
    private final String initCommand;
    private PtyProcess process;

    public ArthasLocalTerminal(Project project, String initCommand) {
        super(project);
        this.initCommand = initCommand;
    }

    public String runningTargetName() {
        return "Arthas";
    }

    /**
     * Returns the same fixed label for any process, ignoring the argument.
     */
    @Override
    protected String getTerminalConnectionName(PtyProcess process) {
        return "Arthas";
    }

    @Override
    protected PtyProcess createProcess(@Nullable String directory, @Nullable String commandHistoryFilePath) throws ExecutionException {
        try {
            MethodHandles.Lookup lookup = MethodHandles.lookup();
            MethodType methodType = MethodType.methodType(PtyProcess.class, String.class, String.class);
            // findSpecial binds to the superclass implementation rather than the virtual one, so
            // invoking it does not dispatch back into this override and recurse.
            MethodHandle m = lookup.findSpecial(LocalTerminalDirectRunner.class, "createProcess", methodType, getClass());
            process = (PtyProcess)m.bindTo(this).invokeWithArguments(directory, commandHistoryFilePath);
        }catch (Throwable t){
            ExceptionUtils.showErrorMessage(t.toString());
            logger.error("failed to get local terminal process", t);
        }
        // exec runs after the catch, so if the superclass call failed the field keeps its earlier
        // value and exec's own checks decide whether the command is sent.
        exec(initCommand);
        return process;
    }

    @Override
    public PtyProcess createProcess(@Nullable String directory) throws ExecutionException {
        try {
            MethodHandles.Lookup lookup = MethodHandles.lookup();
            MethodType methodType = MethodType.methodType(PtyProcess.class, String.class);
            MethodHandle m = lookup.findSpecial(LocalTerminalDirectRunner.class, "createProcess", methodType, getClass());
            process = (PtyProcess)m.bindTo(this).invokeWithArguments(directory);
        }catch (Throwable t){
            ExceptionUtils.showErrorMessage(t.toString());
            logger.error("failed to get local terminal process", t);
        }
        exec(initCommand);
        return process;
    }

    @Override
    public PtyProcess createProcess(@Nullable ShellStartupOptions startupOptions) throws ExecutionException {
        try {
            MethodHandles.Lookup lookup = MethodHandles.lookup();
            // Same direct superclass call for the startup-options overload; whichever overload the
            // platform uses, the command is sent once per created process.
            MethodType methodType = MethodType.methodType(PtyProcess.class, ShellStartupOptions.class);
            MethodHandle m = lookup.findSpecial(LocalTerminalDirectRunner.class, "createProcess", methodType, getClass());
            process = (PtyProcess)m.bindTo(this).invokeWithArguments(startupOptions);
        }catch (Throwable t){
            ExceptionUtils.showErrorMessage(t.toString());
            logger.error("failed to get local terminal process", t);
        }
        exec(initCommand);
        return process;
    }

    /**
     * Throws if no process exists or it has exited; otherwise writes the command plus the platform
     * line separator as default-charset bytes and flushes so the shell gets it at once.
     */
    public void exec(String cmd){
        if(process == null){
            throw new RuntimeException("terminal process not started");
        }
        if(!process.isRunning()){
            throw new RuntimeException("terminal process terminated");
        }
        try {
            process.getOutputStream().write((cmd + System.lineSeparator()).getBytes());
            process.getOutputStream().flush();
        } catch (IOException e) {
            logger.error("failed to write command to terminal process", e);
            throw new RuntimeException(e);
        }
    }

}
