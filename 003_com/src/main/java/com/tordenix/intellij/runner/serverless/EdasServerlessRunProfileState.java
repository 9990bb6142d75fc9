/*
 * Deploys a serverless application when its run configuration is launched. startProcess returns a
 * process handler at once and does the work in a cancellable background task. That task fills in
 * the build artifact location for Maven or Gradle deploy types on the shared deploy model. If no
 * Maven target is found, it ends with exit code -1; otherwise it runs the file deploy task, which
 * reports through the same handler.
 */
package com.tordenix.intellij.runner.serverless;

import com.tordenix.intellij.model.edas.DeployServerlessModel;
import com.tordenix.intellij.runner.RunProcessHandler;
import com.tordenix.intellij.runner.edas.EdasComponentUtils;
import com.tordenix.intellij.task.SaeFileDeployTask;
import com.tordenix.intellij.util.GradleProjectUtils;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.CommandLineState;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.progress.util.ProgressIndicatorBase;

import org.apache.commons.lang.StringUtils;
import org.jetbrains.annotations.NotNull;

public class EdasServerlessRunProfileState extends CommandLineState {
    private EdasServerlessRunConfiguration runConfiguration;
    /**
     * Deploy model taken from the configuration at construction. The setters below write resolved
     * artifact paths into it before the deploy task reads it.
     */
    private DeployServerlessModel serverlessModel;

    protected EdasServerlessRunProfileState(ExecutionEnvironment environment, EdasServerlessRunConfiguration runConfiguration) {
        super(environment);
        this.runConfiguration = runConfiguration;
        this.serverlessModel = runConfiguration.getDeployModel();
    }

    @NotNull
    @Override
    protected ProcessHandler startProcess() throws ExecutionException {
        // The handler goes back to the platform before the background work finishes, so output and
        // termination arrive on it later.
        final RunProcessHandler processHandler = new RunProcessHandler();
        ProgressManager.getInstance().runProcessWithProgressAsynchronously(new Task.Backgroundable(
                runConfiguration.getProject(), "Deploy to SAE", true) {

            @Override
            public void run(@NotNull ProgressIndicator progressIndicator) {
                try {
                    // Must run before the blank check below, because that check reads the target
                    // path this call sets.
                    setMavenTarget();
                    // For deploy type "maven", a blank target after resolution means no artifact
                    // was found. The error is printed and the handler is terminated with -1, so
                    // the run ends.
                    if ("maven".equals(serverlessModel.getDeployType())
                            && StringUtils.isBlank(serverlessModel.getTargetPath())) {
                        processHandler.printError("获取构建物失败。请参见文档来添加Maven Goal：https://help.aliyun.com/document_detail/100310.htm");
                        processHandler.notifyProcessTerminated(-1);
                        return;
                    }

                    // The handler is passed in so Gradle resolution can write messages to the run
                    // console.
                    setGradleTarget(processHandler);

                    SaeFileDeployTask task = new SaeFileDeployTask(serverlessModel, processHandler);
                    task.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new ProgressIndicatorBase());
        return processHandler;
    }

    /**
     * Does nothing unless the deploy type is exactly "maven" (case-sensitive). Otherwise it
     * overwrites the target path with the Maven target resolved from the configuration.
     */
    private void setMavenTarget() {
        if (!"maven".equals(serverlessModel.getDeployType())) {
            return;
        }
        serverlessModel.setTargetPath(EdasComponentUtils.getMavenTarget(runConfiguration));
    }

    /**
     * Only for "gradle": finds the project's build directory, asks the helper for the artifact
     * path, and stores it as artifactPath rather than targetPath.
     */
    private void setGradleTarget(RunProcessHandler processHandler) {
        if (!"gradle".equals(serverlessModel.getDeployType())) {
            return;
        }
        String buildDir = GradleProjectUtils.getBuildDir(runConfiguration.getProject());
        String artifactPath = GradleProjectUtils.setArtifactPath(buildDir, processHandler, runConfiguration);
        serverlessModel.setArtifactPath(artifactPath);
    }

}
