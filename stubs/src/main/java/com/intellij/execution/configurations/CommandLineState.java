// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.execution.configurations;

import com.intellij.execution.DefaultExecutionResult;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.Executor;
import com.intellij.execution.filters.TextConsoleBuilder;
import com.intellij.execution.filters.TextConsoleBuilderFactory;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.execution.ui.ConsoleView;

/** Starts the process, and shows its output in a console attached to it. */
public abstract class CommandLineState implements RunProfileState {
    private final ExecutionEnvironment environment;
    private TextConsoleBuilder consoleBuilder;

    protected CommandLineState(ExecutionEnvironment environment) {
        this.environment = environment;
        if (environment != null) consoleBuilder = TextConsoleBuilderFactory.getInstance().createBuilder(environment.getProject());
    }

    public ExecutionEnvironment getEnvironment() {
        return environment;
    }

    protected abstract ProcessHandler startProcess() throws ExecutionException;

    protected ConsoleView createConsole(Executor executor) throws ExecutionException {
        return consoleBuilder == null ? null : consoleBuilder.getConsole();
    }

    public TextConsoleBuilder getConsoleBuilder() {
        return consoleBuilder;
    }

    public void setConsoleBuilder(TextConsoleBuilder consoleBuilder) {
        this.consoleBuilder = consoleBuilder;
    }

    @Override
    public ExecutionResult execute(Executor executor, ProgramRunner<?> runner) throws ExecutionException {
        ProcessHandler processHandler = startProcess();
        ConsoleView console = createConsole(executor);
        if (console != null) console.attachToProcess(processHandler);
        // Returns no actions, whereas the platform's state adds the ones from its createActions
        // hook.
        return new DefaultExecutionResult(console, processHandler);
    }
}
