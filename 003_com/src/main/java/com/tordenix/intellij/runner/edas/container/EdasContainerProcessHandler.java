/*
 * Stands in for a process during a container run: stopping or detaching both set the exit flag on
 * the shared EdasContainerState and report termination with exit code 0. Detaching is the default
 * stop action, and no input stream is offered.
 */
package com.tordenix.intellij.runner.edas.container;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.project.Project;

import java.io.OutputStream;

public class EdasContainerProcessHandler extends ProcessHandler {
    private final Project project;
    private final EdasContainerState state;

    public EdasContainerProcessHandler(Project project, EdasContainerState state) {
        this.project = project;
        this.state = state;
    }

    @Override
    public void startNotify() {
        super.startNotify();
    }

    @Override
    protected void destroyProcessImpl() {
        state.notifyExit();
        notifyProcessTerminated(0);
    }

    @Override
    protected void detachProcessImpl() {
        state.notifyExit();
        notifyProcessTerminated(0);
    }

    @Override
    public boolean detachIsDefault() {
        return true;
    }

    @Override
    public OutputStream getProcessInput() {
        return null;
    }
}
