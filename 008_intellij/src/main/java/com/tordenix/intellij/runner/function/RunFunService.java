/*
 * Starts a local run or debug of a function from the IDE. runFunLocal copies a handful of fields
 * from the caller's model into the deploy model of a new FunRunLocalConfiguration. It then picks
 * the debug or run executor from the debug flag and hands an ExecutionEnvironment to that
 * environment's runner. The deprecated runFunLocalOnlyJava instead uses a cancellable background
 * task: it first launches a RunLocalDebug on the model's debug port, then a FunRunLocalTask with a
 * hard-coded region id. Both paths use the project passed to the constructor.
 */
package com.tordenix.intellij.runner.function;

import com.tordenix.intellij.model.function.FunctionComputeModel;
import com.tordenix.intellij.runner.function.debug.java.deprecated.RunLocalDebug;
import com.tordenix.intellij.task.FunRunLocalTask;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.executors.DefaultDebugExecutor;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ExecutionEnvironmentBuilder;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.progress.impl.BackgroundableProcessIndicator;
import com.intellij.openapi.progress.util.AbstractProgressIndicatorExBase;
import com.intellij.openapi.project.Project;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class RunFunService {

    private Logger logger = LogManager.getLogger(this.getClass());

    private Project project;

    public RunFunService(Project project) {
        this.project = project;
    }

    public void runFunLocal(FunctionComputeModel m) {

        // The new configuration's own deploy model is filled in, not replaced: only the six fields
        // copied below come from m, and every other field keeps whatever the new configuration
        // set.
        FunRunLocalConfiguration configuration = new FunRunLocalConfiguration(project, null, "Debug Run FC");
        FunctionComputeModel model = configuration.getDeployModel();
        model.setDebug(m.isDebug());
        model.setServiceName(m.getServiceName());
        model.setFunctionName(m.getFunctionName());
        model.setProjectPath(m.getProjectPath());
        model.setDebugPort(m.getDebugPort());
        model.setRuntimeGroup(m.getRuntimeGroup());

        Executor executor;
        // The same configuration serves both modes; only the executor differs, so the debug flag
        // on m decides whether a debugger is attached.
        if (m.isDebug()) {
            executor = DefaultDebugExecutor.getDebugExecutorInstance();
        } else {
            executor = DefaultRunExecutor.getRunExecutorInstance();
        }
        ExecutionEnvironment env = ExecutionEnvironmentBuilder.create(executor, configuration)
                .build();
        // An ExecutionException is logged and not rethrown, so the caller gets no sign that the
        // launch failed.
        try {
            env.getRunner()
                    .execute(env);
        } catch (ExecutionException e) {
            logger.error(e);
        }
    }

    @Deprecated
    public void runFunLocalOnlyJava(FunctionComputeModel model) {

        // The third argument marks the task as cancellable, and run executes on a background
        // thread under a progress indicator instead of on the caller's thread.
        Task.Backgroundable task = new Task.Backgroundable(project, "FC Local Invoke", true) {

            @Override
            public void run(@NotNull ProgressIndicator progressIndicator) {
                String projectPath = "Local Debug FC";
                RunLocalDebug runLocalDebug = new RunLocalDebug(project, projectPath, "Debug Run FC", String.valueOf(model.getDebugPort()));
                // The debug side is started before the local task runs, so it is set up first, on
                // the model's port.
                runLocalDebug.runDebugDirect();

                String currentRegionId = "cn-beijing";
                FunRunLocalTask funRunLocalTask = new FunRunLocalTask(project, model, currentRegionId);
                try {
                    funRunLocalTask.run();
                } catch (Exception e) {
                    logger.error(e);
                }
            }
        };

        // The custom indicator logs, then calls checkCanceled before passing each running-state
        // change on; checkCanceled throws ProcessCanceledException once the indicator has been
        // cancelled.
        ProgressManager.getInstance().runProcessWithProgressAsynchronously(task, new BackgroundableProcessIndicator(task) {
            @Override
            protected void delegateRunningChange(@NotNull AbstractProgressIndicatorExBase.IndicatorAction action) {
                logger.debug("Local debug terminal by user");
                checkCanceled();
                super.delegateRunningChange(action);
            }
        });
    }

}
