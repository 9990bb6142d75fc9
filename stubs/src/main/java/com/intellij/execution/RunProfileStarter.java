// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.execution;

import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.ui.RunContentDescriptor;

public abstract class RunProfileStarter {
    public abstract RunContentDescriptor execute(RunProfileState state, ExecutionEnvironment environment) throws ExecutionException;
}
