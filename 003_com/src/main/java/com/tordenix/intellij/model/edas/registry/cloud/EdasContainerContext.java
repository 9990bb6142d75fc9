/*
 * Carries one container connection session: the run configuration, Docker client, process handler,
 * connect settings, registry context, logger, proxy image and local ports. The Builder fills the
 * values known before connecting, while setters record what is learned later, such as the k8s
 * flag, namespace and kubeconfig, proxy deployment and pod names, container ids, the local SSH
 * port and two child processes. Every field is volatile, so a write on one thread is seen by later
 * reads on others, yet no group of fields changes atomically. Accessors only read or write a
 * single field and check nothing.
 */
package com.tordenix.intellij.model.edas.registry.cloud;

import com.tordenix.intellij.model.edas.config.EdasPreferenceModel;
import com.tordenix.intellij.runner.edas.container.EdasContainerRunConfiguration;
import com.tordenix.intellij.service.edas.registry.EdasServiceConnectLogger;
import com.intellij.execution.process.ProcessHandler;
import com.spotify.docker.client.DockerClient;

/**
 * Holds the state of an EDAS container connection.
 */
public class EdasContainerContext {

    /**
     * The four ports stay 0 until set; nothing here checks their range or that they differ from
     * one another.
     */
    private volatile int localHsfPort;

    private volatile int localDubboPort;

    private volatile int localSpringCloudPort;

    private volatile int debugPort;

    /**
     * Reference fields start null and are replaced wholesale by their setters; the setter stores
     * the given reference, not a copy.
     */
    private volatile EdasContainerRunConfiguration containerConfiguration;

    private volatile DockerClient dockerClient;

    private volatile ProcessHandler processHandler;

    private volatile EdasPreferenceModel.EdasServiceConnectModel connectModel;

    private volatile EdasRegistryContext registryContext;

    private volatile String proxyImage;

    private volatile EdasServiceConnectLogger logger;

    /**
     * Defaults to false; the Builder has no step for it or for any field declared below it, so
     * those are set only through setters.
     */
    private volatile boolean k8sMode;

    private volatile String kubeConfig;



    private volatile String k8sNamespace;

    private volatile String proxyDeploymentName;

    private volatile String proxyPodName;

    private volatile int localSshPort;

    /**
     * Only the reference is kept; this class never starts, waits on or destroys either process.
     */
    private volatile Process portForwardProcess;

    private volatile Process reverseMapProcess;

    /**
     * A volatile flag, so setExit(true) on one thread is seen by the next isExit() on any other;
     * it can also be set back to false.
     */
    private volatile boolean exit;

    private volatile String proxyContainerId;
    private volatile String userContaienrId;

    /**
     * Creates its context eagerly and writes each step straight into it; build() returns that same
     * object, so calling it twice gives one shared instance and steps after build() still change
     * it.
     */
    public static class Builder {
        private final EdasContainerContext context = new EdasContainerContext();

        public Builder containerConfiguration(EdasContainerRunConfiguration containerConfiguration) {
            context.setContainerConfiguration(containerConfiguration);
            return this;
        }

        public Builder dockerClient(DockerClient dockerClient) {
            context.setDockerClient(dockerClient);
            return this;
        }

        public Builder processHandler(ProcessHandler processHandler) {
            context.setProcessHandler(processHandler);
            return this;
        }

        public Builder connectModel(EdasPreferenceModel.EdasServiceConnectModel connectModel) {
            context.setConnectModel(connectModel);
            return this;
        }

        public Builder registryContext(EdasRegistryContext registryContext) {
            context.setRegistryContext(registryContext);
            return this;
        }

        public Builder proxyImage(String proxyImage) {
            context.setProxyImage(proxyImage);
            return this;
        }



        public Builder localHsfPort(int localHsfPort) {
            context.setLocalHsfPort(localHsfPort);
            return this;
        }

        public Builder localDubboPort(int localDubboPort) {
            context.setLocalDubboPort(localDubboPort);
            return this;
        }

        public Builder localSpringCloudPort(int localSpringCloudPort) {
            context.setLocalSpringCloudPort(localSpringCloudPort);
            return this;
        }

        public Builder debugPort(int debugPort) {
            context.setDebugPort(debugPort);
            return this;
        }


        public Builder logger(EdasServiceConnectLogger logger) {
            context.setLogger(logger);
            return this;
        }

        /**
         * No copy and no checks: any field the chain skipped keeps its default of null, 0 or
         * false.
         */
        public EdasContainerContext build() {
            return context;
        }
    }

    /**
     * Each call starts a separate Builder and context; for example
     * builder().debugPort(5005).build() yields debugPort 5005 and the other three ports 0.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Leaves every field at its default, so a context can also be filled by setters alone.
     */
    public EdasContainerContext() {
    }

    public boolean isExit() {
        return exit;
    }

    public void setExit(boolean exit) {
        this.exit = exit;
    }

    public boolean isK8sMode() {
        return k8sMode;
    }

    public String getK8sNamespace() {
        return k8sNamespace;
    }

    public void setK8sNamespace(String k8sNamespace) {
        this.k8sNamespace = k8sNamespace;
    }

    public String getKubeConfig() {
        return kubeConfig;
    }

    public void setKubeConfig(String kubeConfig) {
        this.kubeConfig = kubeConfig;
    }

    /**
     * Plain volatile write; flipping the mode later does not clear kubeConfig or the namespace.
     */
    public void setK8sMode(boolean k8sMode) {
        this.k8sMode = k8sMode;
    }

    /**
     * Null until recorded, as are the user container id and the other string fields.
     */
    public String getProxyContainerId() {
        return proxyContainerId;
    }

    public void setProxyContainerId(String proxyContainerId) {
        this.proxyContainerId = proxyContainerId;
    }

    public String getUserContaienrId() {
        return userContaienrId;
    }

    public void setUserContaienrId(String userContaienrId) {
        this.userContaienrId = userContaienrId;
    }

    public Process getReverseMapProcess() {
        return reverseMapProcess;
    }

    public void setReverseMapProcess(Process reverseMapProcess) {
        this.reverseMapProcess = reverseMapProcess;
    }

    /**
     * Returns whatever Process was last stored, or null; liveness is not checked here.
     */
    public Process getPortForwardProcess() {
        return portForwardProcess;
    }

    public void setPortForwardProcess(Process portForwardProcess) {
        this.portForwardProcess = portForwardProcess;
    }

    public String getProxyPodName() {
        return proxyPodName;
    }

    public void setProxyPodName(String proxyPodName) {
        this.proxyPodName = proxyPodName;
    }

    /**
     * 0 until setLocalSshPort runs, since no Builder step sets it.
     */
    public int getLocalSshPort() {
        return localSshPort;
    }

    public void setLocalSshPort(int localSshPort) {
        this.localSshPort = localSshPort;
    }

    public String getProxyDeploymentName() {
        return proxyDeploymentName;
    }

    public void setProxyDeploymentName(String proxyDeploymentName) {
        this.proxyDeploymentName = proxyDeploymentName;
    }

    public EdasServiceConnectLogger getLogger() {
        return logger;
    }

    public void setLogger(EdasServiceConnectLogger logger) {
        this.logger = logger;
    }

    public EdasContainerRunConfiguration getContainerConfiguration() {
        return containerConfiguration;
    }

    public void setContainerConfiguration(EdasContainerRunConfiguration containerConfiguration) {
        this.containerConfiguration = containerConfiguration;
    }

    public DockerClient getDockerClient() {
        return dockerClient;
    }

    public void setDockerClient(DockerClient dockerClient) {
        this.dockerClient = dockerClient;
    }

    public ProcessHandler getProcessHandler() {
        return processHandler;
    }

    public void setProcessHandler(ProcessHandler processHandler) {
        this.processHandler = processHandler;
    }

    public EdasPreferenceModel.EdasServiceConnectModel getConnectModel() {
        return connectModel;
    }

    public void setConnectModel(EdasPreferenceModel.EdasServiceConnectModel connectModel) {
        this.connectModel = connectModel;
    }

    public EdasRegistryContext getRegistryContext() {
        return registryContext;
    }

    public void setRegistryContext(EdasRegistryContext registryContext) {
        this.registryContext = registryContext;
    }

    public String getProxyImage() {
        return proxyImage;
    }

    public void setProxyImage(String proxyImage) {
        this.proxyImage = proxyImage;
    }



    /**
     * Returns the last value written, or 0 if neither the Builder nor the setter ran.
     */
    public int getLocalHsfPort() {
        return localHsfPort;
    }

    public void setLocalHsfPort(int localHsfPort) {
        this.localHsfPort = localHsfPort;
    }

    public int getLocalDubboPort() {
        return localDubboPort;
    }

    public void setLocalDubboPort(int localDubboPort) {
        this.localDubboPort = localDubboPort;
    }

    public int getLocalSpringCloudPort() {
        return localSpringCloudPort;
    }

    public void setLocalSpringCloudPort(int localSpringCloudPort) {
        this.localSpringCloudPort = localSpringCloudPort;
    }

    public int getDebugPort() {
        return debugPort;
    }

    public void setDebugPort(int debugPort) {
        this.debugPort = debugPort;
    }

}
