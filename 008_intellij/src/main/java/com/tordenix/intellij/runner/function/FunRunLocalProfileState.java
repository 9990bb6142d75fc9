/*
 * Turns a local Function Compute configuration into a running process. startProcess reads the
 * configuration's model and fills a parameter list through FunRunDebug using the model's debug
 * port. It then creates a RunProcessHandler and queues a cancellable background task that runs
 * FunRunLocalTask with the project, the model, a fixed region, the handler and the parameters. The
 * handler is returned at once, and the task's cancel and finish callbacks detach it.
 */
package com.tordenix.intellij.runner.function;

import com.tordenix.intellij.model.function.FunctionComputeModel;
import com.tordenix.intellij.runner.AbstractRunProfileState;
import com.tordenix.intellij.runner.RunProcessHandler;
import com.tordenix.intellij.runner.function.debug.compatibility.run.FunRunDebug;
import com.tordenix.intellij.task.FunRunLocalTask;
import com.google.common.collect.Lists;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class FunRunLocalProfileState extends AbstractRunProfileState {
    private static Logger logger = LogManager.getLogger(FunRunLocalProfileState.class);

    /**
     * Kept as the concrete type so that startProcess and FunRunLocalProgramRunner can reach the
     * model without casting.
     */
    private FunRunLocalConfiguration runConfiguration;

    public FunRunLocalProfileState(ExecutionEnvironment environment, FunRunLocalConfiguration configuration) {
        super(environment, configuration);
        runConfiguration = configuration;
    }

    public FunRunLocalConfiguration getRunConfiguration() {
        return runConfiguration;
    }

    /**
     * Each call builds a new FunRunDebug for the given port and keeps no state between calls.
     */
    private FunRunDebug getFunRunDebug(Integer debugPort) {
        return new FunRunDebug(debugPort);
    }

    @NotNull
    @Override
    protected ProcessHandler startProcess() throws ExecutionException {
        Project project = runConfiguration.getProject();

        final FunctionComputeModel model = runConfiguration.getDeployModel();
        // The parameters are filled in full here, before the task is queued, because the
        // background task only captures the list.
        List<String> params = Lists.newArrayList();
        FunRunDebug funRunDebug = getFunRunDebug(model.getDebugPort());
        funRunDebug.patchRunParams(FunRunLocalProfileState.this, params);

        // Returned to the caller before the task runs. FunRunLocalTask writes to it, and the task
        // callbacks detach it.
        final RunProcessHandler processHandler = new RunProcessHandler();
        Task.Backgroundable task = new Task.Backgroundable(project, "Debug Run FC", true) {
            @Override
            public void run(@NotNull ProgressIndicator progressIndicator) {
                try {
                    // The region is fixed and not read from the model.
                    String regionId = "cn-beijing";
                    FunRunLocalTask task = new FunRunLocalTask(project, model, regionId, processHandler, params);
                    task.run();
                } catch (Exception e) {
                    // Failures are only logged at debug level and are not rethrown. onFinished
                    // still runs afterwards and detaches the handler.
                    logger.debug(e);
                }
            }

            @Override
            public void onCancel() {
                super.onCancel();
                // Detaching when the user cancels ends the run as seen by the IDE, even if the
                // local task is still working.
                processHandler.detachProcess();
            }

            @Override
            public void onFinished() {
                super.onFinished();
                processHandler.detachProcess();
            }

            @Override
            public void processSentToBackground() {
                super.processSentToBackground();
            }
        };

        // queue() returns immediately, so startProcess does not wait for the local invocation to
        // finish.
        task.queue();
        return processHandler;
    }

}
