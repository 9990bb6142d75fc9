// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.execution;

import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.execution.ui.RunContentManager;
import com.intellij.openapi.project.Project;
import com.intellij.util.ThrowableConvertor;

public abstract class ExecutionManager {
    /** The Kotlin companion through which newer callers get the instance. */
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        public ExecutionManager getInstance(Project project) {
            return ExecutionManager.getInstance(project);
        }
    }

    public static ExecutionManager getInstance(Project project) {
        return project.getService(ExecutionManager.class);
    }

    public abstract RunContentManager getContentManager();

    /** Starts the state: the starter executes it, and the descriptor it gives is shown and its process started. */
    public abstract void startRunProfile(RunProfileStarter starter, com.intellij.execution.configurations.RunProfileState state,
                                         com.intellij.execution.runners.ExecutionEnvironment environment);

    /** Starts the state: the executor runs it, as a starter does. */
    public void startRunProfile(ExecutionEnvironment environment, RunProfileState state,
                                ThrowableConvertor<RunProfileState, RunContentDescriptor, ExecutionException> executor) {
        startRunProfile(new RunProfileStarter() {
            @Override
            public RunContentDescriptor execute(RunProfileState s, ExecutionEnvironment env) throws ExecutionException {
                return executor.convert(s);
            }
        }, state, environment);
    }
}
