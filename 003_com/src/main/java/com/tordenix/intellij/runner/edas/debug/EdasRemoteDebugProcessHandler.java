/*
 * Stands for a process the platform can stop: both destroy and detach call the state's notifyExit
 * before reporting, and there is no input stream.
 */
package com.tordenix.intellij.runner.edas.debug;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.project.Project;

import java.io.OutputStream;

/** The remote debug session's process: stopping it closes the port forward. */
public class EdasRemoteDebugProcessHandler extends ProcessHandler {
    private final EdasRemoteDebugState state;

    public EdasRemoteDebugProcessHandler(Project project, EdasRemoteDebugState state) {
        this.state = state;
    }

    @Override
    protected void destroyProcessImpl() {
        state.notifyExit();
        // Reports exit code 0 whatever ended the session.
        notifyProcessTerminated(0);
    }

    @Override
    protected void detachProcessImpl() {
        state.notifyExit();
        notifyProcessDetached();
    }

    @Override
    public boolean detachIsDefault() {
        // false makes the stop action destroy the session rather than detach it.
        return false;
    }

    @Override
    public OutputStream getProcessInput() {
        return null;
    }
}
