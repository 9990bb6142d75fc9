// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.execution;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.ui.ExecutionConsole;
import com.intellij.openapi.actionSystem.AnAction;

public class DefaultExecutionResult implements ExecutionResult {
    private final ExecutionConsole console;
    private final ProcessHandler processHandler;
    private AnAction[] actions;

    public DefaultExecutionResult(ExecutionConsole console, ProcessHandler processHandler, AnAction... actions) {
        this.console = console;
        this.processHandler = processHandler;
        this.actions = actions;
    }

    public DefaultExecutionResult(ProcessHandler processHandler) {
        this(null, processHandler);
    }

    @Override
    public ExecutionConsole getExecutionConsole() {
        return console;
    }

    @Override
    public AnAction[] getActions() {
        return actions;
    }

    public void setActions(AnAction... actions) {
        this.actions = actions;
    }

    @Override
    public ProcessHandler getProcessHandler() {
        return processHandler;
    }
}
