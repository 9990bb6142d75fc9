package com.tordenix.intellij.runner.function.debug.compatibility.run;

import com.tordenix.intellij.runner.function.FunRunLocalProfileState;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.ui.RunContentDescriptor;

import java.util.List;

/**
 * Lets a run or debug mode adjust the command line and then start the profile state.
 */
public interface IRunDebug {
    /**
     * patch command line params
     *
     * @param cmdLine      command line params
     */
    void patchRunParams(FunRunLocalProfileState profileState, List<String> cmdLine);

    /**
     * run or debug this run profile state and return its RunContentDescriptor
     */
    RunContentDescriptor run(ExecutionEnvironment executionEnvironment, FunRunLocalProfileState profileState);


}
