/*
 * Runs an SAE deploy in the background when the configuration is executed. startProcess returns a
 * RunProcessHandler at once. A background task then fills the Maven goals and target path into the
 * DeployServerlessModel and runs SaeFileDeployTask with that same handler. The model is the
 * configuration's own object, so values set here stay on the configuration after the run.
 */
package com.tordenix.intellij.runner.serverless;

import com.tordenix.intellij.model.edas.DeployServerlessModel;
import com.tordenix.intellij.runner.RunProcessHandler;
import com.tordenix.intellij.task.SaeFileDeployTask;
import com.tordenix.intellij.util.EdasMavenUtils;
import com.tordenix.intellij.util.MavenProjectUtils;
import com.intellij.execution.BeforeRunTask;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.RunManagerEx;
import com.intellij.execution.configurations.CommandLineState;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.progress.util.ProgressIndicatorBase;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.idea.maven.project.MavenProject;
import org.jetbrains.idea.maven.project.MavenProjectsManager;
import org.jetbrains.idea.maven.tasks.MavenBeforeRunTask;

public class EdasServerlessRunProfileState extends CommandLineState {

    private EdasServerlessRunConfiguration runConfiguration;

    private DeployServerlessModel serverlessModel;

    protected EdasServerlessRunProfileState(ExecutionEnvironment environment,
                                          EdasServerlessRunConfiguration configuration) {
        super(environment);
        this.runConfiguration = configuration;
        // Keeps the configuration's model object itself, so changes made by setMavenTarget land on
        // the configuration as well.
        this.serverlessModel = configuration.getDeployModel();
    }

    @NotNull
    @Override
    protected ProcessHandler startProcess() throws ExecutionException {
        RunProcessHandler processHandler = new RunProcessHandler();

        // The deploy runs off the calling thread as a cancellable progress task titled "Deploy to
        // SAE"; the handler is returned before the task completes.
        ProgressManager.getInstance().runProcessWithProgressAsynchronously(new Task.Backgroundable(this.runConfiguration.getProject(), "Deploy to SAE", true) {
            @Override
            public void run(@NotNull ProgressIndicator progressIndicator) {
                try {
                    // Runs first so that the model already carries the Maven goals and artifact
                    // path when the deploy task is built from it.
                    setMavenTarget();

                    SaeFileDeployTask task = new SaeFileDeployTask(serverlessModel, processHandler);
                    task.run();
                } catch (Exception e) {
                    // An exception from either step is printed to standard error and the
                    // background task ends.
                    e.printStackTrace();
                }
            }
        }, new ProgressIndicatorBase());

        return processHandler;
    }

    /**
     * Only acts when the deploy type is "maven". For each MavenBeforeRunTask attached to this
     * configuration, it copies the task's goal into the model and sets the target path. It prefers
     * the artifact path EdasMavenUtils derives from the task's project path and goal, and
     * otherwise uses the default target path of the project's Maven project. With several Maven
     * tasks, the last one overwrites the earlier values.
     */
    private void setMavenTarget() {
        if (!"maven".equals(serverlessModel.getDeployType())) {
            return;
        }

        MavenProjectsManager projectsManager = MavenProjectsManager.getInstance(runConfiguration.getProject());
        List<MavenProject> rootProject = projectsManager.getRootProjects();

        // With no root Maven projects, the model is left untouched.
        if (rootProject.size() > 0) {
            RunManagerEx runManagerEx = RunManagerEx.getInstanceEx(runConfiguration.getProject());

            List<BeforeRunTask> beforeRunTasks = new ArrayList<>(runManagerEx.getBeforeRunTasks(runConfiguration));
            for (final BeforeRunTask task : beforeRunTasks) {
                if (task instanceof MavenBeforeRunTask) {
                    MavenBeforeRunTask mavenTask = (MavenBeforeRunTask)task;
                    serverlessModel.setGoals(mavenTask.getGoal());

                    String targetPath = null;
                    try {
                        targetPath = EdasMavenUtils.getArtifact(mavenTask.getProjectPath(), mavenTask.getGoal());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Null here covers both a null result and an exception thrown by getArtifact.
                    if (targetPath != null) {
                        serverlessModel.setTargetPath(targetPath);
                    } else {
                        MavenProject mavenProject = MavenProjectUtils.getMavenProject(runConfiguration.getProject());
                        serverlessModel.setTargetPath(MavenProjectUtils.getTargetPath(mavenProject));
                    }
                }
            }
        }
    }
}
