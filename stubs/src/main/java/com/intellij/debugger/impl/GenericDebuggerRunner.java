// Stand-in for the IDE's Java debugger (com.intellij.debugger): only the members this project calls.
package com.intellij.debugger.impl;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.RemoteConnection;
import com.intellij.execution.configurations.RemoteState;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.execution.runners.DefaultProgramRunner;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.ui.RunContentDescriptor;

/**
 * Runs a state under the debugger. The host has no Java debugger: for a remote state the
 * connection is prepared and the state runs, and its console says where a debugger would attach.
 */
public abstract class GenericDebuggerRunner extends DefaultProgramRunner {
    @Override
    protected RunContentDescriptor doExecute(RunProfileState state, ExecutionEnvironment environment) throws ExecutionException {
        RemoteConnection connection = state instanceof RemoteState ? ((RemoteState) state).getRemoteConnection() : null;
        RunContentDescriptor descriptor = super.doExecute(state, environment);
        if (connection != null && descriptor != null && descriptor.getProcessHandler() != null) {
            descriptor.getProcessHandler().notifyTextAvailable("Debugger address: " + connection.getHostName() + ":"
                    + connection.getApplicationAddress() + "\n", ProcessOutputTypes.SYSTEM);
        }
        return descriptor;
    }
}
