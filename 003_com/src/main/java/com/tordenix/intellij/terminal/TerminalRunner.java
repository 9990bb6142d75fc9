/*
 * Deprecated generic terminal runner that shows an already started java.lang.Process in an IDE
 * terminal tab. createProcess returns the process passed to the constructor. The TTY connector
 * reads and writes that process's streams as UTF-8 and counts as connected while the process is
 * alive. The handler destroys the process when the tab is destroyed or detached, and showConsole
 * records the component that received focus so callers can fetch it afterwards.
 */
package com.tordenix.intellij.terminal;

import com.intellij.execution.Executor;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.project.Project;
import com.jediterm.terminal.ProcessTtyConnector;
import com.jediterm.terminal.TtyConnector;

import java.awt.Component;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.concurrent.ExecutionException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.terminal.AbstractTerminalRunner;
import org.jetbrains.plugins.terminal.ShellStartupOptions;

@Deprecated
public class TerminalRunner<P extends Process> extends AbstractTerminalRunner<P> {

    private P process;

    private String name;

    /**
     * Null until showConsole has run.
     */
    private Component toFocus;

    public Component getToFocus() {
        return toFocus;
    }

    public TerminalRunner(@NotNull Project project, P process, String name) {
        super(project);
        this.process = process;
        this.name = name;
    }

    @Override
    public void run() {
        super.run();
    }

    @Override
    protected void showConsole(Executor defaultExecutor, @NotNull RunContentDescriptor myDescriptor, Component toFocus) {
        super.showConsole(defaultExecutor, myDescriptor, toFocus);
        // Stored after super.showConsole returns, so getToFocus gives the component from the
        // latest shown console.
        this.toFocus = toFocus;
    }

    public P getProcess() {
        return process;
    }

    @Override
    public P createProcess(@Nullable String s) {
        return this.process;
    }

    @Override
    public P createProcess(@NotNull ShellStartupOptions startupOptions) throws ExecutionException {
        return this.process;
    }

    @Override
    protected ProcessHandler createProcessHandler(P p) {
        return new TerminalProcessHandler(process);
    }

    @Override
    protected String getTerminalConnectionName(P p) {
        return name;
    }

    @Override
    public TtyConnector createTtyConnector(P p) {
        // Builds a fresh connector on each call; every one wraps the same process and reports the
        // name given to the constructor.
        return new TerminalTtyConnector(process, Charset.forName("UTF-8"));
    }

    @Override
    public String runningTargetName() {
        return name;
    }

    private class TerminalTtyConnector extends ProcessTtyConnector {

        private P process;

        private TerminalTtyConnector(@NotNull P process, Charset charset) {
            super(process, charset);
            this.process = process;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public boolean isConnected() {
            return process.isAlive();
        }

    }

    private class TerminalProcessHandler extends ProcessHandler {

        private final P process;

        private TerminalProcessHandler(P process) {
            this.process = process;
        }

        @Override
        protected void destroyProcessImpl() {
            // Both destroy and detach kill the process before notifying listeners, so detaching
            // does not leave it running.
            process.destroy();
            notifyProcessDetached();
        }

        @Override
        protected void detachProcessImpl() {
            process.destroy();
            notifyProcessDetached();
        }

        @Override
        public boolean detachIsDefault() {
            return false;
        }

        @Override
        public boolean isSilentlyDestroyOnClose() {
            // Closing the tab destroys the process without asking the user first.
            return true;
        }

        @Override
        public boolean isProcessTerminated() {
            // Follows Process.isAlive directly, so this reports terminated as soon as the process
            // has exited.
            return !process.isAlive();
        }

        @Nullable
        @Override
        public OutputStream getProcessInput() {
            return process.getOutputStream();
        }
    }
}
