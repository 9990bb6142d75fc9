/*
 * Runs an EDAS deployment when the user starts a configuration. The constructor picks the ECS or
 * Kubernetes model according to the configuration's kind. startProcess returns a process handler
 * at once and starts a background task. That task first copies Maven goals and the built artifact
 * path from the configuration's Maven before-run tasks into the model, then runs
 * EdasFileDeployTask with that model and the handler. The two setMavenTarget overloads repeat the
 * same logic, one for each model class.
 */
package com.tordenix.intellij.runner.edas;

import com.tordenix.intellij.model.edas.DeployEdasModel;
import com.tordenix.intellij.model.edas.DeployK8sModel;
import com.tordenix.intellij.runner.RunProcessHandler;
import com.tordenix.intellij.task.EdasFileDeployTask;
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

public class EdasRunProfileState extends CommandLineState {

    private EdasRunConfiguration edasRunConfiguration;
    private DeployEdasModel deployEdasModel;
    private DeployK8sModel deployK8sModel;
    /**
     * Holds "ECS" or "K8S", mirroring getKind; only the model field matching it is set, and the
     * other stays null.
     */
    private String DeployType;

    protected EdasRunProfileState(ExecutionEnvironment environment, EdasRunConfiguration edasRunConfiguration) {
        super(environment);
        this.edasRunConfiguration = edasRunConfiguration;
        // The casts hold because EdasRunConfiguration builds its model from the same factory test
        // that getKind uses.
        if(edasRunConfiguration.getKind().equals("ECS")){
            this.deployEdasModel= (DeployEdasModel) edasRunConfiguration.getDeployModel();
            DeployType = "ECS";
        }else if(edasRunConfiguration.getKind().equals("K8S")){
            this.deployK8sModel = (DeployK8sModel) edasRunConfiguration.getDeployModel();
            DeployType = "K8S";
        }
    }


    @NotNull
    @Override
    protected ProcessHandler startProcess() throws ExecutionException {
        // Returned to the platform straight away and also passed to the deploy task that runs
        // later in the background.
        RunProcessHandler runProcessHandler = new RunProcessHandler();

        // Cancellable background task; the Maven target lookup runs inside it, just before the
        // deploy, not on the calling thread.
        Task task = new Task.Backgroundable(edasRunConfiguration.getProject(), "Deploy to EDAS", true) {
            @Override
            public void run(@NotNull final ProgressIndicator progressIndicator) {
                EdasFileDeployTask task;
                try {
                    // Any value other than "ECS" takes the Kubernetes branch, and the constructor
                    // guarantees deployK8sModel is set in that case.
                    if(DeployType.equals("ECS")) {
                        setMavenTarget(deployEdasModel);
                        task = new EdasFileDeployTask(deployEdasModel, runProcessHandler);
                    }else{
                        setMavenTarget(deployK8sModel);
                        task = new EdasFileDeployTask(deployK8sModel, runProcessHandler);
                    }
                    task.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Runs asynchronously with a fresh ProgressIndicatorBase, so startProcess does not wait
        // for the deployment to finish.
        ProgressManager.getInstance().runProcessWithProgressAsynchronously(task, new ProgressIndicatorBase());
        return runProcessHandler;
    }

    /**
     * Fills goals and target path only for the "maven" deploy type; a null or other type returns
     * at once, and an empty list of root Maven projects leaves the model unchanged.
     */
    private void setMavenTarget(DeployEdasModel deployEdasModel) {
        if (!"maven".equals(deployEdasModel.getDeployType())) {
            return;
        }

        // Get root projects
        final List<MavenProject> rootProjects = MavenProjectsManager.getInstance(edasRunConfiguration.getProject()).getRootProjects();
        if (rootProjects.size() > 0) {
            RunManagerEx runManagerEx = RunManagerEx.getInstanceEx(edasRunConfiguration.getProject());
            // Loops over a copy of the configuration's before-run tasks. Every MavenBeforeRunTask
            // overwrites goals and target path, so with two such tasks the second one's values are
            // what the deploy uses.
            List<BeforeRunTask> mavenRunTasks = new ArrayList(runManagerEx.getBeforeRunTasks(edasRunConfiguration));
            for (BeforeRunTask mavenRunTask : mavenRunTasks) {
                if (mavenRunTask instanceof MavenBeforeRunTask) {
                    MavenBeforeRunTask mavenBeforeRunTask = (MavenBeforeRunTask) mavenRunTask;
                    deployEdasModel.setGoals(mavenBeforeRunTask.getGoal());
                    String artifact = null;
                    try {
                        // Asks for the artifact built from the task's project path and goal; an
                        // exception is printed and leaves artifact null, which sends control to
                        // the fallback below.
                        artifact = EdasMavenUtils.getArtifact(mavenBeforeRunTask.getProjectPath(), mavenBeforeRunTask.getGoal());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A found artifact wins, and continue skips the project-wide default path.
                    if (artifact != null) {
                        deployEdasModel.setTargetPath(artifact);
                        continue;
                    }
                    // Fall back to the project's default target path
                    deployEdasModel.setTargetPath(MavenProjectUtils.getTargetPath(MavenProjectUtils.getMavenProject(edasRunConfiguration.getProject())));
                }
            }
        }
    }

    /**
     * Mirrors the ECS overload step for step for the Kubernetes model, so a change to one usually
     * belongs in both.
     */
    private void setMavenTarget(DeployK8sModel deployK8sModel) {
        if (!"maven".equals(deployK8sModel.getDeployType())) {
            return;
        }

        // Get root projects
        final List<MavenProject> rootProjects = MavenProjectsManager.getInstance(edasRunConfiguration.getProject()).getRootProjects();
        if (rootProjects.size() > 0) {
            RunManagerEx runManagerEx = RunManagerEx.getInstanceEx(edasRunConfiguration.getProject());
            List<BeforeRunTask> mavenRunTasks = new ArrayList(runManagerEx.getBeforeRunTasks(edasRunConfiguration));
            for (BeforeRunTask mavenRunTask : mavenRunTasks) {
                if (mavenRunTask instanceof MavenBeforeRunTask) {
                    MavenBeforeRunTask mavenBeforeRunTask = (MavenBeforeRunTask) mavenRunTask;
                    deployK8sModel.setGoals(mavenBeforeRunTask.getGoal());
                    String artifact = null;
                    try {
                        artifact = EdasMavenUtils.getArtifact(mavenBeforeRunTask.getProjectPath(), mavenBeforeRunTask.getGoal());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (artifact != null) {
                        deployK8sModel.setTargetPath(artifact);
                        continue;
                    }
                    // Fall back to the project's default target path
                    deployK8sModel.setTargetPath(MavenProjectUtils.getTargetPath(MavenProjectUtils.getMavenProject(edasRunConfiguration.getProject())));
                }
            }
        }
    }
}
