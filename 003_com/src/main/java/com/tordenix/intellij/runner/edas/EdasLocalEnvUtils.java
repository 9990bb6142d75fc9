/*
 * Each download method first asks its manager whether the tool is already present and, only if it
 * is not, hands the manager's download to withProgress, which blocks the caller behind a modal,
 * cancellable progress dialog. The manager gets the dialog's indicator and the caller's logger,
 * and any exception the download throws reaches the caller unchanged. applyNewProxyDeployment uses
 * the same kind of blocking dialog, but without a cancel button, and passes back what the
 * deployment call returns.
 */
package com.tordenix.intellij.runner.edas;

import com.tordenix.intellij.model.edas.registry.cloud.EdasRegistryContext;
import com.tordenix.intellij.runner.edas.registry.mse.MseAgentDownloadManager;
import com.tordenix.intellij.service.edas.registry.EdasServiceConnectLogger;
import com.tordenix.intellij.service.edas.registry.cloud.ArmsAgentManager;
import com.tordenix.intellij.service.edas.registry.cloud.ConnectAgentManager;
import com.tordenix.intellij.service.edas.registry.cloud.EdasNioSocksJarManager;
import com.tordenix.intellij.service.edas.registry.cloud.EtransManager;
import com.tordenix.intellij.service.edas.registry.cloud.KubeCtlManager;
import com.tordenix.intellij.service.edas.registry.cloud.SocksPandoraManager;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;

/**
 * Prepares the local tools that connecting to the cloud needs (the etrans proxy, kubectl, the
 * agents and jars), each downloaded once under a progress dialog; and deploys the proxy pod.
 */
public final class EdasLocalEnvUtils {
    private EdasLocalEnvUtils() {
    }

    /**
     * A download step that may throw a checked exception, which a Runnable could not, so failures
     * pass straight through to the caller.
     */
    private interface Download {
        void run(ProgressIndicator indicator) throws Exception;
    }

    /**
     * runProcessWithProgressSynchronously runs the step on a background thread behind a modal
     * dialog with the given title, and cancel is allowed (true). Inside that thread,
     * getProgressIndicator returns the dialog's own indicator, so the step can report progress and
     * notice cancellation. The computable returns null because only the side effects matter, and
     * an exception it throws is rethrown here to the waiting caller.
     */
    private static void withProgress(Project project, String title, Download download) throws Exception {
        ProgressManager.getInstance().<Object, Exception>runProcessWithProgressSynchronously(() -> {
            download.run(ProgressManager.getInstance().getProgressIndicator());
            return null;
        }, title, true, project);
    }

    public static void downloadEtrans(EdasServiceConnectLogger logger, Project project) throws Exception {
        if (!EtransManager.isEtransDownloaded()) {
            withProgress(project, "Downloading etrans", indicator -> EtransManager.downloadEtrans(indicator, logger));
        }
    }

    public static void downloadKubectl(EdasServiceConnectLogger logger, Project project) throws Exception {
        if (!KubeCtlManager.isDownloaded()) {
            withProgress(project, "Downloading kubectl", indicator -> KubeCtlManager.download(indicator, logger));
        }
    }

    /**
     * Unlike the other methods here, this one takes the project before the logger, and its manager
     * takes the logger before the indicator.
     */
    public static void downloadSocksPandora(Project project, EdasServiceConnectLogger logger) throws Exception {
        if (!SocksPandoraManager.isSocksPandoraDownloaded()) {
            withProgress(project, "Downloading socks pandora", indicator -> SocksPandoraManager.downloadSocksPandora(logger, indicator));
        }
    }

    public static void downloadEdasNioSocksJar(EdasServiceConnectLogger logger, Project project) throws Exception {
        if (!EdasNioSocksJarManager.isDownloaded()) {
            withProgress(project, "Downloading socks jar", indicator -> EdasNioSocksJarManager.download(indicator, logger));
        }
    }

    public static void downloadConnectAgent(EdasServiceConnectLogger logger, Project project) throws Exception {
        if (!ConnectAgentManager.isAgentDownloaded()) {
            withProgress(project, "Downloading connect agent", indicator -> ConnectAgentManager.downloadAgent(indicator, logger));
        }
    }

    /**
     * Whether the ARMS agent counts as downloaded depends on the registry context, so the same
     * context goes to both the check and the download.
     */
    public static void downloadArmsAgent(EdasRegistryContext connectContext, EdasServiceConnectLogger logger, Project project) throws Exception {
        if (!ArmsAgentManager.isAgentDownloaded(connectContext)) {
            withProgress(project, "Downloading ARMS agent", indicator -> ArmsAgentManager.downloadAgent(connectContext, logger, indicator));
        }
    }

    /**
     * The check receives only agentHome, so a different agentAddress with an existing home does
     * not start a new download.
     */
    public static void downloadMseAgent(String agentAddress, String agentHome, EdasServiceConnectLogger logger, Project project) throws Exception {
        if (!MseAgentDownloadManager.isAgentDownloaded(agentHome)) {
            withProgress(project, "Downloading MSE agent", indicator -> MseAgentDownloadManager.downloadAgent(agentAddress, agentHome, logger, indicator));
        }
    }

    /** Deploys the proxy into the cluster and returns its pod's name, or null. */
    public static String applyNewProxyDeployment(EdasServiceConnectLogger logger, Project project, String kubeCtl, String configFile,
                                                 String deploymentName, String runId, String k8sNamespace, String regionId) throws Exception {
        // Works like withProgress, but with cancel disabled (false); it waits until the deployment
        // call returns and hands its String back, and an exception from the call propagates.
        return ProgressManager.getInstance().<String, Exception>runProcessWithProgressSynchronously(
                () -> EtransManager.deployNewDeployment(kubeCtl, configFile, deploymentName, runId, k8sNamespace, regionId, null, logger),
                "Deploying the proxy", false, project);
    }
}
