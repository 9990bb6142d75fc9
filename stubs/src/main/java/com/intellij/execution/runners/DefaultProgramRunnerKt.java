// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.execution.runners;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.ui.RunContentDescriptor;

public final class DefaultProgramRunnerKt {
    private DefaultProgramRunnerKt() {
    }

    /** Executes the state and gives the descriptor of its console (a Kotlin function: it declares no exception, an ExecutionException passes through unchecked). */
    public static RunContentDescriptor executeState(RunProfileState state, ExecutionEnvironment environment, ProgramRunner<?> runner) {
        ExecutionResult result;
        try {
            result = state.execute(environment.getExecutor(), runner);
        } catch (ExecutionException e) {
            throw DefaultProgramRunnerKt.<RuntimeException>rethrow(e);
        }
        if (result == null) return null;
        return new RunContentBuilder(result, environment).showRunContent(environment.getContentToReuse());
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T rethrow(Throwable e) throws T {
        throw (T) e;
    }
}
