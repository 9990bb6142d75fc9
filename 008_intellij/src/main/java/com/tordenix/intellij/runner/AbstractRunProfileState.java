/*
 * Base CommandLineState: subclasses supply startProcess, and execute connects a console to the
 * started process and keeps that console for getConsole. The process starts before the console is
 * created. If createConsole returns null, nothing is attached and the result carries a null
 * console. getConsole returns null until execute has run.
 */
package com.tordenix.intellij.runner;

import com.intellij.execution.DefaultExecutionResult;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.CommandLineState;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.execution.ui.ConsoleView;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractRunProfileState extends CommandLineState {
    private ConsoleView console;
    private RunConfiguration configuration;

    public ConsoleView getConsole() {
        return console;
    }

    public AbstractRunProfileState(ExecutionEnvironment environment, RunConfiguration configuration) {
        super(environment);

        this.configuration = configuration;
    }

    @NotNull
    @Override
    public ExecutionResult execute(@NotNull Executor executor, @NotNull ProgramRunner runner) throws ExecutionException {
        ProcessHandler processHandler = startProcess();
        console = createConsole(executor);
        if (console != null) {
            console.attachToProcess(processHandler);
        }

        return new DefaultExecutionResult(console, processHandler, createActions(console, processHandler, executor));
    }
}
