/*
 * Holds the state of one cloud registry connection: local and remote ports, account and instance
 * identifiers, the local forwarding process, Kubernetes proxy details and IDE run handles, nearly
 * all in volatile fields so that values set on one thread are seen on others. cleanResource tears
 * the session down on a background thread. It stops the forwarding process and, for a Kubernetes
 * profile, also stops port forwarding and deletes the proxy deployment. It then deletes or
 * restores each listed Kubernetes service based on annotations stored on that service. The
 * Kubernetes helpers read the namespace and config file from the first proxy entry of the profile,
 * so the profile must be set with a nonempty proxy list before they or cleanup run.
 */
package com.tordenix.intellij.model.edas.registry.cloud;

import com.tordenix.intellij.model.edas.EdasFlowControlType;
import com.tordenix.intellij.model.edas.config.EdasProxyProfile;
import com.tordenix.intellij.model.edas.registry.Context;
import com.tordenix.intellij.service.edas.registry.EdasServiceConnectLogger;
import com.tordenix.intellij.service.edas.registry.cloud.EtransManager;
import com.tordenix.intellij.service.edas.registry.cloud.KubeCtlManager;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.intellij.execution.Executor;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EdasRegistryContext extends Context {
    /**
     * 本地转发进程
     */
    private volatile Process etransProcess;

    /**
     * xxljob admin 地址
     */
    private volatile String xxlJobAdminAddress;
    /**
     * xxljob 本地端口
     */
    private volatile String xxlJobPort;

    /**
     * hsf 本地端口
     */
    private volatile String hsfPort;

    /**
     * dubbo 本地端口
     */
    private volatile String dubboPort;

    /**
     * tri 本地端口
     */
    private volatile String dubboTriPort;

    /**
     * socks5端口
     */
    private volatile String localSocksPort;
    /**
     * dns 端口
     */
    private volatile String localDnsPort;

    /**
     * 远端网关地址
     */
    private volatile String remoteGatewayIp;

    /**
     * 远端hsf端口
     */
    private volatile String remoteHsfPort;

    /**
     * 远端Http端口
     */
    private volatile String remoteHttpPort;

    /**
     * 远端dubbo端口
     */
    private volatile String remoteDubboPort;
    /**
     * 远端triPort 的端口
     */
    private volatile String remoteDubboTriPort;

    /**
     * 远端xxl-job端口
     */
    private volatile String remoteXxlJobPort;

    /**
     * 微服务空间ID
     */
    private volatile String microSpace;

    /**
     * mse地址
     */
    private volatile String mseIntranetAddress;

    /**
     * 用户id
     */
    private volatile String userId;

    /**
     * 租户id
     */
    private volatile String tenantId;

    /**
     * ak
     */
    private volatile String accessKey;

    /**
     * sk
     */
    private volatile String secretKey;

    /**
     * 微服务引擎入口
     */
    private volatile String addressServerHost;

    /**
     * 交付实例id
     */
    private volatile String eccId;

    /**
     * 应用id
     */
    private volatile String appId;

    /**
     * 分组id
     */
    private volatile String groupId;

    /**
     * 地域id
     */
    private volatile String regionId;

    /**
     * Port of the local forwarding process, kept as a string like the other ports. It is only
     * stored and returned here.
     */
    private volatile String etransPort;
    /**
     * Decides whether cleanup takes the Kubernetes path. cleanDeployment calls methods on it
     * directly, so it must be set before cleanResource runs. isKubernetesContext instead treats
     * null as not Kubernetes.
     */
    private volatile EdasProxyProfile proxyProfile;
    private volatile boolean clearing;

    private volatile boolean isEdasCommunity;
    private volatile boolean isEdasPublic;

    /**
     * Returns at once and does the work on a new thread, so callers must not assume the processes
     * or services are gone when it returns.
     */
    @Override
    public void cleanResource() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The thread waits 3 seconds before cleaning. If the wait is interrupted, the
                // trace is printed and cleanup still goes ahead.
                try {
                    Thread.sleep(3000L);
                } catch (Throwable t) {
                    t.printStackTrace();
                }

                // Deployment cleanup runs before service cleanup. Deployment deletion is itself
                // handed to another thread, so service cleanup can start while deletion attempts
                // are still being made.
                cleanDeployment();
                cleanService();
            }
        }).start();
    }

    /**
     * Stops the forwarding process and, only for a Kubernetes profile, the port-forward process
     * and proxy deployment. Each failure is printed and does not stop the later steps.
     */
    private void cleanDeployment() {
        try {
            if (etransProcess != null && etransProcess.isAlive()) {
                etransProcess.destroyForcibly();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared even if destroying threw, so a second cleanup skips the old process instead of
        // retrying it.
        etransProcess = null;

        // getProxyProfile() must not be null here, or the cleanup thread ends before cleanService
        // is reached.
        if (this.getProxyProfile().isKubernetesProxy()) {
            try {
                if (portForwardProcess != null && portForwardProcess.isAlive()) {
                    portForwardProcess.destroyForcibly();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            portForwardProcess = null;

            if (proxyDeploymentName != null) {
                // The name is copied to a local because the field is set to null right after the
                // thread starts, and the thread must still delete the right deployment.
                String target = proxyDeploymentName;
                //异步执行删除deployment
                Thread cleanThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Issues the delete command 15 times, 1 second apart, about 15 seconds in
                        // all. The loop does not stop after a success. A thrown error is printed
                        // and the next attempt still runs.
                        for (int i = 0; i < 15; i++) {
                            try {
                                // The kubectl path, config file and namespace are read again on
                                // each attempt, so they reflect the profile as it is at that
                                // moment.
                                String kubeCtl = KubeCtlManager.getTargetKubectl();
                                EtransManager.deleteDeployment(kubeCtl,
                                        getKubernetesConfig(),
                                        target, getKubernetesNamespace());
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                            //异步执行15次，间隔1s删除一次
                            try {
                                Thread.sleep(1000L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                cleanThread.start();
            }
            // Cleared as soon as deletion is scheduled, so a later cleanup does not start a second
            // deletion thread for the same deployment.
            proxyDeploymentName = null;
        }
    }

    /**
     * Walks serviceNameList, which must not be null. Each service is handled on its own. A failure
     * is logged through logger with its message and the loop moves on to the next name.
     */
    private void cleanService() {
        for (String serviceName : serviceNameList) {
            try {
                cleanServiceByName(serviceName);
            } catch (Exception e) {
                logger.info("clean " + serviceName + " error: " + e.getMessage());
            }
        }

    }

    /**
     * Restores one service to its state before this tool touched it. It checks that the service
     * exists, reads its annotations as JSON, and checks that they name this context's operatorId.
     * It then either deletes the service or puts back its saved selectors and ports and removes
     * the marker annotations. Any failed step throws, and cleanService logs it.
     */
    private void cleanServiceByName(String serviceName) throws Exception {
        //刪除service 和 annotations;
        String kubeCtl = KubeCtlManager.getTargetKubectl();
        String configFile = getKubernetesConfig();
        // A service that no longer exists has nothing to restore, so it returns quietly rather
        // than failing.
        if (!EtransManager.checkServiceIfExist(kubeCtl, configFile, serviceName, serviceNameSpace, logger)) {
            return;
        }

        // outputAnnotations writes the annotation JSON into this builder and reports success
        // separately. A success with no text is treated as an error just below.
        StringBuilder annotationsJson = new StringBuilder();
        if (!EtransManager.outputAnnotations(kubeCtl, configFile, serviceName, serviceNameSpace, logger, annotationsJson)) {
            throw new Exception("get annotations failed");
        }
        if (annotationsJson.isEmpty()) {
            throw new Exception("annotations is empty.");
        }

        //找到operator
        Map<String, String> annotations = new ObjectMapper().readValue(annotationsJson.toString(), Map.class);
        // operatorId must not be null, because equals is called on it. A service whose operator
        // annotation is missing or different is not changed and is reported as an error.
        if (!this.operatorId.equals(annotations.get("alibaba-cloud-toolkit/k8s-service-operator"))) {
            throw new Exception("not match operator");
        }

        // A second mapper is built for the nested JSON strings. The parse above used its own
        // instance.
        ObjectMapper objectMapper = new ObjectMapper();
        //create操作，直接删除service
        if ("create".equals(annotations.get("alibaba-cloud-toolkit/k8s-service-operation"))) {
            //删除service
            if (!EtransManager.deleteService(kubeCtl, configFile, serviceName, serviceNameSpace, logger)) {
                throw new Exception("delete service failed");
            }
        } else if ("update".equals(annotations.get("alibaba-cloud-toolkit/k8s-service-operation"))) {
            //恢复service
            //selector
            String selectorsJson = annotations.get("alibaba-cloud-toolkit/k8s-service-selectors");
            Map<String, String> selectorsMap = objectMapper.readValue(selectorsJson, Map.class);
            if (!EtransManager.updateServiceSelector(kubeCtl, configFile, serviceName, selectorsMap, serviceNameSpace, logger)) {
                throw new Exception("restore service selector failed");
            }

            //port
            String portsJson = annotations.get("alibaba-cloud-toolkit/k8s-service-ports");
            // The saved ports are a JSON array of objects. The TypeReference keeps each element
            // typed as a string map instead of a raw map.
            List<Map<String, String>> portsConfigs = objectMapper.readValue(portsJson, new TypeReference<List<Map<String, String>>>() {
            });

            if (!EtransManager.updateServicePort(kubeCtl, configFile, serviceName, portsConfigs, serviceNameSpace, logger)) {
                throw new Exception("restore service port failed");
            }

            //删除annotation
            List<String> annotationKeys = new ArrayList<>();
            annotationKeys.add("alibaba-cloud-toolkit/k8s-service-operator");
            annotationKeys.add("alibaba-cloud-toolkit/k8s-service-operation");
            annotationKeys.add("alibaba-cloud-toolkit/k8s-service-selectors");
            annotationKeys.add("alibaba-cloud-toolkit/k8s-service-ports");
            if (!EtransManager.annotateDeleteService(kubeCtl, configFile, serviceName, serviceNameSpace, logger, annotationKeys)) {
                throw new Exception("delete annotation failed");
            }
        } else {
            // Reached when the operation annotation is missing or holds any value other than
            // create or update.
            throw new Exception("not match operation");
        }
    }


    /**
     * Null-safe test used to tell Kubernetes sessions apart from others. With no profile set it
     * returns false.
     */
    public boolean isKubernetesContext() {
        return proxyProfile != null && proxyProfile.isKubernetesProxy();
    }

    public String getKubernetesProxy() {
        return String.format("ssh:proxyuser@127.0.0.1:%d:x", localSshPort);
    }

    /**
     * Uses only the first proxy entry. It throws if the profile is null or its proxy list is
     * empty.
     */
    public String getKubernetesNamespace() {
        return proxyProfile.getProxyList().get(0).getK8sNamespace();
    }

    public String getKubernetesConfig() {
        return proxyProfile.getProxyList().get(0).getConfigFile();
    }

    /**
     * Destroyed and set to null by cleanDeployment, but only when the profile is a Kubernetes one.
     */
    private volatile Process portForwardProcess;

    /**
     * 只有 k8s 相关的才使用
     */
    public Process getPortForwardProcess() {
        return portForwardProcess;
    }

    public void setPortForwardProcess(Process portForwardProcess) {
        this.portForwardProcess = portForwardProcess;
    }

    /**
     * Name of the deployment that cleanup deletes. It is set to null once deletion has been
     * scheduled.
     */
    private volatile String proxyDeploymentName;
    private volatile String proxyPodName;

    public String getProxyDeploymentName() {
        return proxyDeploymentName;
    }

    public void setProxyDeploymentName(String proxyDeploymentName) {
        this.proxyDeploymentName = proxyDeploymentName;
    }

    public String getProxyPodName() {
        return proxyPodName;
    }

    public void setProxyPodName(String proxyPodName) {
        this.proxyPodName = proxyPodName;
    }


    /**
     * Stays 0 until set, and getKubernetesProxy builds its string from it.
     */
    private volatile int localSshPort;

    public int getLocalSshPort() {
        return localSshPort;
    }

    public void setLocalSshPort(int localSshPort) {
        this.localSshPort = localSshPort;
    }


    public EdasProxyProfile getProxyProfile() {
        return proxyProfile;
    }

    public void setProxyProfile(EdasProxyProfile proxyProfile) {
        this.proxyProfile = proxyProfile;
    }

    public String getEtransPort() {
        return etransPort;
    }

    public void setEtransPort(String etransPort) {
        this.etransPort = etransPort;
    }

    /**
     * Names of the services that cleanService restores, looked up in serviceNameSpace.
     */
    private volatile List<String> serviceNameList;
    /**
     * Namespace for service commands. Deployment deletion uses getKubernetesNamespace from the
     * profile instead, so the two can differ.
     */
    private volatile String serviceNameSpace;
    /**
     * Must match the operator annotation on a service before cleanup will change that service.
     */
    private volatile String operatorId;
    /**
     * Receives the per-service cleanup errors and is passed to every EtransManager service call.
     * It must be set before cleanup meets a failure.
     */
    private volatile EdasServiceConnectLogger  logger;

    public String getConfigName() {
        return configName;
    }

    public void setConfigName(String configName) {
        this.configName = configName;
    }

    public RunContentDescriptor getEtransRunDescriptor() {
        return etransRunDescriptor;
    }

    public void setEtransRunDescriptor(RunContentDescriptor etransRunDescriptor) {
        this.etransRunDescriptor = etransRunDescriptor;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMicroSpace() {
        return microSpace;
    }

    public void setMicroSpace(String microSpace) {
        this.microSpace = microSpace;
    }

    public String getMseIntranetAddress() {
        return mseIntranetAddress;
    }

    public void setMseIntranetAddress(String mseIntranetAddress) {
        this.mseIntranetAddress = mseIntranetAddress;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public String getAddressServerHost() {
        return addressServerHost;
    }

    public boolean isEdasCommunity() {
        return isEdasCommunity;
    }

    public void setEdasCommunity(boolean edasCommunity) {
        isEdasCommunity = edasCommunity;
    }

    public boolean isEdasPublic() {
        return isEdasPublic;
    }

    public void setEdasPublic(boolean edasPublic) {
        isEdasPublic = edasPublic;
    }

    public void setAddressServerHost(String addressServerHost) {
        this.addressServerHost = addressServerHost;
    }

    public Executor getExecutor() {
        return executor;
    }

    public void setExecutor(Executor executor) {
        this.executor = executor;
    }

    private Executor executor;

    public Project getProject() {
        return project;
    }

    public void setProject(Project project) {
        this.project = project;
    }

    private volatile Project project;

    private volatile String configName;

    private volatile RunContentDescriptor etransRunDescriptor;

    /**
     * Boxed, so it has three states: null until set, then true or false. Callers that unbox it
     * must handle null.
     */
    public Boolean getStartSuccess() {
        return startSuccess;
    }

    public void setStartSuccess(Boolean startSuccess) {
        this.startSuccess = startSuccess;
    }

    /**
     * null means no start result has been recorded yet.
     */
    private volatile Boolean startSuccess;

    public String getRemoteHsfPort() {
        return remoteHsfPort;
    }

    public void setRemoteHsfPort(String remoteHsfPort) {
        this.remoteHsfPort = remoteHsfPort;
    }

    public String getRemoteDubboPort() {
        return remoteDubboPort;
    }

    public void setRemoteDubboPort(String remoteDubboPort) {
        this.remoteDubboPort = remoteDubboPort;
    }

    public String getRemoteDubboTriPort() {
        return remoteDubboTriPort;
    }

    public void setRemoteDubboTriPort(String remoteDubboTriPort) {
        this.remoteDubboTriPort = remoteDubboTriPort;
    }

    public String getRemoteXxlJobPort() {
        return remoteXxlJobPort;
    }

    public void setRemoteXxlJobPort(String remoteXxlJobPort) {
        this.remoteXxlJobPort = remoteXxlJobPort;
    }

    public String getRemoteHttpPort() {
        return remoteHttpPort;
    }

    public void setRemoteHttpPort(String remoteHttpPort) {
        this.remoteHttpPort = remoteHttpPort;
    }

    public String getEtransLogFile() {
        return etransLogFile;
    }

    public void setEtransLogFile(String etransLogFile) {
        this.etransLogFile = etransLogFile;
    }

    private volatile String etransLogFile;

    public DefaultActionGroup getEtransConsoleToolbarActions() {
        return etransConsoleToolbarActions;
    }

    public void setEtransConsoleToolbarActions(DefaultActionGroup etransConsoleToolbarActions) {
        this.etransConsoleToolbarActions = etransConsoleToolbarActions;
    }

    private volatile DefaultActionGroup etransConsoleToolbarActions;

    public EdasFlowControlType getFlowControlType() {
        return flowControlType;
    }

    public void setFlowControlType(EdasFlowControlType flowControlType) {
        this.flowControlType = flowControlType;
    }

    public ActionToolbar getEtransConsoleActionToolbar() {
        return etransConsoleActionToolbar;
    }

    public void setEtransConsoleActionToolbar(ActionToolbar etransConsoleActionToolbar) {
        this.etransConsoleActionToolbar = etransConsoleActionToolbar;
    }

    private volatile ActionToolbar etransConsoleActionToolbar;

    private volatile EdasFlowControlType flowControlType;

    public String getLocalDnsPort() {
        return localDnsPort;
    }

    public void setLocalDnsPort(String localDnsPort) {
        this.localDnsPort = localDnsPort;
    }

    public String getLocalSocksPort() {
        return localSocksPort;
    }

    public void setLocalSocksPort(String localSocksPort) {
        this.localSocksPort = localSocksPort;
    }

    public String getHsfPort() {
        return hsfPort;
    }

    public void setHsfPort(String hsfPort) {
        this.hsfPort = hsfPort;
    }

    public String getDubboPort() {
        return dubboPort;
    }

    public void setDubboPort(String dubboPort) {
        this.dubboPort = dubboPort;
    }

    public String getXxlJobPort() {
        return xxlJobPort;
    }

    public void setXxlJobPort(String xxlJobPort) {
        this.xxlJobPort = xxlJobPort;
    }

    public String getDubboTriPort() {
        return dubboTriPort;
    }

    public void setDubboTriPort(String dubboTriPort) {
        this.dubboTriPort = dubboTriPort;
    }

    /**
     * Returns null after cleanDeployment has run, even if destroying the process failed.
     */
    public Process getEtransProcess() {
        return etransProcess;
    }

    public boolean isClearing() {
        return clearing;
    }

    public void setClearing(boolean clearing) {
        this.clearing = clearing;
    }

    /**
     * cleanDeployment destroys only the process held here when it runs. A process replaced before
     * then is no longer reachable from this context.
     */
    public void setEtransProcess(Process etransProcess) {
        this.etransProcess = etransProcess;
    }

    public String getRemoteGatewayIp() {
        return remoteGatewayIp;
    }

    public void setRemoteGatewayIp(String remoteGatewayIp) {
        this.remoteGatewayIp = remoteGatewayIp;
    }

    public String getEccId() {
        return eccId;
    }

    public void setEccId(String eccId) {
        this.eccId = eccId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getRegionId() {
        return regionId;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public String getServiceNameSpace() {
        return serviceNameSpace;
    }

    public void setServiceNameSpace(String serviceNameSpace) {
        this.serviceNameSpace = serviceNameSpace;
    }

    public String getOperatorId() {
        return operatorId;
    }

    public void setOperatorId(String operatorId) {
        this.operatorId = operatorId;
    }

    /**
     * Returns the stored list itself, as given to the setter.
     */
    public List<String> getServiceNameList() {
        return serviceNameList;
    }

    /**
     * The list is kept as given and read later by the cleanup thread, so it should not be changed
     * while cleanup may be running.
     */
    public void setServiceNameList(List<String> serviceNameList) {
        this.serviceNameList = serviceNameList;
    }

    public EdasServiceConnectLogger getLogger() {
        return logger;
    }

    public void setLogger(EdasServiceConnectLogger logger) {
        this.logger = logger;
    }

    public String getXxlJobAdminAddress() {
        return xxlJobAdminAddress;
    }

    public void setXxlJobAdminAddress(String xxlJobAdminAddress) {
        this.xxlJobAdminAddress = xxlJobAdminAddress;
    }
}
