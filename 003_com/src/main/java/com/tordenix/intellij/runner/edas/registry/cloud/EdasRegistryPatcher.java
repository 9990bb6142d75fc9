/*
 * Prepares one run configuration for 端云互联 and reports the outcome in a PatchResult. patch is the
 * only public entry and calls the private static helpers below in a fixed order. Those helpers
 * share state only through one EdasRegistryContext, which collects the proxy profile, reserved
 * local ports, credentials, registry addresses, Kubernetes names and processes, and which later
 * steps read back. The sequence is: show a notice, validate local files and hostname lookup,
 * reserve ports, do product-specific setup, download helper tools, and optionally deploy a proxy
 * into Kubernetes and take over services there. Then etrans is started, agent properties are
 * written and JVM parameters are set. Any failure is shown to the user, logged, and followed by
 * cleanup of the context.
 */
package com.tordenix.intellij.runner.edas.registry.cloud;

import com.tordenix.intellij.model.edas.EdasFlowControlType;
import com.tordenix.intellij.model.edas.MseClusterModel;
import com.tordenix.intellij.model.edas.MseClusterTypeModel;
import com.tordenix.intellij.model.edas.config.EdasPreferenceModel;
import com.tordenix.intellij.model.edas.config.EdasProxyModel;
import com.tordenix.intellij.model.edas.config.EdasProxyProfile;
import com.tordenix.intellij.model.edas.exception.EdasEtransStartException;
import com.tordenix.intellij.model.edas.registry.cloud.EdasRegistryContext;
import com.tordenix.intellij.runner.edas.EdasComponentUtils;
import com.tordenix.intellij.runner.edas.EdasLocalEnvUtils;
import com.tordenix.intellij.runner.edas.container.EdasContainerHelper;
import com.tordenix.intellij.runner.edas.registry.PatchResult;
import com.tordenix.intellij.service.edas.registry.EdasServiceConnectLogger;
import com.tordenix.intellij.service.edas.registry.EdasServiceConnectUtils;
import com.tordenix.intellij.service.edas.registry.PortManager;
import com.tordenix.intellij.service.edas.registry.cloud.ArmsAgentManager;
import com.tordenix.intellij.service.edas.registry.cloud.ConnectAgentManager;
import com.tordenix.intellij.service.edas.registry.cloud.EdasEnvironmentManager;
import com.tordenix.intellij.service.edas.registry.cloud.EdasRegistryJvmParamManager;
import com.tordenix.intellij.service.edas.registry.cloud.EtransManager;
import com.tordenix.intellij.service.edas.registry.cloud.KubeCtlManager;
import com.tordenix.intellij.service.edas.registry.cloud.MseRegistryManager;
import com.tordenix.intellij.service.edas.registry.cloud.SocksPandoraManager;
import com.tordenix.intellij.service.edas.registry.cloud.SpasKeyManager;
import com.tordenix.intellij.util.ExceptionUtils;
import com.tordenix.intellij.util.StringUtils;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.intellij.execution.Executor;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Condition;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Holds no fields, so every call works only on the context it builds or receives.
 */
public class EdasRegistryPatcher {

    /**
     * Step order is a contract. The proxy profile must be set before preCheck reads it, and
     * preInit must choose the flow control type before initFlowControl tests it. All ports must be
     * in the context before startEtrans and setupJVMParams. applyProxyDeployment must run before
     * updateServiceList and portForward, which read the deployment and pod names it stores.
     * Returns a result carrying the context and success=true only when the try block finishes.
     */
    public static PatchResult patch(final Executor executor, Project project, String configName,
                                    List<String> vmParams, Map<String, String> environments, boolean isTomcatProfile,
                                    EdasPreferenceModel.WorkSpace workSpace, EdasPreferenceModel.EdasServiceConnectModel connectModel) {
        // Starts as null so the catch and finally blocks can tell whether getLogger itself failed
        // before using the logger.
        EdasServiceConnectLogger logger = null;
        PatchResult result = new PatchResult();

        // Created outside the try so the catch block can still hand it to cleanResource after a
        // partial setup.
        EdasRegistryContext connectContext = new EdasRegistryContext();
        try {
            String projectName = project.getName();
            logger = EdasComponentUtils.getLogger(projectName, configName);
            connectContext.setProject(project);
            connectContext.setConfigName(configName);
            connectContext.setExecutor(executor);
            connectContext.setEdasCommunity(EdasEnvironmentManager.isUsingCommunityVersion());
            connectContext.setEdasPublic(EdasEnvironmentManager.isUsingPublicVersion());
            connectContext.setLogger(logger);

            // Runs before any validation, so the user sees the notice even when a later check
            // fails; depending on settings this may block the caller for several seconds.
            showTips(connectContext, project, workSpace, connectModel); // show connect agent notification
            EdasComponentUtils.setProxyProfile(connectModel, connectContext, logger);
            // Fails fast on a missing kubeconfig or SSH key file, or on slow hostname resolution,
            // before any port is reserved or anything is downloaded.
            preCheck(connectContext);
            preInit(connectModel, connectContext);
            setHsfPort(connectModel, connectContext, logger);
            setDubboPort(connectModel, connectContext, logger);

            setLocalSocksPort(connectModel, connectContext, logger);
            setLocalDnsPort(connectModel, connectContext, logger);

            // The advanced model may be null, so both optional ports are reserved only when it
            // exists and the matching switch is on.
            if (connectModel.getAdvanceModel() != null) {
                if (connectModel.getAdvanceModel().isEnableXxlJob()) {
                    setXxlJobPort(connectModel, connectContext, logger);
                }

                if (connectModel.getAdvanceModel().isEnableDubboTriProtocol()) {
                    setDubboTriPort(connectModel, connectContext, logger);
                }
            }

            // Product kind picks the extra setup. EDAS/SAE gets AK/SK, flow control, the stored
            // spas key, socks pandora and possibly the ARMS agent. MSE only resolves its registry
            // or XXL-JOB address. Seata adds nothing.
            if (connectModel.isEdasOrSaeProduct()) {
                getSecureToken(connectModel, connectContext, logger);
                initFlowControl(project, connectModel, connectContext, logger);
                storeSpasKey(connectContext, logger);
                downloadSocksPandora(logger, project);
                if (ArmsAgentManager.useArmsAgent(connectModel, connectContext, project)) {
                    downloadArmsAgent(connectContext, logger, project);
                    updateArmsAgentProperties(connectModel, connectContext, logger);
                }
            } else if (connectModel.isMseProduct()) {
                //初始化mse的registryCenter Url
                getRegistryDomain(connectModel, connectContext, logger);
            } else if (connectModel.isSeataProduct()) {
                //当前seata无需设置domain
            }

            // These three downloads run for every product kind, after the product-specific steps.
            downloadEtrans(logger, project);
            downloadEdasNioSocksJar(logger, project);
            downloadConnectAgent(logger, project);

            // Kubernetes path: fetch kubectl, deploy a proxy pod, optionally redirect cluster
            // services to this machine, then forward the pod's port 22 to a local port.
            if (connectContext.getProxyProfile().isKubernetesProxy()) {
                downloadKubectl(logger, project);
                applyProxyDeployment(executor, connectModel, connectContext, project, logger);
                if (connectModel.getAdvanceModel().isEnableServiceDns()) {
                    updateServiceList(executor, connectModel, connectContext, project, logger);
                }
                portForward(executor, connectModel, connectContext, project, logger);
            }

            // Runs after every port, and on Kubernetes the forwarded SSH port, has been placed in
            // the context that EtransManager receives.
            startEtrans(executor, connectModel, connectContext, project, logger);
            updateConnectAgentProperties(connectModel, connectContext, logger);
            setupJVMParams(vmParams, environments, isTomcatProfile, connectModel, connectContext, logger);

            // Reached only when every earlier step succeeded, so a failed setup is never reported
            // here.
            EdasComponentUtils.report(false, connectModel, connectContext);
            result.setContext(connectContext);
            result.setSuccess(true);
        } catch (Throwable ex) {
            ex.printStackTrace();
            String msg;
            // Both messages start with the same prefix; an etrans start failure points the user to
            // the diagnosis button, while any other failure appends the log file path.
            if (ex instanceof EdasEtransStartException) {
                msg = "端云互联启用失败: " + ex.getMessage();
                msg += "\n您也可以使用 端云互联 配置面板上的\"一键诊断\"来协助排查问题。";
            } else {
                msg = "端云互联启用失败: " + ex.getMessage();
                msg = msg +"\n日志详情："+ EdasComponentUtils.getLogPath(project.getName(), configName);
            }
            EdasServiceConnectUtils.alertErrorInCurrentModality(msg);

            if (logger != null) {
                logger.info(msg);
                logger.info(ExceptionUtils.getExceptionStack(ex));
            }

            // Lets the context release whatever earlier steps recorded in it. The early return
            // still passes through finally, so the logger is closed on this path too.
            cleanResource(connectContext);
            return result;
        } finally {
            if (logger != null) {
                logger.close();
            }
        }
        return result;
    }

    /**
     * Builds the multi-line notice text. Example: a PROJECT workspace named demo, subscribe-only
     * on, no server port, no advanced model, ARMS agent not used and not EDAS/SAE gives "项目
     * demo:端云互联已启用(只订阅模式)", then the missing-port line, then the auto-close reminder, each after
     * the line separator.
     */
    private static String getTipsMsg(
        EdasRegistryContext connectContext,
        Project project,
        EdasPreferenceModel.WorkSpace workSpace,
        EdasPreferenceModel.EdasServiceConnectModel connectModel,
        boolean subscribeOnly
    ) {

        String subscribeOnlyMode = "";
        if (subscribeOnly) {
            subscribeOnlyMode = "(只订阅模式)";
        }
        // 提示工作空间
        String msg = (workSpace.getType() == EdasPreferenceModel.Type.PROJECT
            ? "项目 " + workSpace.getName()
            : "模块 " + workSpace.getName())
            + ":端云互联已启用" + subscribeOnlyMode;

        // The initialization hint appears only for EDAS/SAE while socks pandora has not yet been
        // downloaded, because patch downloads it later for that product kind.
        if (connectModel.isEdasOrSaeProduct() && !SocksPandoraManager.isSocksPandoraDownloaded()) {
            msg += EdasServiceConnectUtils.getLineSeperator() + "* 本地环境即将初始化，请稍候；";
        }
        if (ArmsAgentManager.useArmsAgent(connectModel,connectContext,project)) {
            msg += EdasServiceConnectUtils.getLineSeperator() + "* ArmsAgent已启用（可通过高级配置关闭）；";
        }
        if (connectModel.getAdvanceModel() != null && connectModel.getAdvanceModel().isEnableFollowSwim()) {
            msg += EdasServiceConnectUtils.getLineSeperator() + "* 本地节点请求全部走泳道节点；";
        }
        if (connectModel.getAdvanceModel() != null && connectModel.getAdvanceModel().isIpBlackListEnable()) {
            msg += EdasServiceConnectUtils.getLineSeperator() + "* IP黑名单："+connectModel.getAdvanceModel().getIpBlackList()+"；";
        }
        if (connectModel.getServerPort() == null || connectModel.getServerPort().isEmpty()) {
            msg += EdasServiceConnectUtils.getLineSeperator() + "* 未配置本地SpringCloud服务端口；(Dubbo框架忽略此提示)";
        }
        // The reminder that tips can auto-close is shown only when auto-close is off, including
        // when there is no advanced model.
        if (connectModel.getAdvanceModel() == null || !connectModel.getAdvanceModel().isAutoCloseTips()) {
            msg += EdasServiceConnectUtils.getLineSeperator() + "* 此提示可通过高级配置自动关闭；";
        }
        return msg;
    }

    /**
     * Auto-close is used only when it is enabled and the configured milliseconds are positive. A
     * zero or negative value falls back to the dialog that needs confirmation.
     */
    private static void showTips(
        EdasRegistryContext connectContext,
        Project project,
        EdasPreferenceModel.WorkSpace workSpace,
        EdasPreferenceModel.EdasServiceConnectModel connectModel
    ) throws Exception {

        boolean subscribeOnly = connectModel.isSubscribeOnly();
        String msg = EdasRegistryPatcher.getTipsMsg(connectContext, project, workSpace, connectModel, subscribeOnly);
        boolean autoClose = connectModel.getAdvanceModel() != null && connectModel.getAdvanceModel().isAutoCloseTips();
        long timeout = 0;
        if (autoClose) {
            timeout = connectModel.getAdvanceModel().getAutoCloseMillis();
        }
        if (autoClose && timeout > 0) {
            showTipsAutoClose(project, msg, timeout);
        } else {
            showTipsWithConfirm(msg);
        }
    }

    /**
     * Shows the message in a non-cancellable modal progress window that stays open for timeout
     * milliseconds while its background thread sleeps. Called on the dispatch thread, it blocks
     * the caller for the whole timeout. From any other thread, it is only queued with
     * ModalityState.any and the caller continues at once.
     */
    private static void showTipsAutoClose(Project project, String msg, long timeout) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // Valid here because the runnable runs inside
                    // runProcessWithProgressSynchronously, which supplies the indicator for the
                    // current thread; full fraction keeps the bar visibly complete.
                    ProgressIndicator indicator = ProgressManager.getInstance().getProgressIndicator();
                    indicator.setText(msg);
                    indicator.setFraction(1.0);
                    Thread.sleep(timeout);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        if (ApplicationManager.getApplication().isDispatchThread()) {
            ProgressManager.getInstance().runProcessWithProgressSynchronously(runnable, "端云互联", false, project);
        } else {
            ApplicationManager.getApplication().invokeLater(new Runnable() {
                @Override
                public void run() {
                    ProgressManager.getInstance().runProcessWithProgressSynchronously(runnable, "端云互联", false, project);
                }
            }, ModalityState.any());
        }
    }

    /**
     * Shows a modal info dialog but limits how long the caller waits. shown is released when the
     * UI thread starts the runnable, and known after the dialog is closed. Off the dispatch
     * thread, the expired condition lets the platform drop the queued runnable once 3 s have
     * passed. The caller polls shown once per second until that deadline. If the dialog started,
     * the caller then waits at most 5 more seconds for it to be dismissed and continues either
     * way.
     */
    private static void showTipsWithConfirm(String msg) throws Exception {
        long showTipsTime = System.currentTimeMillis() + 3000L;
        Condition expired = new Condition() {
            public boolean value(Object o) {
                return System.currentTimeMillis() > showTipsTime;
            }
        };
        Semaphore shown = new Semaphore(0);
        Semaphore known = new Semaphore(0);
        String finalMsg = msg;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                shown.release(1);
                Messages.showInfoMessage(finalMsg, "Info");
                known.release(1);
            }
        };
        // On the dispatch thread invokeAndWait runs the dialog directly, so both permits are
        // already released when the polling below starts.
        if (ApplicationManager.getApplication().isDispatchThread()) {
            ApplicationManager.getApplication().invokeAndWait(runnable, ModalityState.defaultModalityState());
        } else {
            ApplicationManager.getApplication().invokeLater(runnable, ModalityState.defaultModalityState(), expired);
        }
        // Example: the dialog starts 1.2 s after the call. The first poll fails, and after the 1 s
        // sleep the next poll fails too. The poll after about 2 s succeeds, well before the 3 s
        // deadline.
        boolean isShown = false;
        while (true) {
            isShown = shown.tryAcquire(1);
            if (isShown) {
                break;
            }
            if (System.currentTimeMillis() > showTipsTime) {
                break;
            }
            Thread.sleep(1000);
        }
        // If the dialog never started before the deadline, nothing more is awaited and setup
        // continues without the user seeing the notice.
        if (isShown) {
            known.tryAcquire(5, TimeUnit.SECONDS);
        }
    }

    /**
     * A Kubernetes context only needs its kubeconfig file. Otherwise every listed proxy with SSH
     * method 1 must have an existing key file, and a null proxy list skips this check. Each
     * failure throws with the offending path in the message.
     */
    private static void preCheck(
            EdasRegistryContext connectContext
    ) throws Exception {
        if (connectContext.isKubernetesContext()) {
            String configFile = connectContext.getKubernetesConfig();
            if (!new File(configFile).exists()) {
                throw new Exception("kubeconfig文件不存在：" + configFile);
            }
        } else {
            List<EdasProxyModel> proxyModels = connectContext.getProxyProfile().getProxyList();
            if (proxyModels != null) {
                for (EdasProxyModel proxyModel: proxyModels) {
                    if (proxyModel.getSshMethod() == 1 && !new File(proxyModel.getKeyFile()).exists()) {
                        throw new Exception("SSH秘钥文件不存在：" + proxyModel.getKeyFile());
                    }
                }
            }
        }
        // A lookup slower than 1000 ms counts as a failure even if it succeeds, and the message
        // asks the user to map the host name to both loopback addresses in /etc/hosts.
        try {
            long start = System.currentTimeMillis();
            String hostName = InetAddress.getLocalHost().getHostName();
            long end = System.currentTimeMillis();
            if (end - start > 1000) {
                String msg = String.format("本地hostname解析失败，请增加如下本地机器hostname绑定至/etc/hosts：\n" +
                        "127.0.0.1  %s\n" +
                        "::1  %s\n", hostName, hostName);
                throw new Exception(msg);
            }
        } catch (UnknownHostException e) {
            throw new Exception("Get localhost failed: " + e.getMessage());
        }
    }

    /**
     * Sets the type only when flow control is on; otherwise it stays unset. DPATH is chosen when
     * the app, or its new cluster type, is missing or the type equals 2. Example: cluster type 5
     * gives SWIM_LANE.
     */
    private static void preInit(
            EdasPreferenceModel.EdasServiceConnectModel model,
            EdasRegistryContext connectContext
    ) {
        if (model.isEnableFlowControl()) {
            boolean isEcsClusterFlowControl = model.getApp() == null || model.getApp().getNewClusterType() == null || model.getApp().getNewClusterType() == 2;
            connectContext.setFlowControlType(isEcsClusterFlowControl ? EdasFlowControlType.DPATH : EdasFlowControlType.SWIM_LANE);
        }
    }

    /**
     * Like the other port setters, asks PortManager for a free port in a fixed range, treats -1 as
     * none free, and stores the port as a string in the context. This one uses 9000–9100.
     */
    private static void setXxlJobPort(
        EdasPreferenceModel.EdasServiceConnectModel model,
        EdasRegistryContext connectContext,
        EdasServiceConnectLogger logger
    )
        throws Exception {
        logger.info("Generate xxl-job port...");
        int xxlJobPort = PortManager.getAvailablePortForTcp(9000, 9100);
        if (xxlJobPort == -1) {
            throw new Exception("No available port(9000 - 9100) found for xxl-job");
        }
        connectContext.setXxlJobPort(String.valueOf(xxlJobPort));
        logger.info("Generate xxl-job port successfully.");
    }

    /**
     * The HSF port is always reserved, for every product kind, from 12200–12300.
     */
    private static void setHsfPort(EdasPreferenceModel.EdasServiceConnectModel model, EdasRegistryContext connectContext, EdasServiceConnectLogger logger)
            throws Exception {
        logger.info("Generate hsf port...");
        int hsfPort = PortManager.getAvailablePortForTcp(12200, 12300);
        if (hsfPort == -1) {
            throw new Exception("No available port(12200 - 12300) found for HSF");
        }
        connectContext.setHsfPort(String.valueOf(hsfPort));
        logger.info("Generate hsf port successfully.");
    }

    /**
     * Dubbo gets a much wider search range, 20880–30000, than the other ports.
     */
    private static void setDubboPort(EdasPreferenceModel.EdasServiceConnectModel model, EdasRegistryContext connectContext, EdasServiceConnectLogger logger)
            throws Exception {
        logger.info("Generate dubbo port...");
        int dubboPort = PortManager.getAvailablePortForTcp(20880, 30000);
        if (dubboPort == -1) {
            throw new Exception("No available port(20880 - 30000) found for Dubbo");
        }
        connectContext.setDubboPort(String.valueOf(dubboPort));
        logger.info("Generate dubbo port successfully.");
    }

    /**
     * Called only when the Dubbo triple protocol switch is on; searches 50050–50150.
     */
    private static void setDubboTriPort(
            EdasPreferenceModel.EdasServiceConnectModel model, EdasRegistryContext connectContext, EdasServiceConnectLogger logger)
            throws Exception {
        logger.info("Generate dubbo tri port...");
        int dubboTriPort = PortManager.getAvailablePortForTcp(50050, 50150);
        if (dubboTriPort == -1) {
            throw new Exception("No available port(50050 - 50150) found for Dubbo tri protocol");
        }
        connectContext.setDubboTriPort(String.valueOf(dubboTriPort));
        logger.info("Generate dubbo tri port successfully.");
    }

    /**
     * The local socks port, 10800–10900, is reserved for every product kind.
     */
    private static void setLocalSocksPort(
            EdasPreferenceModel.EdasServiceConnectModel model, EdasRegistryContext connectContext, EdasServiceConnectLogger logger)
            throws Exception {
        logger.info("Generate local connect port...");
        int socksPort = PortManager.getAvailablePortForTcp(10800, 10900);
        if (socksPort == -1) {
            throw new Exception("No available port(10800 - 10900) found for local connect port.");
        }
        connectContext.setLocalSocksPort(String.valueOf(socksPort));
        logger.info("Generate local connect port successfully.");
    }

    /**
     * The only port checked for UDP availability rather than TCP, searched in 7000–7100.
     */
    private static void setLocalDnsPort(
            EdasPreferenceModel.EdasServiceConnectModel model, EdasRegistryContext connectContext, EdasServiceConnectLogger logger)
            throws Exception {
        logger.info("Generate local dns port...");
        int port = PortManager.getAvailablePortForUdp(7000, 7100);
        if (port == -1) {
            throw new Exception("No available port(7000 - 7100) found for local dns port.");
        }
        connectContext.setLocalDnsPort(String.valueOf(port));
        logger.info("Generate local dns port successfully.");
    }

    /**
     * SpasKeyManager writes the keys into the context; success is judged only by both the access
     * key and the secret key being non-null afterwards.
     */
    private static void getSecureToken(EdasPreferenceModel.EdasServiceConnectModel model, EdasRegistryContext connectContext, EdasServiceConnectLogger logger)
            throws Exception {
        logger.info("Get secure token...");
        SpasKeyManager.setSecureToken(model, connectContext);
        if (connectContext.getAccessKey() != null && connectContext.getSecretKey() != null) {
            logger.info("Get secure token successfully.");
        } else {
            throw new Exception("Failed to get secure token, please confirm your ak/sk is correct");
        }
    }

    /**
     * Does nothing when no MSE cluster is chosen or its id is "-1". An XXL-JOB cluster type
     * reserves the xxl-job port, overwriting one picked earlier, and stores the admin address
     * looked up by region and cluster id. Any other type stores the registry host as the address
     * server.
     */
    private static void getRegistryDomain(EdasPreferenceModel.EdasServiceConnectModel model,
                                          EdasRegistryContext connectContext, EdasServiceConnectLogger logger) throws Exception {

        MseClusterModel mseClusterModel = model.getMseCluster();
        MseClusterTypeModel mseClusterType = model.getMseClusterType();
        if (mseClusterModel != null && !"-1".equals(mseClusterModel.getId())) {
            if (StringUtils.equals(mseClusterType.getId(), "XXL-JOB")) {
                logger.info("Get xxl-job domain...");
                setXxlJobPort(model, connectContext, logger);
                connectContext.setXxlJobAdminAddress(MseRegistryManager.getXxlJobClusterDomain(model.getRegion().getRegionId(), mseClusterModel.getId()));
                logger.info("Get xxl-job domain.");
            } else {
                logger.info("Get registry domain...");
                connectContext.setAddressServerHost(EdasComponentUtils.getMseRegistry(model));
                logger.info("Get registry domain.");
            }
        }

    }

    /**
     * Must follow getSecureToken, since it persists the keys that step put into the context; the
     * log line names where they are stored.
     */
    private static void storeSpasKey(EdasRegistryContext connectContext, EdasServiceConnectLogger logger) {
        logger.info("Store spas key...");
        SpasKeyManager.storeSpasKey(connectContext);
        logger.info("Store spas key successfully, you can check it in " + SpasKeyManager.EDAS_SPAS_KEY);
    }

    /**
     * Each download helper below only forwards to EdasLocalEnvUtils and passes its exceptions
     * through to patch.
     */
    private static void downloadSocksPandora(EdasServiceConnectLogger logger, Project project) throws Exception {
        EdasLocalEnvUtils.downloadSocksPandora(project, logger);
    }

    private static void downloadEdasNioSocksJar(EdasServiceConnectLogger logger, Project project) throws Exception {
        EdasLocalEnvUtils.downloadEdasNioSocksJar(logger, project);
    }

    private static void downloadConnectAgent(EdasServiceConnectLogger logger, Project project) throws Exception {
        EdasLocalEnvUtils.downloadConnectAgent(logger, project);
    }

    private static void downloadEtrans(EdasServiceConnectLogger logger, Project project) throws Exception {
        EdasLocalEnvUtils.downloadEtrans(logger, project);
    }

    /**
     * Thin hook used only from the failure path of patch.
     */
    private static void cleanResource(EdasRegistryContext connectContext) {
        connectContext.cleanResource();
    }

    /**
     * Works on the first proxy in the profile only. With service DNS on, the configured service
     * namespace replaces that proxy's namespace and is stored in the context for
     * updateServiceList. The deployment name is stored before the apply call, so it is in the
     * context even if the apply fails. A null pod name is treated as failure, and a valid pod name
     * is stored for portForward.
     */
    private static void applyProxyDeployment(Executor executor, EdasPreferenceModel.EdasServiceConnectModel model, EdasRegistryContext connectContext, Project project, EdasServiceConnectLogger logger) throws Exception {
        String regionId = model.getRegion().getRegionId();
        EdasProxyProfile proxyProfile = connectContext.getProxyProfile();

        EdasProxyModel proxyModel = proxyProfile.getProxyList().get(0);
        String configFile = proxyModel.getConfigFile();
        if (model.getAdvanceModel() != null && model.getAdvanceModel().isEnableServiceDns()) {
            String serviceNameSpace = model.getAdvanceModel().getServiceNameSpace();
            proxyModel.setK8sNamespace(serviceNameSpace);
            connectContext.setServiceNameSpace(serviceNameSpace);
        }
        String k8sNamespace =proxyModel.getK8sNamespace();
        String deploymentName = EdasContainerHelper.generateProxyDeployName();
        String runId = EdasContainerHelper.generateRunId(model.getApp().getAppName());
        String kubeCtl = KubeCtlManager.getTargetKubectl();
        connectContext.setProxyDeploymentName(deploymentName);
        String podName = EdasLocalEnvUtils.applyNewProxyDeployment(logger, project, kubeCtl, configFile, deploymentName, runId, k8sNamespace, regionId);
        if (podName == null) {
            throw new Exception("PodName in proxy deployment is null");
        }
        connectContext.setProxyPodName(podName);
    }

    /**
     * Points cluster services at this machine. The operator id combines host name, time to the
     * millisecond and thread id, for example host:dev-box;time:…;thread-id:42, so each run gets
     * its own id. Every service is checked for exclusivity before any is changed, so a single
     * conflict leaves all of them untouched. Each map entry gives a service port, and the target
     * port is the local server port.
     */
    private static void updateServiceList(Executor executor, EdasPreferenceModel.EdasServiceConnectModel model, EdasRegistryContext connectContext, Project project, EdasServiceConnectLogger logger) throws Exception {
        EdasProxyProfile proxyProfile = connectContext.getProxyProfile();

        EdasProxyModel proxyModel = proxyProfile.getProxyList().get(0);
        String configFile = proxyModel.getConfigFile();
        String deploymentName = connectContext.getProxyDeploymentName();
        String kubeCtl = KubeCtlManager.getTargetKubectl();
        String targetPort = model.getServerPort();
        String serviceNameSpace = connectContext.getServiceNameSpace();
        String runId = EdasContainerHelper.generateRunId(model.getApp().getAppName());
        Map<String,String> serviceAndPort = model.getAdvanceModel().getServicePortMap();
        List<String> serviceNameList = new ArrayList<>();
        for(String serviceName : serviceAndPort.keySet()) {
            serviceNameList.add(serviceName);
        }
        connectContext.setServiceNameList(serviceNameList);
        connectContext.setServiceNameSpace(serviceNameSpace);
        String formattedNow = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd-HH-mm-ss-SSS"));
        String hostName = InetAddress.getLocalHost().getHostName();
        long threadId = Thread.currentThread().getId();
        String operatorId = String.format("host:%s;time:%s;thread-id:%s",hostName,formattedNow,threadId);
        connectContext.setOperatorId(operatorId);
        if (checkExclusivity(kubeCtl, configFile, serviceNameList, serviceNameSpace, operatorId, logger)) {
            for(String serviceName : serviceAndPort.keySet()) {
                updateService(kubeCtl, configFile, serviceName, serviceNameSpace, serviceAndPort.get(serviceName), targetPort, deploymentName, runId, operatorId, logger);
            }
        } else {
            throw new Exception("serviceList exclusivity check failed");
        }
    }

    /**
     * Returns false as soon as an existing service carries an operator annotation different from
     * operatorId. Because the id includes a millisecond timestamp, an annotation left by any other
     * run makes the check fail. Services that do not exist are skipped, and an empty annotation
     * output counts as no owner.
     */
    private static boolean checkExclusivity(String kubeCtl, String configFile, List<String> serviceNameList, String serviceNameSpace, String operatorId, EdasServiceConnectLogger logger) throws Exception {
        for(String serviceName : serviceNameList) {
            StringBuilder annotationsJson = new StringBuilder();
            if(!EtransManager.checkServiceIfExist(kubeCtl, configFile, serviceName, serviceNameSpace, logger)){
                continue;
            }

            if(!EtransManager.outputAnnotations(kubeCtl, configFile, serviceName, serviceNameSpace, logger, annotationsJson)) {
                throw new Exception("output annotation failed");
            }
            if(!annotationsJson.isEmpty()) {
                // Parses the annotations JSON into a plain string map; a parse error propagates as
                // an exception and aborts the patch.
                Map<String, String> annotations = new ObjectMapper().readValue(annotationsJson.toString(), Map.class);
                if (annotations.containsKey("alibaba-cloud-toolkit/k8s-service-operator") && !annotations.get("alibaba-cloud-toolkit/k8s-service-operator").equals(operatorId)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * A missing service is created as ClusterIP from port to targetPort for the proxy deployment,
     * then annotated as created by this operator. An existing ExternalName service is refused. Any
     * other existing service first has its current selectors and ports saved in annotations. Only
     * after that are its ports overwritten and its selector replaced by etrans=runId. Every
     * kubectl step that reports failure throws.
     */
    private static void updateService(String kubeCtl, String configFile, String serviceName, String serviceNameSpace, String port, String targetPort, String deploymentName, String runId, String operatorId, EdasServiceConnectLogger logger) throws Exception {
        if (!EtransManager.checkServiceIfExist(kubeCtl, configFile, serviceName, serviceNameSpace, logger)) {
            List<Map<String,String>> portConfigList = new ArrayList<>();
            HashMap<String,String> portConfig = new HashMap<>();
            portConfig.put("targetPort",targetPort);
            portConfig.put("port",port);
            portConfigList.add(portConfig);
            if (!EtransManager.createService(kubeCtl, deploymentName, serviceName, portConfigList, serviceNameSpace, "ClusterIP", configFile, logger)) {
                throw new Exception("create service failed");
            }
            Map<String,String> annotationMap = new HashMap<>();
            annotationMap.put("alibaba-cloud-toolkit/k8s-service-operator",operatorId);
            annotationMap.put("alibaba-cloud-toolkit/k8s-service-operation","create");
            if (!EtransManager.annotateAddService(kubeCtl, configFile, serviceName, serviceNameSpace, logger, annotationMap)) {
                throw new Exception("add annotation failed");
            }
        } else {
            StringBuilder type = new StringBuilder();
            if(!EtransManager.outputType(kubeCtl, configFile, serviceName, serviceNameSpace, logger, type)) {
                throw new Exception("output type failed");
            }
            if(type.toString().equals("ExternalName")){
                throw new Exception("There are ExternalName type service which can not be change!");
            }
            StringBuilder selectors = new StringBuilder();
            if(!EtransManager.outputSelectors(kubeCtl, configFile, serviceName, serviceNameSpace, logger, selectors)) {
                throw new Exception("output selectors failed");
            }
            StringBuilder ports = new StringBuilder();
            if(!EtransManager.outputPorts(kubeCtl, configFile, serviceName, serviceNameSpace, logger, ports)) {
                throw new Exception("output ports failed");
            }
            // The annotation is written before ports and selector are changed, so the original
            // values are already on the service if a later update fails.
            Map<String,String> annotationMap = new HashMap<>();
            annotationMap.put("alibaba-cloud-toolkit/k8s-service-operator",operatorId);
            annotationMap.put("alibaba-cloud-toolkit/k8s-service-operation","update");
            annotationMap.put("alibaba-cloud-toolkit/k8s-service-selectors",selectors.toString());
            annotationMap.put("alibaba-cloud-toolkit/k8s-service-ports",ports.toString());
            if (!EtransManager.annotateAddService(kubeCtl, configFile, serviceName, serviceNameSpace, logger, annotationMap)) {
                throw new Exception("add annotation failed");
            }
            List<Map<String,String>> portConfigList = new ArrayList<>();
            HashMap<String,String> portConfig = new HashMap<>();
            portConfig.put("port",port);
            portConfig.put("targetPort",targetPort);
            portConfigList.add(portConfig);
            if(!EtransManager.updateServicePort(kubeCtl, configFile, serviceName, portConfigList, serviceNameSpace, logger)) {
                throw new Exception("update service port failed");
            }
            Map<String,String> newSelectorMap = new HashMap<>();
            newSelectorMap.put("etrans",runId);
            if(!EtransManager.updateServiceSelector(kubeCtl, configFile, serviceName, newSelectorMap, serviceNameSpace, logger)) {
                throw new Exception("update service selector failed");
            }
        }
    }

    /**
     * Forwards pod port 22 to a local port found in 6571–7571. The process is stored in the
     * context before checking it, so the failure path can still reach it when the check fails.
     */
    private static void portForward(Executor executor, EdasPreferenceModel.EdasServiceConnectModel model, EdasRegistryContext connectContext, Project project, EdasServiceConnectLogger logger) throws Exception {
        String configFile = connectContext.getKubernetesConfig();
        String k8sNamespace = connectContext.getKubernetesNamespace();
        String podName = connectContext.getProxyPodName();
        String kubeCtl = KubeCtlManager.getTargetKubectl();
        int localSshPort = PortManager.getAvailablePortForTcp(6571,7571);
        connectContext.setLocalSshPort(localSshPort);
        Process p = EtransManager.portForward(kubeCtl,configFile,podName,localSshPort,22, k8sNamespace);
        connectContext.setPortForwardProcess(p);
        boolean success = EtransManager.checkPortForwardIfSuccess(p, localSshPort, null, logger);
        if(!success){
            throw new Exception("Failed to execute kubectl port-forward");
        }
    }

    /**
     * Both log lines bracket the call, so a missing success line in the log marks etrans as the
     * failing step.
     */
    private static void startEtrans(Executor executor, EdasPreferenceModel.EdasServiceConnectModel model, EdasRegistryContext connectContext, Project project, EdasServiceConnectLogger logger) throws Exception {
        logger.info("Start etrans...");
        EtransManager.startEtrans(executor, model, connectContext, project, logger);
        logger.info("Start etrans successfully.");
    }

    /**
     * Runs after startEtrans, so the properties are written from a context that already holds
     * every port and address.
     */
    private static void updateConnectAgentProperties(EdasPreferenceModel.EdasServiceConnectModel model, EdasRegistryContext connectContext, EdasServiceConnectLogger logger) {
        ConnectAgentManager.updatePropertiesFile(model, connectContext, logger);
    }

    /**
     * Hands over the caller's parameter list and environment map together with the filled context,
     * and logs the parameter string the manager returns.
     */
    private static void setupJVMParams(List<String> vmParams, Map<String, String> environments, boolean isRunTomcatProfile, EdasPreferenceModel.EdasServiceConnectModel model, EdasRegistryContext connectContext, EdasServiceConnectLogger logger) throws Exception {
        logger.info("Setup jvm params...");
        String params = EdasRegistryJvmParamManager.setupJVMParams(vmParams, environments, isRunTomcatProfile, model, connectContext);
        logger.info("Setup jvm params successfully, params: " + params);
    }

    /**
     * Joins the two names with a colon; for example demo and App give demo:App.
     */
    private static String getCachedProjectConfigurationKey(String projectName, String configurationName) {
        return projectName + ":" + configurationName;
    }

    /**
     * With flow control on, the ARMS agent is downloaded and, for DPATH only, prepareDpath must
     * succeed or the run fails, telling the user to add the app and group to full-link flow
     * control. With flow control off, a random UUID is stored as the app id.
     */
    private static void initFlowControl(
        Project project,
        EdasPreferenceModel.EdasServiceConnectModel model,
        EdasRegistryContext connectContext,
        EdasServiceConnectLogger logger
    ) throws Exception {
        if (model.isEnableFlowControl()) {
            downloadArmsAgent(connectContext, logger, project);
            if (EdasFlowControlType.DPATH.equals(connectContext.getFlowControlType())) {
                if (!EdasComponentUtils.prepareDpath(model, connectContext, logger)) {
                    throw new Exception("准备全链路环境失败，请确认当前应用及分组已加入全链路流控。");
                }
            }
        } else {
            connectContext.setAppId(UUID.randomUUID().toString());
        }
    }

    /**
     * Called only when ArmsAgentManager.useArmsAgent allows it, right after the agent download in
     * patch.
     */
    private static void updateArmsAgentProperties(EdasPreferenceModel.EdasServiceConnectModel model, EdasRegistryContext connectContext, EdasServiceConnectLogger logger) throws Exception {
        ArmsAgentManager.updateAgentProperties(connectContext, model);
    }

    /**
     * Only the Kubernetes proxy path needs kubectl, so it is fetched there alone.
     */
    private static void downloadKubectl(EdasServiceConnectLogger logger, Project project) throws Exception {
        EdasLocalEnvUtils.downloadKubectl(logger, project);
    }

    /**
     * Used both by the ARMS agent step and by initFlowControl, and the context is passed along
     * with the logger and project.
     */
    private static void downloadArmsAgent(
            EdasRegistryContext connectContext,
            EdasServiceConnectLogger logger,
            Project project
    ) throws Exception {
        EdasLocalEnvUtils.downloadArmsAgent(connectContext, logger, project);
    }
}
