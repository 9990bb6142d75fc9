/*
 * Runs one or more processes for a single run configuration and gives each its own console.
 * `execute` calls `startProgresses` to get the handlers, attaches a new console to each, and
 * records the pairing in `consoleMap`. It then wraps all results in a `ListExecutionResult` with a
 * `ListRunProcessHandler`. The IDE therefore sees one result and one handler, while the extra
 * handlers get their own tabs. When there is more than one handler, it also adds the first
 * handler's display suffix to the name of the first Run tab.
 */
package com.tordenix.intellij.runner;

import com.intellij.execution.DefaultExecutionResult;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.CommandLineState;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.ui.content.ContentManager;
import com.intellij.ui.content.ContentManagerEvent;
import com.intellij.ui.content.ContentManagerListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * abstract class for running result
 */
public abstract class AbstractRunProfileState extends CommandLineState {

    private static Logger logger = LogManager.getLogger(AbstractRunProfileState.class);

    private final ExecutionEnvironment environment;

    private RunConfiguration configuration;

    /**
     * Each handler maps to the console attached to it in `execute`, so `getConsole` returns null
     * for a handler until `execute` has run.
     */
    private Map<RunProcessHandler, ConsoleView> consoleMap = new HashMap<>();

    /**
     * Get console by processHandler
     */
    public ConsoleView getConsole(RunProcessHandler runProcessHandler) {
        return consoleMap.get(runProcessHandler);
    }

    /**
     * constructor
     *
     * @param environment
     * @param configuration
     */
    public AbstractRunProfileState(ExecutionEnvironment environment, RunConfiguration configuration) {
        super(environment);
        this.environment = environment;
        this.configuration = configuration;
    }

    /**
     * override this method to start the real running progress in the implementation class
     *
     * @return RunProcessHandler objects to handle redirect message from running progress
     */
    public abstract List<RunProcessHandler> startProgresses();

    @NotNull
    @Override
    public ExecutionResult execute(@NotNull Executor executor, @NotNull ProgramRunner runner) throws ExecutionException {
        // Subclasses start their work here, before any console exists, so any output a handler
        // sends before `attachToProcess` is not shown in its console.
        List<RunProcessHandler> processHandlerList = startProgresses();
        //set run consoles
        List<ExecutionResult> results = processHandlerList.stream().map(handler -> {
            try {
                ConsoleView consoleView = createConsole(executor);
                // `createConsole` may return null, in which case the result is still built with a
                // null console and the handler is left out of `consoleMap`.
                if (consoleView != null) {
                    consoleView.attachToProcess(handler);
                    consoleMap.put(handler, consoleView);
                }
                return new DefaultExecutionResult(consoleView, handler, new AnAction[0]);
            } catch (ExecutionException e) {
                // The stream lambda cannot throw the checked `ExecutionException`, so it is
                // rethrown unchecked and ends the whole `execute` call.
                throw new RuntimeException(e);
            }
        }).collect(Collectors.toList());

        //handle console tab names.
        try {
            // Only the first handler's suffix is checked, and an empty handler list makes `get(0)`
            // throw, which the catch below reports without failing the run.
            String suffix = processHandlerList.get(0).getCustomDisplaySuffix();
            // With a single handler no renaming is done, so one tab keeps the plain configuration
            // name.
            if (suffix != null && processHandlerList.size() > 1) {
                ToolWindowManager windowManager = ToolWindowManager.getInstance(environment.getProject());
                ToolWindow runWindow = windowManager.getToolWindow("Run");
                if (runWindow != null) {
                    ContentManager contentManager = runWindow.getContentManager();
                    if (environment.getRunnerAndConfigurationSettings() != null) {
                        String name = environment.getRunnerAndConfigurationSettings().getName();
                        // The Run tab does not exist yet at this point, so a listener waits for
                        // content to be added rather than renaming directly.
                        contentManager.addContentManagerListener(new ContentManagerListener() {

                            @Override
                            public void contentRemoved(@NotNull ContentManagerEvent event) {

                            }

                            @Override
                            public void contentRemoveQuery(@NotNull ContentManagerEvent event) {

                            }

                            @Override
                            public void selectionChanged(@NotNull ContentManagerEvent event) {

                            }

                            @Override
                            public void contentAdded(@NotNull ContentManagerEvent event) {
                                // The tab is matched by exact display name. For a configuration
                                // named "deploy" with suffix "a", the tab becomes "deploy (a)",
                                // and the listener removes itself so later tabs with that name
                                // stay unchanged.
                                if (event.getContent().getDisplayName().equals(name)) {
                                    event.getContent().setDisplayName(name + " (" + suffix + ")");
                                    contentManager.removeContentManagerListener(this);
                                }
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The first result stands for the whole run, and `ListExecutionResult` opens separate tabs
        // for the others.
        return new ListExecutionResult(results, new ListRunProcessHandler(processHandlerList), environment);

    }
}
