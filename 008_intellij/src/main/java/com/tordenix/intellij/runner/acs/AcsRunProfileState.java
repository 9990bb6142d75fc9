/*
 * Runs an ACS deployment for a run configuration as a cancellable background task and streams its
 * output through a process handler. The handler is returned at once, while the task runs the
 * deploy task, prints any exception message to the handler as an error, and then always marks the
 * handler as terminated.
 */
package com.tordenix.intellij.runner.acs;

import com.tordenix.intellij.model.acs.AcsDeployModel;
import com.tordenix.intellij.runner.AbstractRunProfileState;
import com.tordenix.intellij.runner.RunProcessHandler;
import com.tordenix.intellij.task.AcsDeployTask;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.progress.util.ProgressIndicatorBase;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

public class AcsRunProfileState extends AbstractRunProfileState {

    private AcsDeployModel model;
    private Project project;

    public AcsRunProfileState(ExecutionEnvironment environment, Project project, AcsRunConfiguration configuration) {
        super(environment, configuration);
        // Keeps a reference to the configuration's model, so it sees edits made before the run
        // starts.
        this.model = configuration.getDeployModel();
        this.project = project;
    }

    @NotNull
    @Override
    protected ProcessHandler startProcess() {
        RunProcessHandler processHandler = new RunProcessHandler();

        Task.Backgroundable task = new Task.Backgroundable(project, "Deploy to CS Kubernetes", true) {
            @Override
            public void run(@NotNull ProgressIndicator progressIndicator) {
                AcsDeployTask deployTask = new AcsDeployTask(model, processHandler);

                try {
                    deployTask.run();
                } catch (Exception e) {
                    // Exceptions are turned into error output, because the background thread has
                    // no caller to receive them.
                    processHandler.printError(e.getMessage());
                } finally {
                    // Runs in finally, so the console ends even after a failure, and it always
                    // reports exit code 0.
                    processHandler.notifyProcessTerminated(0);
                }
            }
        };

        // Returns without waiting, so the handler below may receive output after the IDE has
        // attached to it.
        ProgressManager.getInstance().runProcessWithProgressAsynchronously(task, new ProgressIndicatorBase());

        return processHandler;
    }
}
