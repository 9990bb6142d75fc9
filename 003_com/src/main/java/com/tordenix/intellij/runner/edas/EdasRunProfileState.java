/*
 * Runs a deployment for a run configuration in the background and returns a process handler at
 * once, which receives all output. The constructor uses the configuration's kind to cast its
 * deploy model into one of three typed fields and copies the kind into DeployType. startProcess
 * later branches on DeployType. The background task reads the proxy settings, then fills in the
 * Maven artifact path for Maven deploys. It then builds a file-deploy or fast-deploy task and runs
 * it, with the task writing to the handler.
 */
package com.tordenix.intellij.runner.edas;

import com.tordenix.intellij.config.EndpointStore;
import com.tordenix.intellij.model.edas.DeployEdasModel;
import com.tordenix.intellij.model.edas.DeployFastModel;
import com.tordenix.intellij.model.edas.DeployK8sModel;
import com.tordenix.intellij.model.edas.config.EndpointModel;
import com.tordenix.intellij.runner.RunProcessHandler;
import com.tordenix.intellij.task.AbstractTask;
import com.tordenix.intellij.task.EdasFastDeployTask;
import com.tordenix.intellij.task.EdasFileDeployTask;
import com.tordenix.intellij.util.StringUtils;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.CommandLineState;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.progress.util.ProgressIndicatorBase;

import org.jetbrains.annotations.NotNull;

public class EdasRunProfileState extends CommandLineState {

    private EdasRunConfiguration edasRunConfiguration;

    /**
     * Only the field that matches the kind is assigned; the other two stay null.
     */
    private DeployEdasModel deployEdasModel;

    private DeployK8sModel deployK8sModel;

    private DeployFastModel deployFastModel;

    /**
     * Holds the same kind string that getKind returned, for one of the three known kinds.
     * startProcess picks its branch from it.
     */
    private String DeployType;

    /**
     * Builds a new command line state
     *
     * @param environment the execution environment to run in
     */
    protected EdasRunProfileState(ExecutionEnvironment environment, EdasRunConfiguration runConfiguration) {
        super(environment);
        this.edasRunConfiguration = runConfiguration;
        // The cast holds because the configuration's constructor built the model using the same
        // factory tests that getKind uses.
        if (runConfiguration.getKind().equals("ECS")) {
            this.deployEdasModel = (DeployEdasModel)runConfiguration.getDeployModel();
            DeployType = "ECS";
        } else if (runConfiguration.getKind().equals("FAST_DEPLOY")) {
            this.deployFastModel = (DeployFastModel)runConfiguration.getDeployModel();
            DeployType = "FAST_DEPLOY";
        } else if (runConfiguration.getKind().equals("K8S")) {
            this.deployK8sModel = (DeployK8sModel)runConfiguration.getDeployModel();
            DeployType = "K8S";
        }
    }

    @NotNull
    @Override
    protected ProcessHandler startProcess() throws ExecutionException {

        // Returned to the platform before the deploy begins. The background task prints errors to
        // it and, on a missing artifact, terminates it with exit code -1.
        RunProcessHandler runProcessHandler = new RunProcessHandler();

        // The task is passed true, so it runs off the UI thread as a cancellable task, with its
        // own standalone progress indicator.
        ProgressManager.getInstance().runProcessWithProgressAsynchronously(
            new Task.Backgroundable(edasRunConfiguration.getProject(), "Deploy to EDAS", true) {
                @Override
                public void run(@NotNull ProgressIndicator indicator) {
                    try {
                        // Proxy settings come from the application-level endpoint store. With no
                        // stored model, the deploy runs with useProxy false and a null host and
                        // port.
                        EndpointModel endpointModel = ServiceManager.getService(EndpointStore.class).getModel();
                        boolean useProxy = false;
                        String proxyHost = null;
                        Integer proxyPort = null;
                        if (null != endpointModel){
                            useProxy = endpointModel.isUseProxy();
                            proxyHost = endpointModel.getProxyHost();
                            proxyPort = endpointModel.getProxyPort();
                        }

                        AbstractTask task;
                        // ECS and K8s both use the file deploy task with the proxy settings. Fast
                        // deploy instead gets the project and no proxy values.
                        if (DeployType.equals("ECS")){
                            // This must run before the blank check. For a Maven deploy it
                            // overwrites the target path with the artifact resolved from the
                            // configuration. A blank result then prints an error and ends the run
                            // with -1 before any task is built.
                            setMavenTarget(deployEdasModel);
                            if ("maven".equals(deployEdasModel.getDeployType()) && StringUtils.isBlank(deployEdasModel.getTargetPath())) {
                                runProcessHandler.printError("获取构建物失败。请参见文档来添加Maven Goal：https://help.aliyun.com/document_detail/100310.htm");
                                runProcessHandler.notifyProcessTerminated(-1);
                                return;
                            }
                            task = new EdasFileDeployTask(deployEdasModel, runProcessHandler, useProxy, proxyHost, proxyPort);
                        }else if (DeployType.equals("FAST_DEPLOY")){
                            setMavenTarget(deployFastModel);
                            if ("maven".equals(deployFastModel.getDeployType()) && StringUtils.isBlank(deployFastModel.getTargetPath())) {
                                runProcessHandler.printError("获取构建物失败。请参见文档来添加Maven Goal：https://help.aliyun.com/document_detail/100310.htm");
                                runProcessHandler.notifyProcessTerminated(-1);
                                return;
                            }
                            task = new EdasFastDeployTask(deployFastModel, runProcessHandler, edasRunConfiguration.getProject());
                        }else {
                            // This branch is reached for the "K8S" kind, the only other value
                            // DeployType takes, so deployK8sModel is the field the constructor
                            // set.
                            setMavenTarget(deployK8sModel);
                            if ("maven".equals(deployK8sModel.getDeployType()) && StringUtils.isBlank(deployK8sModel.getTargetPath())) {
                                runProcessHandler.printError("获取构建物失败。请参见文档来添加Maven Goal：https://help.aliyun.com/document_detail/100310.htm");
                                runProcessHandler.notifyProcessTerminated(-1);
                                return;
                            }
                            task = new EdasFileDeployTask(deployK8sModel, runProcessHandler, useProxy, proxyHost, proxyPort);
                        }
                        // Runs synchronously on this background thread. An exception from building
                        // or running the task is caught below and its stack trace printed.
                        task.run();

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }, new ProgressIndicatorBase()
        );
        return runProcessHandler;
    }

    /**
     * Only the "maven" deploy type is touched. Any other type, or null, leaves the target path as
     * it was. The other two overloads repeat this body for the other model classes.
     */
    private void setMavenTarget(DeployFastModel deployModel) {
        if (!"maven".equals(deployModel.getDeployType())) {
            return;
        }
        String mavenTarget = EdasComponentUtils.getMavenTarget(edasRunConfiguration);
        deployModel.setTargetPath(mavenTarget);
    }

    private void setMavenTarget(DeployEdasModel deployModel) {
        if (!"maven".equals(deployModel.getDeployType())) {
            return;
        }
        String mavenTarget = EdasComponentUtils.getMavenTarget(edasRunConfiguration);
        deployModel.setTargetPath(mavenTarget);
    }

    private void setMavenTarget(DeployK8sModel deployModel) {
        if (!"maven".equals(deployModel.getDeployType())) {
            return;
        }
        String mavenTarget = EdasComponentUtils.getMavenTarget(edasRunConfiguration);
        deployModel.setTargetPath(mavenTarget);
    }

}
