/*
 * Starts a local Function Compute debug run. startProcess builds the debug launch parameters from
 * the model's debug port, then queues a background task that runs FunRunLocalTask with them. The
 * process handler is returned at once, before the task has run. The handler is detached when the
 * task finishes or is cancelled.
 */
package com.tordenix.intellij.runner.function;

import com.tordenix.intellij.model.function.FunctionComputeModel;
import com.tordenix.intellij.runner.AbstractRunProfileState;
import com.tordenix.intellij.runner.RunProcessHandler;
import com.tordenix.intellij.runner.function.debug.compatibility.run.FunRunDebug;
import com.tordenix.intellij.task.FunRunLocalTask;
import com.google.common.collect.Lists;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;

import java.util.Collections;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * 函数计算本地运行状态
 */
public class FunRunLocalProfileState extends AbstractRunProfileState {

    private static Logger logger = LogManager.getLogger(FunRunLocalProfileState.class);

    private FunRunLocalConfiguration runConfiguration;

    public FunRunLocalProfileState(ExecutionEnvironment environment,
                                   FunRunLocalConfiguration configuration) {
        super(environment, configuration);
        this.runConfiguration = configuration;
    }

    public FunRunLocalConfiguration getRunConfiguration() {
        return this.runConfiguration;
    }

    /**
     * Creates a new FunRunDebug on each start, bound to the debug port set in the model.
     */
    private FunRunDebug getFunRunDebug(Integer debugPort) {
        return new FunRunDebug(debugPort);
    }

    @Override
    public List<RunProcessHandler> startProgresses() {
        // The cast holds because startProcess always returns a RunProcessHandler.
        return Collections.singletonList((RunProcessHandler) startProcess());
    }

    @NotNull
    @Override
    protected ProcessHandler startProcess() {
        FunRunLocalProfileState profileState = this;
        Project project = this.runConfiguration.getProject();
        FunctionComputeModel model = this.runConfiguration.getDeployModel();
        List<String> params = Lists.newArrayList();

        FunRunDebug funRunDebug = getFunRunDebug(model.getDebugPort());
        // Parameters are filled here, on the calling thread, before the background task captures
        // the list.
        funRunDebug.patchRunParams(profileState, params);

        RunProcessHandler processHandler = new RunProcessHandler();

        Task.Backgroundable task =
            new Task.Backgroundable(project, "Debug Run FC", true) {

                @Override
                public void run(@NotNull ProgressIndicator progressIndicator) {
                    try {
                        // The region is a fixed value rather than one taken from the model.
                        final String regionId = "cn-beijing";
                        FunRunLocalTask task = new FunRunLocalTask(project, model, regionId, processHandler, params);
                        task.run();

                    } catch (Exception e) {
                        // Failures are logged only at debug level, so the user sees no error; the
                        // handler is still detached in onFinished.
                        logger.debug(e);
                    }

                }

                @Override
                public void onCancel() {
                    super.onCancel();
                    // Detaching on both cancel and finish ends the handler either way, so the run
                    // does not stay active.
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

        task.queue();
        return processHandler;
    }
}
