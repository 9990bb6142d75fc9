/*
 * Base IRunDebug that runs a profile state without a debugger. It executes the state with the
 * environment's executor and runner, then shows the result in a run content tab, reusing the
 * environment's content when one is set. Subclasses supply patchRunParams.
 */
package com.tordenix.intellij.runner.function.debug.compatibility.run;

import com.tordenix.intellij.runner.function.FunRunLocalProfileState;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.RunContentBuilder;
import com.intellij.execution.ui.RunContentDescriptor;

public abstract class AbstractFunRunDebug implements IRunDebug {
    /**
     * Package-private so subclasses in this package can read it; boxed, so it may be null.
     */
    Integer debugPort;

    public AbstractFunRunDebug(Integer debugPort) {
        this.debugPort = debugPort;
    }

    @Override
    public RunContentDescriptor run(ExecutionEnvironment executionEnvironment, FunRunLocalProfileState profileState) {

        // execute run profile state
        ExecutionResult executionResult = null;
        try {
            executionResult = profileState.execute(executionEnvironment.getExecutor(), executionEnvironment.getRunner());
        } catch (ExecutionException e) {
            // If execute throws, the trace is printed and executionResult stays null when it
            // reaches RunContentBuilder.
            e.printStackTrace();
        }
        // build content to descriptor
        RunContentBuilder contentBuilder = new RunContentBuilder(executionResult, executionEnvironment);
        return contentBuilder.showRunContent(executionEnvironment.getContentToReuse());
    }
}
