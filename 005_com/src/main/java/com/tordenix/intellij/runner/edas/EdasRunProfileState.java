/*
 * Runs an EDAS deployment for one EdasRunConfiguration. The constructor picks the ECS or K8s
 * deploy model according to the configuration's kind. startProcess then starts a cancellable
 * background task, which reads proxy settings from the EndpointStore, fills in Maven goals and the
 * artifact path when the model deploys through Maven, and hands the model to EdasFileDeployTask.
 * The process handler is returned immediately and receives the output of the work running behind
 * it.
 */
package com.tordenix.intellij.runner.edas;

import com.tordenix.intellij.config.EndpointStore;
import com.tordenix.intellij.model.edas.DeployEdasModel;
import com.tordenix.intellij.model.edas.DeployK8sModel;
import com.tordenix.intellij.model.edas.config.EndpointModel;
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
import com.intellij.openapi.components.ServiceManager;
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

    /**
     * Supplies the project, the deploy model and the before-run task list used by every step
     * below.
     */
    private EdasRunConfiguration edasRunConfiguration;

    /**
     * Set only when the kind is "ECS", and stays null otherwise.
     */
    private DeployEdasModel deployEdasModel;

    /**
     * Set only when the kind is "K8S", and stays null otherwise.
     */
    private DeployK8sModel deployK8sModel;

    /**
     * Holds "ECS" or "K8S", copied from the configuration kind, and startProcess branches on this
     * value.
     */
    private String DeployType;

    protected EdasRunProfileState(ExecutionEnvironment executionEnvironment, EdasRunConfiguration edasRunConfiguration) {
        super(executionEnvironment);
        this.edasRunConfiguration = edasRunConfiguration;

        // The kind is compared as an exact, case-sensitive string, and each cast assumes
        // getDeployModel returns the model class that matches that kind.
        if (edasRunConfiguration.getKind().equals("ECS")) {
            deployEdasModel = (DeployEdasModel) edasRunConfiguration.getDeployModel();
            DeployType = "ECS";
        }
        else if (edasRunConfiguration.getKind().equals("K8S")) {
            deployK8sModel = (DeployK8sModel) edasRunConfiguration.getDeployModel();
            DeployType = "K8S";
        }
    }

    @NotNull
    @Override
    protected ProcessHandler startProcess() throws ExecutionException {
        // Created before the deployment starts so the run console can attach to it while the
        // background task writes to it.
        final RunProcessHandler processHandler = new RunProcessHandler();
        // The third argument makes the task cancellable, and run executes off the UI thread.
        Task.Backgroundable backgroundable = new Task.Backgroundable(edasRunConfiguration.getProject(),
                "Deploy to EDAS", true) {
            @Override
            public void run(@NotNull ProgressIndicator progressIndicator) {
                try {
                    EndpointStore store = ServiceManager.getService(EndpointStore.class);
                    EndpointModel model = store.getModel();
                    // If the store holds no saved model, no proxy is used and host and port stay
                    // null.
                    boolean useProxy = false;
                    String proxyHost = null;
                    Integer proxyPort = null;
                    if (model != null) {
                        useProxy = model.isUseProxy();
                        proxyHost = model.getProxyHost();
                        proxyPort = model.getProxyPort();
                    }
                    EdasFileDeployTask task;
                    if (DeployType.equals("ECS")) {
                        // Goals and target path must be filled in before the task is built,
                        // because the task receives the model as it stands at that moment.
                        setMavenTarget(deployEdasModel);
                        task = new EdasFileDeployTask(deployEdasModel, processHandler, useProxy, proxyHost, proxyPort);
                    }
                    else {
                        setMavenTarget(deployK8sModel);
                        task = new EdasFileDeployTask(deployK8sModel, processHandler, useProxy, proxyHost, proxyPort);
                    }
                    task.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // Schedules the task and returns without waiting for it, so the handler reaches the caller
        // before any deployment step runs.
        ProgressManager.getInstance().runProcessWithProgressAsynchronously(backgroundable, new ProgressIndicatorBase());
        return processHandler;
    }

    /**
     * Changes the model only when its deploy type is exactly "maven" and the project has at least
     * one root Maven project, and in every other case the model is left as it was.
     */
    private void setMavenTarget(DeployEdasModel deployEdasModel) {
        if (!"maven".equals(deployEdasModel.getDeployType())) {
            return;
        }
        List<MavenProject> mavenProjects = MavenProjectsManager.getInstance(edasRunConfiguration.getProject())
                .getRootProjects();
        if (mavenProjects.size() > 0) {
            // Contain maven project
            RunManagerEx runManagerEx = RunManagerEx.getInstanceEx(edasRunConfiguration.getProject());
            // Copies the before-run task list into a new list before looping over it.
            List<BeforeRunTask> beforeRunTasks = new ArrayList<BeforeRunTask>(
                    runManagerEx.getBeforeRunTasks(edasRunConfiguration));
            // Each Maven before-run task overwrites goals and target path, so when there are
            // several the last one in the list wins; for example, tasks "clean" then "package"
            // leave the goals from "package".
            for (BeforeRunTask beforeRunTask : beforeRunTasks) {
                if (beforeRunTask instanceof MavenBeforeRunTask) {
                    MavenBeforeRunTask mavenBeforeRunTask = (MavenBeforeRunTask) beforeRunTask;
                    deployEdasModel.setGoals(mavenBeforeRunTask.getGoal());
                    String artifact = null;
                    try {
                        // Resolves the built artifact from the task's project path and goal, and
                        // an exception is printed and treated the same as finding no artifact.
                        artifact = EdasMavenUtils.getArtifact(mavenBeforeRunTask.getProjectPath(),
                                mavenBeforeRunTask.getGoal());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (artifact != null) {
                        deployEdasModel.setTargetPath(artifact);
                    }
                    else {
                        // When no artifact was resolved, the target path is derived from the
                        // project's Maven model instead.
                        MavenProject mavenProject = MavenProjectUtils.getMavenProject(edasRunConfiguration.getProject());
                        deployEdasModel.setTargetPath(MavenProjectUtils.getTargetPath(mavenProject));
                    }
                }
            }
        }
    }

    /**
     * Repeats the ECS overload step for step on the K8s model, so any change to one overload has
     * to be made in the other as well.
     */
    private void setMavenTarget(DeployK8sModel deployK8sModel) {
        if (!"maven".equals(deployK8sModel.getDeployType())) {
            return;
        }
        List<MavenProject> mavenProjects = MavenProjectsManager.getInstance(edasRunConfiguration.getProject())
                .getRootProjects();
        if (mavenProjects.size() > 0) {
            // Contain maven project
            RunManagerEx runManagerEx = RunManagerEx.getInstanceEx(edasRunConfiguration.getProject());
            List<BeforeRunTask> beforeRunTasks = new ArrayList<BeforeRunTask>(
                    runManagerEx.getBeforeRunTasks(edasRunConfiguration));
            for (BeforeRunTask beforeRunTask : beforeRunTasks) {
                if (beforeRunTask instanceof MavenBeforeRunTask) {
                    MavenBeforeRunTask mavenBeforeRunTask = (MavenBeforeRunTask) beforeRunTask;
                    deployK8sModel.setGoals(mavenBeforeRunTask.getGoal());
                    String artifact = null;
                    try {
                        artifact = EdasMavenUtils.getArtifact(mavenBeforeRunTask.getProjectPath(),
                                mavenBeforeRunTask.getGoal());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (artifact != null) {
                        deployK8sModel.setTargetPath(artifact);
                    }
                    else {
                        MavenProject mavenProject = MavenProjectUtils.getMavenProject(edasRunConfiguration.getProject());
                        deployK8sModel.setTargetPath(MavenProjectUtils.getTargetPath(mavenProject));
                    }
                }
            }
        }
    }
}
