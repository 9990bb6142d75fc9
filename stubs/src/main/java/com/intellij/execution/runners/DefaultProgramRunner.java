// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.execution.runners;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionManager;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.ui.RunContentDescriptor;

public abstract class DefaultProgramRunner implements ProgramRunner<RunnerSettings> {
    @Override
    public void execute(ExecutionEnvironment environment) throws ExecutionException {
        RunProfileState state = environment.getState();
        if (state != null) ExecutionManager.getInstance(environment.getProject()).startRunProfile(environment, state, s -> doExecute(s, environment));
    }

    protected RunContentDescriptor doExecute(RunProfileState state, ExecutionEnvironment environment) throws ExecutionException {
        return DefaultProgramRunnerKt.executeState(state, environment, this);
    }
}
