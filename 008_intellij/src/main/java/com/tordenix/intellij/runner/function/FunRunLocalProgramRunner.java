/*
 * Program runner for local Function Compute configurations, accepted under the Run and Debug
 * executors. Before anything runs, all open documents are saved. When the model's debug flag is
 * set, FunRunDebug.run produces the run content descriptor that resolves the returned promise.
 * Otherwise a background task runs FunRunLocalTask with only the project, the model and a fixed
 * region, with no process handler or debug parameters.
 */
package com.tordenix.intellij.runner.function;

import com.tordenix.intellij.model.function.FunctionComputeModel;
import com.tordenix.intellij.runner.function.debug.compatibility.run.FunRunDebug;
import com.tordenix.intellij.task.FunRunLocalTask;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.executors.DefaultDebugExecutor;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.runners.AsyncProgramRunner;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.concurrency.AsyncPromise;
import org.jetbrains.concurrency.Promise;

public class FunRunLocalProgramRunner extends AsyncProgramRunner<RunnerSettings> {
    private static Logger logger = LogManager.getLogger(FunRunLocalProgramRunner.class);

    @NotNull
    @Override
    protected Promise<RunContentDescriptor> execute(
            @NotNull final ExecutionEnvironment executionEnvironment,
            @NotNull final RunProfileState runProfileState) throws ExecutionException {
        // Saves edits to disk so that the local invocation runs on the current sources.
        FileDocumentManager.getInstance().saveAllDocuments();
        // A state of any other type falls through, and this promise is returned without a result.
        final AsyncPromise<RunContentDescriptor> buildingPromise = new AsyncPromise<>();
        if (runProfileState instanceof FunRunLocalProfileState){
            FunRunLocalProfileState state = (FunRunLocalProfileState) runProfileState;
            FunctionComputeModel model = state.getRunConfiguration().getDeployModel();

            if (model.isDebug()) {
                FunRunDebug funRunDebug = new FunRunDebug(model.getDebugPort());
                // In the debug path, the descriptor from FunRunDebug is the promise result, and
                // the debug session attaches to the port the model specifies.
                buildingPromise.setResult(funRunDebug.run(executionEnvironment, state));
            } else {

                // In this path, startProcess of the profile state is never called; the invocation
                // happens only in the task below.
                Project project = executionEnvironment.getProject();

                new Task.Backgroundable(project, "FC Local Invoke", true) {
                    @Override
                    public void run(@NotNull ProgressIndicator progressIndicator) {
                        try {
                            // The same fixed region as in FunRunLocalProfileState, not taken from
                            // the model.
                            String regionId = "cn-beijing";
                            FunRunLocalTask task = new FunRunLocalTask(project, model, regionId);
                            task.run();
                        } catch (Exception e) {
                            // As in the profile state, exceptions are only logged at debug level.
                            logger.debug(e);
                        }
                    }
                }.queue();
            }
        }
        return buildingPromise;
    }

    @NotNull
    @Override
    public String getRunnerId() {
        return "FunctionComputeProgramRunner";
    }

    @Override
    public boolean canRun(@NotNull String executorId, @NotNull RunProfile profile) {
        // Only FunRunLocalConfiguration profiles are accepted, and only for the default Run and
        // Debug executors. For example, a coverage or profiler executor id returns false.
        if (!(profile instanceof FunRunLocalConfiguration)) {
            return false;
        }

        if (DefaultRunExecutor.EXECUTOR_ID.equals(executorId)) {
            return true;
        }

        if (DefaultDebugExecutor.EXECUTOR_ID.equals(executorId)) {
            return true;
        }

        return false;
    }

}
