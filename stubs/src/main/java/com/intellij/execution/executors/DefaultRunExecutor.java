// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.execution.executors;

import com.intellij.execution.Executor;

public class DefaultRunExecutor extends Executor {
    public static final String EXECUTOR_ID = "Run";
    private static final DefaultRunExecutor INSTANCE = new DefaultRunExecutor();

    public static Executor getRunExecutorInstance() {
        return INSTANCE;
    }

    @Override
    public String getId() {
        return EXECUTOR_ID;
    }

    @Override
    public String getToolWindowId() {
        return "Run";
    }

    @Override
    public String getActionName() {
        return "Run";
    }

    @Override
    public String getStartActionText() {
        return "Run";
    }
}
