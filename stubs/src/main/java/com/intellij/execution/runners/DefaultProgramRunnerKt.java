// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.execution.runners;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.ui.RunContentDescriptor;

public final class DefaultProgramRunnerKt {
    private DefaultProgramRunnerKt() {
    }

    /** Executes the state and shows its console in the executor's tool window. */
    public static RunContentDescriptor executeState(RunProfileState state, ExecutionEnvironment environment, ProgramRunner<?> runner) throws ExecutionException {
        ExecutionResult result = state.execute(environment.getExecutor(), runner);
        if (result == null) return null;
        return new RunContentBuilder(result, environment).showRunContent(environment.getContentToReuse());
    }
}
