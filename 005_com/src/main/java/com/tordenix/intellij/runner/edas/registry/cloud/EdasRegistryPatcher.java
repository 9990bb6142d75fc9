/*
 * Prepares a run configuration for a cloud-connected launch. patch opens a per-configuration log,
 * shows a notice, then fills one EdasRegistryContext step by step: a proxy profile, three local
 * ports from PortManager, and product-specific keys or a registry address. It then makes sure
 * several helper artifacts are on disk, starts etrans, and hands the caller's VM parameter list
 * and environment map to EdasRegistryJvmParamManager. Later steps read what earlier ones stored in
 * the context, so the order in patch matters. The first exception in any step skips all remaining
 * steps, shows an error dialog and is written to the log.
 */
package com.tordenix.intellij.runner.edas.registry.cloud;

import com.tordenix.intellij.config.EdasStore;
import com.tordenix.intellij.core.EventDomainEnum;
import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.core.RDataHelper;
import com.tordenix.intellij.core.REvent;
import com.tordenix.intellij.core.TraceTypeEnum;
import com.tordenix.intellij.model.edas.EdasAppGroupModel;
import com.tordenix.intellij.model.edas.EdasAppModel;
import com.tordenix.intellij.model.edas.EdasRegionModel;
import com.tordenix.intellij.model.edas.MseClusterModel;
import com.tordenix.intellij.model.edas.config.EdasPreferenceModel;
import com.tordenix.intellij.model.edas.config.EdasProxyModel;
import com.tordenix.intellij.model.edas.config.EdasProxyProfile;
import com.tordenix.intellij.model.edas.config.EdasProxyType;
import com.tordenix.intellij.model.edas.exception.EdasEtransStartException;
import com.tordenix.intellij.model.edas.registry.cloud.EdasRegistryConstants;
import com.tordenix.intellij.model.edas.registry.cloud.EdasRegistryContext;
import com.tordenix.intellij.runner.edas.registry.PatchResult;
import com.tordenix.intellij.service.edas.registry.EdasServiceConnectLogger;
import com.tordenix.intellij.service.edas.registry.EdasServiceConnectUtils;
import com.tordenix.intellij.service.edas.registry.PortManager;
import com.tordenix.intellij.service.edas.registry.cloud.ArmsAgentManager;
import com.tordenix.intellij.service.edas.registry.cloud.ConnectAgentManager;
import com.tordenix.intellij.service.edas.registry.cloud.DpathManager;
import com.tordenix.intellij.service.edas.registry.cloud.EdasNioSocksJarManager;
import com.tordenix.intellij.service.edas.registry.cloud.EdasRegistryJvmParamManager;
import com.tordenix.intellij.service.edas.registry.cloud.EtransManager;
import com.tordenix.intellij.service.edas.registry.cloud.MseRegistryManager;
import com.tordenix.intellij.service.edas.registry.cloud.SocksPandoraManager;
import com.tordenix.intellij.service.edas.registry.cloud.SpasKeyManager;
import com.tordenix.intellij.util.ExceptionUtils;
import com.tordenix.intellij.util.PluginUtils;
import com.intellij.execution.Executor;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.progress.util.ProgressIndicatorBase;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Condition;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.jetbrains.annotations.NotNull;

/**
 * Only static helpers and no fields. Each patch call builds its own context, logger, semaphores
 * and deadlines, so nothing declared in this class is shared between calls.
 */
public class EdasRegistryPatcher {
    /**
     * Runs every preparation step in order and returns a PatchResult. Only when all steps finish
     * are the context attached and success set to true. When any step throws, the rest are
     * skipped, an alert and log entry are produced, and the result is returned without setContext
     * or setSuccess being called. The caller's vmParams and environments are passed straight to
     * setupJVMParams, which is the last step able to fail the patch.
     */
    public static PatchResult patch(Executor executor, Project project, String configName,
                                    List<String> vmParams, Map<String, String> environments,
                                    boolean isTomcatProfile,
                                    EdasPreferenceModel.WorkSpace workSpace,
                                    EdasPreferenceModel.EdasServiceConnectModel connectModel) {
        // Starts as null so the catch and finally blocks can tell whether getLogger got far enough
        // to create a logger. If it did not, they skip logging and closing.
        EdasServiceConnectLogger logger = null;
        // Created before the try so there is always something to return, even when the very first
        // step throws.
        PatchResult result = new PatchResult();
        try {
            String projectName = project.getName();
            // The logger is created before anything else so every later step can write to the same
            // per-configuration file. If creating it throws, the catch block only prints the stack
            // and shows the alert.
            logger = getLogger(projectName, configName);
            // show info
            showTips(project, workSpace, connectModel);
            EdasRegistryContext connectContext = new EdasRegistryContext();
            connectContext.setProject(project);
            connectContext.setConfigName(configName);
            connectContext.setExecutor(executor);
            // Must run before startEtrans, which receives the context holding this profile. It
            // throws when a profile id is configured but no stored profile matches it.
            setProxyProfile(connectModel, connectContext, logger);
            // The three port searches use disjoint ranges (12200–12300, 1080–1180, 7000–7100), so
            // the HSF, socks and DNS ports chosen in one patch can never be the same number.
            setHsfPort(connectModel, connectContext, logger);
            setLocalSocksPort(connectModel, connectContext, logger);
            setLocalDnsPort(connectModel, connectContext, logger);
            // edas and sae
            if (connectModel.isEdasOrSaeProduct()) {
                getSecureToken(connectModel, connectContext, logger);
                initFlowControl(project, connectModel, connectContext, logger);
                storeSpasKey(connectContext, logger);
                downloadSocksPandora(project, connectModel, logger);
            } else if (connectModel.isMseProduct()) {
                getRegistryDomain(connectModel, connectContext, logger);
            }
            // These three downloads run for every product, one after another. Each returns at once
            // when its artifact is already present, so only the first launch pays the cost.
            downloadEtrans(logger, project);
            downloadEdasNioSocksJar(logger, project);
            downloadAgent(logger, project);
            // Runs only after all downloads and after ports and proxy are in the context, since it
            // receives both the model and the filled context.
            startEtrans(executor, connectModel, connectContext, project, logger);
            updateAgentProperties(connectModel, connectContext, logger);
            setupJVMParams(vmParams, environments, isTomcatProfile, connectModel,
                    connectContext, logger);
            // Telemetry runs last and catches everything itself, so a reporting failure never
            // turns a completed patch into a failure.
            report(connectModel, connectContext);
            result.setContext(connectContext);
            result.setSuccess(true);
        } catch (Throwable ex) {
            ex.printStackTrace();
            String msg = "端云互联启用失败: " + ex.getMessage();
            // Only an EdasEtransStartException gets the extra hint pointing the user to the
            // one-click diagnosis on the settings panel. Every other failure shows just the prefix
            // plus the exception message.
            if (ex instanceof EdasEtransStartException) {
                msg += "\n您也可以使用 端云互联 配置面板上的\"一键诊断\"来协助排查问题。";
            }
            EdasServiceConnectUtils.alertError(msg);
            if (logger != null) {
                logger.info(msg);
                logger.info(ExceptionUtils.getExceptionStack(ex));
            }
        } finally {
            if (logger != null) {
                // Closed on both the success and the failure path, so the log file handle opened
                // by getLogger is released after every patch call that created it.
                logger.close();
            }
        }
        return result;
    }

    /**
     * Sends one telemetry event whose type depends on the product. EDAS and SAE attach the
     * context's tenant id; MSE attaches the selected cluster's instance id. Every event also
     * carries the device id. A model matching none of the three sends nothing.
     */
    private static void report(EdasPreferenceModel.EdasServiceConnectModel model,
                               EdasRegistryContext connectContext) {
        try {
            // Shared payload for whichever branch matches. deviceId is put first so it is present
            // in every event.
            Map<String, String> data = new HashMap<>();
            data.put("deviceId", RDataHelper.getInstance().getDeviceId());
            if (model.isEdasProduct()) {
                data.put("tenantId", connectContext.getTenantId());
                RDataHelper.getInstance().addREvent(REvent.builder()
                        .domain(EventDomainEnum.CLOUD.name())
                        .eventType(EventTypeEnum.EDAS_SERVICE_CONNECT)
                        .traceType(TraceTypeEnum.NORMAL)
                        .traceId(PluginUtils.generateTraceId(EventTypeEnum.EDAS_SERVICE_CONNECT))
                        .extraInfo(data)
                        .build());
            } else if (model.isSaeProduct()) {
                data.put("tenantId", connectContext.getTenantId());
                RDataHelper.getInstance().addREvent(REvent.builder()
                        .domain(EventDomainEnum.CLOUD.name())
                        .eventType(EventTypeEnum.SAE_SERVICE_CONNECT)
                        .traceType(TraceTypeEnum.NORMAL)
                        .traceId(PluginUtils.generateTraceId(EventTypeEnum.SAE_SERVICE_CONNECT))
                        .extraInfo(data)
                        .build());
            } else if (model.isMseProduct()) {
                // Reads the cluster from the model rather than the context. getRegistryDomain has
                // already rejected a null cluster on this branch, so this dereference runs only
                // after that check passed.
                data.put("instanceId", model.getMseCluster().getInstanceId());
                RDataHelper.getInstance().addREvent(REvent.builder()
                        .domain(EventDomainEnum.CLOUD.name())
                        .eventType(EventTypeEnum.MSE_SERVICE_CONNECT)
                        .traceType(TraceTypeEnum.NORMAL)
                        .traceId(PluginUtils.generateTraceId(EventTypeEnum.MSE_SERVICE_CONNECT))
                        .extraInfo(data)
                        .build());

            }

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Builds the notice text. Example: a PROJECT workspace named demo in subscribe-only mode gives
     * the project prefix plus "demo:", the enabled phrase and the subscribe-only suffix. Any other
     * workspace type uses the module prefix. Extra lines are appended with the utility separator.
     */
    private static String getTipsMsg(EdasPreferenceModel.WorkSpace workSpace,
                                     EdasPreferenceModel.EdasServiceConnectModel connectModel,
                                     boolean subscribeOnly) {
        String subscribeOnlyMode = "";
        if (subscribeOnly) {
            subscribeOnlyMode = "(只订阅模式)";
        }
        String workspacePrefix = workSpace.getType() == EdasPreferenceModel.Type.PROJECT ? "项目 " + workSpace.getName() : "模块 " + workSpace.getName();
        String msg = workspacePrefix + ":" + "端云互联" + "已启用" + subscribeOnlyMode;
        // The "initialising, please wait" line appears only for EDAS or SAE while Pandora is still
        // missing, because only that branch downloads it.
        if (connectModel.isEdasOrSaeProduct() && !SocksPandoraManager.isSocksPandoraDownloaded()) {
            msg += EdasServiceConnectUtils.getLineSeperator() + "* 本地环境即将初始化，请稍候；";
        }
        // The hint about turning the notice off is shown whenever auto-close is not enabled,
        // including when there is no advance model at all.
        if (connectModel.getAdvanceModel()==null||!connectModel.getAdvanceModel().isAutoCloseTips()) {
            msg += EdasServiceConnectUtils.getLineSeperator() + "* 此提示可通过端云互联高级配置自动关闭；";
        }
        return msg;
    }

    /**
     * Chooses between a self-closing progress notice and a dialog that needs a click. Auto-close
     * needs a non-null advance model with the flag on and a positive delay. A flag with a zero or
     * negative delay falls back to the dialog.
     */
    private static void showTips(Project project, EdasPreferenceModel.WorkSpace workSpace,
                                 EdasPreferenceModel.EdasServiceConnectModel connectModel) throws Exception {
        boolean subscribeOnly = connectModel.isSubscribeOnly();
        String msg = getTipsMsg(workSpace, connectModel, subscribeOnly);
        boolean autoClose = connectModel.getAdvanceModel() != null && connectModel.getAdvanceModel().isAutoCloseTips();
        long timeout = 0L;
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
     * Shows the message in a non-cancellable modal progress whose task just sleeps for the
     * timeout. On the UI thread the caller is held until the sleep ends. From any other thread the
     * work is queued and this method returns immediately without waiting.
     */
    private static void showTipsAutoClose(Project project, String msg, long timeout) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    ProgressIndicator indicator = ProgressManager.getInstance().getProgressIndicator();
                    indicator.setText(msg);
                    // A fraction of 1 shows a full bar, because there is no real progress to
                    // report.
                    indicator.setFraction(1);
                    Thread.sleep(timeout);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        if (ApplicationManager.getApplication().isDispatchThread()) {
            ProgressManager.getInstance().runProcessWithProgressSynchronously(runnable,
                    "端云互联", false, project);
        } else {
            // ModalityState.any() lets the queued notice run even while another modal dialog is
            // open, rather than waiting for it to close.
            ApplicationManager.getApplication().invokeLater(new Runnable() {
                @Override
                public void run() {
                    ProgressManager.getInstance().runProcessWithProgressSynchronously(runnable,
                            "端云互联", false, project);
                }
            }, ModalityState.any());
        }
    }

    /**
     * Shows an info dialog but bounds how long the patch thread waits for it. The dialog must
     * start within three seconds, and once it has, the thread waits at most five more seconds for
     * the user to close it. After that patch continues whether or not the dialog is still open.
     */
    private static void showTipsWithConfirm(String msg) throws Exception {
        long showTipsTime = System.currentTimeMillis() + 3000L;
        // Passed to invokeLater so a queued dialog that has not started within three seconds is
        // dropped instead of popping up late, after the launch has moved on.
        Condition<Object> expired = new Condition<Object>() {
            @Override
            public boolean value(Object o) {
                return System.currentTimeMillis() > showTipsTime;
            }
        };
        // shown is released just before the dialog opens and known just after it closes. Both
        // start at zero so each tryAcquire succeeds only after the matching release.
        final Semaphore shown = new Semaphore(0);
        final Semaphore known = new Semaphore(0);
        final String finalMsg = msg;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                shown.release(1);
                Messages.showInfoMessage(finalMsg, "Info");
                known.release(1);
            }
        };
        // On the UI thread invokeAndWait runs the dialog inline. Both semaphores are therefore
        // released before the polling loop, which exits on its first check.
        if (ApplicationManager.getApplication().isDispatchThread()) {
            ApplicationManager.getApplication().invokeAndWait(runnable, ModalityState.any());
        } else {
            ApplicationManager.getApplication().invokeLater(runnable, ModalityState.any(), expired);
        }
        boolean isShown = false;
        // Polls once per second until the dialog has started or the deadline passes. Example: if
        // the UI thread stays busy for four seconds, checks at roughly 0, 1, 2 and 3 seconds all
        // fail, the loop leaves with isShown false, and the expired condition keeps the dialog
        // from ever showing.
        while (true) {
            isShown = shown.tryAcquire(1);
            if (isShown || System.currentTimeMillis() > showTipsTime) {
                break;
            }
            Thread.sleep(1000L);
        }
        // The five-second wait is skipped when the dialog never started, since known would never
        // be released.
        if (isShown) {
            known.tryAcquire(5L, TimeUnit.SECONDS);
        }
    }

    /**
     * Example: project shop and configuration App give EDAS_LOGS_PROJECT/shop/App.log using the
     * platform separator, so each run configuration has its own log file.
     */
    private static String getLogPath(String projectName, String configName) {
        return EdasRegistryConstants.EDAS_LOGS_PROJECT + File.separator +
                projectName + File.separator + configName + ".log";
    }


    private static EdasServiceConnectLogger getLogger(String projectName,
                                                      String configName) throws Exception {
        String file = getLogPath(projectName, configName);
        return new EdasServiceConnectLogger(file);
    }


    private static void setProxyProfile(EdasPreferenceModel.EdasServiceConnectModel model,
                                        EdasRegistryContext connectContext, EdasServiceConnectLogger logger)
            throws Exception {
        if (StringUtils.isNotEmpty(model.getProxyProfileId())) {
            EdasStore edasStore = ServiceManager.getService(EdasStore.class);
            EdasPreferenceModel preferenceModel = edasStore.getModel();
            EdasProxyProfile proxyProfile = preferenceModel.getProxyProfileById(model.getProxyProfileId());
            if (proxyProfile == null) {
                throw new Exception(String.format("未配置代理(%s)", model.getProxyProfileId()));
            }
            connectContext.setProxyProfile(proxyProfile);
        } else {
            EdasProxyProfile proxyProfile = new EdasProxyProfile();
            proxyProfile.setName("auto-generated");
            List<EdasProxyModel> proxyModels = new ArrayList<>();
            String[] hostPort = model.getSshGatewayIp().split(":", 2);
            String host = hostPort[0];
            int port;
            if (hostPort.length > 1) {
                port = Integer.parseInt(hostPort[1]);
            } else {
                port = 22;
            }
            EdasProxyModel proxyModel = new EdasProxyModel(EdasProxyType.SSH.getType(), host, port,
                    model.getSshUser(), model.getSshPassword());
            proxyModels.add(proxyModel);
            proxyProfile.setProxyList(proxyModels);
            connectContext.setProxyProfile(proxyProfile);
        }
        // Logged for both branches, so the log always shows which profile name the run used.
        logger.info("Using proxy profile: " + connectContext.getProxyProfile().getName());
    }

    private static void setHsfPort(EdasPreferenceModel.EdasServiceConnectModel model,
                                   EdasRegistryContext connectContext, EdasServiceConnectLogger logger)
            throws Exception {
        logger.info("Generate hsf port...");
        // PortManager signals that nothing was found with -1, which is turned into an exception so
        // the patch stops before etrans is started without a port. The value is stored as a string
        // for the context.
        int hsfPort = PortManager.getAvailablePort(12200, 12300);
        if (hsfPort == -1) {
            throw new Exception("No available port(12200 - 12300) found for HSF");
        }
        connectContext.setHsfPort(String.valueOf(hsfPort));
        logger.info("Generate hsf port successfully.");
    }


    private static void setLocalSocksPort(EdasPreferenceModel.EdasServiceConnectModel model,
                                          EdasRegistryContext connectContext,
                                          EdasServiceConnectLogger logger)
            throws Exception {
        logger.info("Generate local connect port...");
        // Same rule as the HSF port, in the 1080–1180 range. A result of -1 aborts the patch.
        int socksPort = PortManager.getAvailablePort(1080, 1180);
        if (socksPort == -1) {
            throw new Exception("No available port(1080 - 1180) found for local connect port.");
        }
        connectContext.setLocalSocksPort(String.valueOf(socksPort));
        logger.info("Generate local connect port successfully.");
    }

    private static void setLocalDnsPort(EdasPreferenceModel.EdasServiceConnectModel model,
                                        EdasRegistryContext connectContext,
                                        EdasServiceConnectLogger logger) throws Exception {
        logger.info("Generate local dns port...");
        // Same rule again, in the 7000–7100 range for the local DNS port.
        int port = PortManager.getAvailablePort(7000, 7100);
        if (port == -1) {
            throw new Exception("No available port(7000 - 7100) found for local dns port.");
        }
        connectContext.setLocalDnsPort(String.valueOf(port));
        logger.info("Generate local dns port successfully.");
    }

    /**
     * SpasKeyManager writes the keys into the context rather than returning them. The check
     * afterwards treats a missing access or secret key as bad credentials and stops the patch
     * before the keys are stored or used.
     */
    private static void getSecureToken(EdasPreferenceModel.EdasServiceConnectModel model,
                                       EdasRegistryContext connectContext, EdasServiceConnectLogger logger)
            throws Exception {
        logger.info("Get secure token...");
        SpasKeyManager.getSecureToken(model, connectContext);
        if (connectContext.getAccessKey() == null || connectContext.getSecretKey() == null) {
            throw new Exception("Failed to get secure token, please confirm your ak/sk is correct");
        }
        logger.info("Get secure token successfully.");

    }

    /**
     * MSE only. It needs both a region and a real cluster selection, then stores the intranet
     * registry host in the context as the address server host. A cluster id of "-1" is treated the
     * same as no cluster.
     */
    private static void getRegistryDomain(EdasPreferenceModel.EdasServiceConnectModel model,
                                          EdasRegistryContext connectContext,
                                          EdasServiceConnectLogger logger) throws Exception {
        logger.info("Get registry domain...");
        EdasRegionModel region = model.getRegion();
        MseClusterModel cluster = model.getMseCluster();
        if (region == null) {
            throw new Exception("Region is null");
        }
        if (cluster == null || "-1".equals(cluster.getId())) {
            throw new Exception("Cluster is null");
        }
        String registry = MseRegistryManager.getIntranetRegistry(region.getRegionId(),
                cluster.getInstanceId());
        // A null lookup result stops the patch here instead of passing an empty address server
        // host to etrans.
        if (registry == null) {
            throw new Exception("Failed to get intranet domain for cluster");
        }
        connectContext.setAddressServerHost(registry);
        logger.info("Get registry domain.");
    }

    /**
     * Runs after getSecureToken and initFlowControl in patch, so it works on a context that
     * already holds the keys. The log line names the target location so users can inspect it.
     */
    private static void storeSpasKey(EdasRegistryContext connectContext,
                                     EdasServiceConnectLogger logger) {
        logger.info("Store spas key...");
        SpasKeyManager.storeSpasKey(connectContext);
        logger.info("Store spas key successfully, you can check it in " + SpasKeyManager.EDAS_SPAS_KEY);
    }


    /**
     * Ensures Pandora is present, blocking until a download attempt ends. It first tries a
     * cancellable modal progress on the UI thread. If that does not start within three seconds, it
     * runs the same download as a background task. The outcome is judged only by whether the file
     * exists afterwards.
     */
    private static void downloadSocksPandora(Project project,
                                             EdasPreferenceModel.EdasServiceConnectModel model,
                                             EdasServiceConnectLogger logger) throws Exception {
        if (SocksPandoraManager.isSocksPandoraDownloaded()) {
            logger.info("Pandora is already downloaded, ignore");
            return;
        }
        logger.info("Download pandora...");
        // started is released when the modal runnable begins, and finish when any runnable ends.
        // Starting at zero makes acquire and tryAcquire wait for those releases.
        final Semaphore started = new Semaphore(0);
        final Semaphore finish = new Semaphore(0);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    started.release(1);
                    ProgressIndicator indicator = ProgressManager.getInstance().getProgressIndicator();
                    indicator.setText("Downloading Pandora (70MB)");
                    // Exceptions are only logged inside the runnable. Success is decided later by
                    // isSocksPandoraDownloaded, and finish is still released in finally so the
                    // waiting thread wakes.
                    SocksPandoraManager.downloadSocksPandora(model, logger, indicator);
                } catch (Exception e) {
                    logger.info(e.getMessage());
                    logger.info(ExceptionUtils.getExceptionStack(e));
                } finally {
                    finish.release(1);
                }
            }
        };
        // One deadline drives both the expired condition for the queued task and the polling loop
        // below, so the fallback starts only after the queued task can no longer run.
        long fallbackToAsyncProgress = System.currentTimeMillis() + 3000L;
        Condition<Object> expired = new Condition<Object>() {
            @Override
            public boolean value(Object o) {
                return System.currentTimeMillis() >= fallbackToAsyncProgress;
            }
        };
        try {
            if (ApplicationManager.getApplication().isDispatchThread()) {
                // On the UI thread the modal progress runs inline. started and finish are
                // therefore released before the loop, and no fallback is started.
                ApplicationManager.getApplication().invokeAndWait(new Runnable() {
                    @Override
                    public void run() {
                        ProgressManager.getInstance().runProcessWithProgressSynchronously(runnable,
                                "端云互联", true, project);
                    }
                }, ModalityState.any());
            } else {
                logger.info("Download pandor not dispatch");
                ApplicationManager.getApplication().invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        ProgressManager.getInstance().runProcessWithProgressSynchronously(runnable,
                                "端云互联", true, project);
                    }
                }, ModalityState.any(), expired);
            }
        } catch (Exception ex) {
            finish.release(1);
            logger.info(ExceptionUtils.getExceptionStack(ex));
        }
        boolean isStarted = false;
        // Waits up to three seconds, checking each second, for the queued modal task to begin.
        while (true) {
            isStarted = started.tryAcquire();
            if (isStarted || System.currentTimeMillis() > fallbackToAsyncProgress) {
                break;
            }
            Thread.sleep(1000L);
        }
        // Not started by the deadline means the expired condition will discard the queued task.
        // The same download then runs asynchronously with a fresh indicator and releases finish
        // when it ends.
        if (!isStarted) {
            logger.info("Intellij IDEA UI thread seems freezing, fall back to background task to download pandora...");
            Task.Backgroundable backgroundable = new Task.Backgroundable(project, "端云互联", true) {
                @Override
                public void run(@NotNull ProgressIndicator indicator) {
                    indicator.setText("Downloading Pandora (70MB)");
                    try {
                        SocksPandoraManager.downloadSocksPandora(model, logger, indicator);
                    } catch (Exception e) {
                        logger.info(ExceptionUtils.getExceptionStack(e));
                    } finally {
                        finish.release(1);
                    }
                }
            };
            ProgressManager.getInstance().runProcessWithProgressAsynchronously(backgroundable,
                    new ProgressIndicatorBase());
        }
        // No timeout: the patch thread waits until whichever download actually ran has finished,
        // however long that takes.
        finish.acquire(1);
        // Checking the file rather than any exception covers both the modal and the background
        // path, since both swallow their errors.
        if (SocksPandoraManager.isSocksPandoraDownloaded()) {
            logger.info("Download pandora successfully, you can check it in " +
                    SocksPandoraManager.EDAS_SOCKS_PANDORA_SAR);
        } else {
            throw new Exception("Failed to download pandora");
        }
    }

    /**
     * Same start-or-fallback handshake as downloadSocksPandora, for the NIO socks jar. On the UI
     * thread the progress is run directly instead of through invokeAndWait. Both run it inline, so
     * the loop below exits on its first check.
     */
    private static void downloadEdasNioSocksJar(EdasServiceConnectLogger logger, Project project) throws Exception {
        if (EdasNioSocksJarManager.isDownloaded()) {
            logger.info("EdasNioSocksJar is already downloaded, ignore");
            return;
        }
        logger.info("Download EdasNioSocksJar...");
        final Semaphore started = new Semaphore(0);
        final Semaphore finish = new Semaphore(0);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    started.release(1);
                    ProgressIndicator indicator = ProgressManager.getInstance().getProgressIndicator();
                    indicator.setText("Downloading EdasNioSocksJar (20KB)");
                    // Errors are logged and swallowed. finish is always released so the waiting
                    // thread wakes, and isDownloaded afterwards decides the result.
                    EdasNioSocksJarManager.download(indicator, logger);
                } catch (Exception e) {
                    logger.info(e.getMessage());
                    logger.info(ExceptionUtils.getExceptionStack(e));
                } finally {
                    finish.release(1);
                }
            }
        };
        // Shared deadline for the expired condition and the polling loop, three seconds after
        // scheduling.
        long fallbackToAsyncProgress = System.currentTimeMillis() + 3000L;
        Condition<Object> expired = new Condition<Object>() {
            @Override
            public boolean value(Object o) {
                return System.currentTimeMillis() >= fallbackToAsyncProgress;
            }
        };
        try {
            if (ApplicationManager.getApplication().isDispatchThread()) {
                ProgressManager.getInstance().runProcessWithProgressSynchronously(runnable,
                        "Edas Nio Socks Jar", true, project);
            } else {
                ApplicationManager.getApplication().invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        ProgressManager.getInstance().runProcessWithProgressSynchronously(runnable,
                                "Edas Nio Socks Jar", true, project);
                    }
                }, ModalityState.any(), expired);
            }
        } catch (Exception e) {
            // Releases finish when scheduling throws so the acquire below does not hang.
            finish.release(1);
            logger.info(ExceptionUtils.getExceptionStack(e));
        }
        boolean isStarted = false;
        while (true) {
            isStarted = started.tryAcquire(1);
            if (isStarted || System.currentTimeMillis() > fallbackToAsyncProgress) {
                break;
            }
            Thread.sleep(1000L);
        }
        // Reached only when the queued modal task never began. It is discarded by the expired
        // condition, and this background task performs the download instead.
        if (!isStarted) {
            logger.info("Intellij IDEA UI thread seems freezing, fall back to background task to download etrans...");
            Task.Backgroundable backgroundable = new Task.Backgroundable(project, "EDAS NIO SOCKS JAR", true) {
                @Override
                public void run(@NotNull ProgressIndicator indicator) {
                    indicator.setText("Downloading Agent (20KB)");
                    try {
                        EdasNioSocksJarManager.download(indicator, logger);
                    } catch (Exception e) {
                        logger.info(ExceptionUtils.getExceptionStack(e));
                    } finally {
                        finish.release(1);
                    }
                }
            };
            ProgressManager.getInstance().runProcessWithProgressAsynchronously(backgroundable,
                    new ProgressIndicatorBase());
        }
        // Blocks without a timeout until one of the two runnables releases finish.
        finish.acquire(1);
        if (EdasNioSocksJarManager.isDownloaded()) {
            logger.info("Download agent successfully, you can check it in " +
                    EdasNioSocksJarManager.getPath());
        } else {
            throw new Exception("Failed to download agent");
        }
    }

    /**
     * Same handshake for the connect agent: a modal progress first, a background task if the UI
     * thread does not pick it up within three seconds, then a file check that decides success.
     */
    private static void downloadAgent(EdasServiceConnectLogger logger, Project project)
            throws Exception {
        if (ConnectAgentManager.isAgentDownloaded()) {
            logger.info("agent is already downloaded, ignore");
            return;
        }
        logger.info("Download agent...");
        final Semaphore started = new Semaphore(0);
        final Semaphore finish = new Semaphore(0);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    started.release(1);
                    ProgressIndicator indicator = ProgressManager.getInstance().getProgressIndicator();
                    indicator.setText("Downloading Agent (1MB)");
                    // Failures are logged only. finish is released in finally, and
                    // isAgentDownloaded afterwards decides whether patch continues.
                    ConnectAgentManager.downloadAgent(indicator, logger);
                } catch (Exception e) {
                    logger.info(e.getMessage());
                    logger.info(ExceptionUtils.getExceptionStack(e));
                } finally {
                    finish.release(1);
                }
            }
        };
        // Deadline for both the expired condition and the start polling below.
        long fallbackToAsyncProgress = System.currentTimeMillis() + 3000L;
        Condition<Object> expired = new Condition<Object>() {
            @Override
            public boolean value(Object o) {
                return System.currentTimeMillis() >= fallbackToAsyncProgress;
            }
        };
        try {
            if (ApplicationManager.getApplication().isDispatchThread()) {
                ProgressManager.getInstance().runProcessWithProgressSynchronously(runnable,
                        "Connect Agent", true, project);
            } else {
                ApplicationManager.getApplication().invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        ProgressManager.getInstance().runProcessWithProgressSynchronously(runnable,
                                "Connect Agent", true, project);
                    }
                }, ModalityState.any(), expired);
            }
        } catch (Exception e) {
            // Keeps the later acquire from waiting forever when nothing was scheduled.
            finish.release(1);
            logger.info(ExceptionUtils.getExceptionStack(e));
        }
        boolean isStarted = false;
        while (true) {
            isStarted = started.tryAcquire(1);
            if (isStarted || System.currentTimeMillis() > fallbackToAsyncProgress) {
                break;
            }
            Thread.sleep(1000L);
        }
        // The queued task can no longer run after the deadline, so the download is redone as an
        // asynchronous background task that releases finish.
        if (!isStarted) {
            logger.info("Intellij IDEA UI thread seems freezing, fall back to background task to download etrans...");
            Task.Backgroundable backgroundable = new Task.Backgroundable(project, "CONNECT AGENT", true) {
                @Override
                public void run(@NotNull ProgressIndicator indicator) {
                    indicator.setText("Downloading Agent (1MB)");
                    try {
                        ConnectAgentManager.downloadAgent(indicator, logger);
                    } catch (Exception e) {
                        logger.info(ExceptionUtils.getExceptionStack(e));
                    } finally {
                        finish.release(1);
                    }
                }
            };
            ProgressManager.getInstance().runProcessWithProgressAsynchronously(backgroundable,
                    new ProgressIndicatorBase());
        }
        // Waits for whichever path ran. A missing agent file after that aborts the patch.
        finish.acquire(1);
        if (ConnectAgentManager.isAgentDownloaded()) {
            logger.info("Download agent successfully, you can check it in " +
                    ConnectAgentManager.getAgentPath());
        } else {
            throw new Exception("Failed to download agent");
        }
    }

    /**
     * Same handshake for etrans. patch calls it before startEtrans, so when it throws the process
     * is never started.
     */
    private static void downloadEtrans(EdasServiceConnectLogger logger, Project project)
            throws Exception {
        if (EtransManager.isEtransDownloaded()) {
            logger.info("etrans is already downloaded, ignore");
            return;
        }
        logger.info("Download etrans...");
        final Semaphore started = new Semaphore(0);
        final Semaphore finish = new Semaphore(0);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    started.release(1);
                    ProgressIndicator indicator = ProgressManager.getInstance().getProgressIndicator();
                    indicator.setText("Downloading Etrans (10MB)");
                    // Exceptions stay inside the runnable. isEtransDownloaded afterwards is the
                    // only success test.
                    EtransManager.downloadEtrans(indicator, logger);
                } catch (Exception e) {
                    logger.info(e.getMessage());
                    logger.info(ExceptionUtils.getExceptionStack(e));
                } finally {
                    finish.release(1);
                }
            }
        };
        // Three-second window shared by the expired condition and the start polling.
        long fallbackToAsyncProgress = System.currentTimeMillis() + 3000L;
        Condition<Object> expired = new Condition<Object>() {
            @Override
            public boolean value(Object o) {
                return System.currentTimeMillis() >= fallbackToAsyncProgress;
            }
        };
        try {
            if (ApplicationManager.getApplication().isDispatchThread()) {
                ProgressManager.getInstance().runProcessWithProgressSynchronously(runnable,
                        "端云互联", true, project);
            } else {
                ApplicationManager.getApplication().invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        ProgressManager.getInstance().runProcessWithProgressSynchronously(runnable,
                                "端云互联", true, project);
                    }
                }, ModalityState.any(), expired);
            }
        } catch (Exception e) {
            // Prevents the acquire below from blocking when scheduling failed.
            finish.release(1);
            logger.info(ExceptionUtils.getExceptionStack(e));
        }
        boolean isStarted = false;
        while (true) {
            isStarted = started.tryAcquire(1);
            if (isStarted || System.currentTimeMillis() > fallbackToAsyncProgress) {
                break;
            }
            Thread.sleep(1000L);
        }
        // Fallback when the UI thread did not start the modal task in time. The queued one is
        // discarded and the download runs in the background.
        if (!isStarted) {
            logger.info("Intellij IDEA UI thread seems freezing, fall back to background task to download etrans...");
            Task.Backgroundable backgroundable = new Task.Backgroundable(project, "端云互联", true) {
                @Override
                public void run(@NotNull ProgressIndicator indicator) {
                    indicator.setText("Downloading Etrans (10MB)");
                    try {
                        EtransManager.downloadEtrans(indicator, logger);
                    } catch (Exception e) {
                        logger.info(ExceptionUtils.getExceptionStack(e));
                    } finally {
                        finish.release(1);
                    }
                }
            };
            ProgressManager.getInstance().runProcessWithProgressAsynchronously(backgroundable,
                    new ProgressIndicatorBase());
        }
        // Blocks until the download attempt ends, then requires the file to exist.
        finish.acquire(1);
        if (EtransManager.isEtransDownloaded()) {
            logger.info("Download etrans successfully, you can check it in " +
                    EtransManager.getEtransPath());
        } else {
            throw new Exception("Failed to download etrans");
        }
    }


    /**
     * Starts the process with the executor, model and filled context. If this throws
     * EdasEtransStartException, patch appends the diagnosis hint to its alert.
     */
    private static void startEtrans(Executor executor,
                                    EdasPreferenceModel.EdasServiceConnectModel model,
                                    EdasRegistryContext connectContext, Project project,
                                    EdasServiceConnectLogger logger) throws Exception {
        logger.info("Start etrans...");
        EtransManager.startEtrans(executor, model, connectContext, project,  logger);
        logger.info("Start etrans successfully.");
    }

    /**
     * Unlike the other steps this logs nothing itself and declares no checked exception. It passes
     * the logger on to ConnectAgentManager.
     */
    private static void updateAgentProperties(EdasPreferenceModel.EdasServiceConnectModel model,
                                              EdasRegistryContext connectContext,
                                              EdasServiceConnectLogger logger) {
        ConnectAgentManager.updatePropertiesFile(model, connectContext, logger);
    }

    /**
     * Delegates to EdasRegistryJvmParamManager with the caller's list and map and the filled
     * context. The returned text is written to the log.
     */
    private static void setupJVMParams(List<String> vmParams, Map<String, String> environments,
                                       boolean isRunTomcatProfile, EdasPreferenceModel.EdasServiceConnectModel model,
                                       EdasRegistryContext connectContext,
                                       EdasServiceConnectLogger logger)
            throws Exception {
        logger.info("Setup jvm params...");
        String params = EdasRegistryJvmParamManager.setupJVMParams(vmParams, environments,
                isRunTomcatProfile, model, connectContext);
        logger.info("Setup jvm params successfully, params: " + params);
    }

    /**
     * Example: project shop and configuration App give shop:App.
     */
    private static String getCachedProjectConfigurationKey(String projectName, String configurationName) {
        return projectName + ":" + configurationName;
    }

    /**
     * With flow control enabled, the arms agent must download and prepareDpath must succeed, or
     * the patch stops with a message asking the user to add the app and group to full-link flow
     * control. Without it, the context gets a fresh random UUID as app id, different on every
     * patch.
     */
    private static void initFlowControl(Project project,
                                        EdasPreferenceModel.EdasServiceConnectModel model,
                                        EdasRegistryContext connectContext,
                                        EdasServiceConnectLogger logger) throws Exception {
        if (model.isEnableFlowControl()) {
            downloadArmsAgent(project, model, logger);
            if (!prepareDpath(model, connectContext, logger)) {
                throw new Exception("准备全链路环境失败，请确认当前应用及分组已加入全链路流控。");
            }
        } else {
            connectContext.setAppId(UUID.randomUUID().toString());
        }
    }

    /**
     * Same start-or-fallback handshake as downloadSocksPandora, for the arms agent: invokeAndWait
     * with a modal progress on the UI thread, otherwise a queued task that expires after three
     * seconds and is replaced by a background task.
     */
    private static void downloadArmsAgent(Project project, EdasPreferenceModel.EdasServiceConnectModel model,
                                   EdasServiceConnectLogger logger) throws Exception {
        if (ArmsAgentManager.isAgentDownloaded()) {
            logger.info("Arms agent is already downloaded, ignore");
            return;
        }
        logger.info("Download arms agent...");
        final Semaphore started = new Semaphore(0);
        final Semaphore finish = new Semaphore(0);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    started.release(1);
                    ProgressIndicator indicator = ProgressManager.getInstance().getProgressIndicator();
                    indicator.setText("Downloading ArmsAgent (32MB)");
                    // Errors are logged only. finish is released in finally, and isAgentDownloaded
                    // decides the outcome.
                    ArmsAgentManager.downloadAgent(model, logger, indicator);
                } catch (Exception e) {
                    logger.info(e.getMessage());
                    logger.info(ExceptionUtils.getExceptionStack(e));
                } finally {
                    finish.release(1);
                }
            }
        };
        // Shared deadline for discarding the queued task and for the start polling.
        long fallbackToAsyncProgress = System.currentTimeMillis() + 3000L;
        Condition<Object> expired = new Condition<Object>() {
            @Override
            public boolean value(Object o) {
                return System.currentTimeMillis() >= fallbackToAsyncProgress;
            }
        };
        try {
            if (ApplicationManager.getApplication().isDispatchThread()) {
                ApplicationManager.getApplication().invokeAndWait(new Runnable() {
                    @Override
                    public void run() {
                        ProgressManager.getInstance().runProcessWithProgressSynchronously(runnable,
                                "端云互联", true, project);
                    }
                }, ModalityState.any());
            } else {
                logger.info("Download arms agent not dispatch");
                ApplicationManager.getApplication().invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        ProgressManager.getInstance().runProcessWithProgressSynchronously(runnable,
                                "端云互联", true, project);
                    }
                }, ModalityState.any(), expired);
            }
        } catch (Exception ex) {
            // Releases finish when scheduling fails so the acquire cannot hang.
            finish.release(1);
            logger.info(ExceptionUtils.getExceptionStack(ex));
        }
        boolean isStarted = false;
        while (true) {
            isStarted = started.tryAcquire();
            if (isStarted || System.currentTimeMillis() > fallbackToAsyncProgress) {
                break;
            }
            Thread.sleep(1000L);
        }
        // The queued modal task did not start in time, so the download runs asynchronously and
        // signals finish itself.
        if (!isStarted) {
            logger.info("Intellij IDEA UI thread seems freezing, fall back to background task to download arms agent...");
            Task.Backgroundable backgroundable = new Task.Backgroundable(project, "端云互联", true) {
                @Override
                public void run(@NotNull ProgressIndicator indicator) {
                    indicator.setText("Downloading ArmsAgent (32MB)");
                    try {
                        ArmsAgentManager.downloadAgent(model, logger, indicator);
                    } catch (Exception e) {
                        logger.info(ExceptionUtils.getExceptionStack(e));
                    } finally {
                        finish.release(1);
                    }
                }
            };
            ProgressManager.getInstance().runProcessWithProgressAsynchronously(backgroundable,
                    new ProgressIndicatorBase());
        }
        // Blocks until the download attempt ends. A missing file then aborts initFlowControl and
        // the patch.
        finish.acquire(1);
        if (ArmsAgentManager.isAgentDownloaded()) {
            logger.info("Download arms agent successfully, you can check it in " +
                    ArmsAgentManager.getAgentPath());
        } else {
            throw new Exception("Failed to download arms agent");
        }
    }

    /**
     * Copies ecc id, app id, group id and region id into the context before any check, so they are
     * set even when registration is skipped. The app, group and region must be non-null. Returns
     * false only when registration to the gray environment fails.
     */
    private static boolean prepareDpath(EdasPreferenceModel.EdasServiceConnectModel connectModel,
                                        EdasRegistryContext connectContext,
                                        EdasServiceConnectLogger logger) {
        logger.info("Prepare Dpath environment...");
        String eccId = DpathManager.getEccId();
        EdasAppModel appModel = connectModel.getApp();
        EdasAppGroupModel groupModel = connectModel.getAppGroup();
        connectContext.setEccId(eccId);
        logger.info("Get eccId:" + eccId);
        String appId = appModel.getAppId();
        connectContext.setAppId(appId);
        String groupId = groupModel.getGroupId();
        connectContext.setGroupId(groupId);
        String regionId = connectModel.getRegion().getRegionId();
        connectContext.setRegionId(regionId);
        // An app id counts as not selected when it is null, "-1" or "all" in any case. For
        // example, ALL lowercases to all. The group id follows the same rule.
        boolean appNotSelected =
                appModel.getAppId() == null || "all".equals(appModel.getAppId().toLowerCase()) ||
                        "-1".equals(appModel.getAppId());
        boolean groupNotSelected = groupModel.getGroupId() == null ||
                "all".equals(groupModel.getGroupId().toLowerCase()) ||
                "-1".equals(groupModel.getGroupId());
        // With no concrete app or group there is nothing to register, so this reports success and
        // leaves the copied ids in the context.
        if (appNotSelected || groupNotSelected) {
            return true;
        }
        // Registration uses the app model's own region id, while the context received the region
        // from the connect model.
        if (!DpathManager.registerEccToGrayEnv(appModel.getRegionId(), appModel.getAppId(),
                groupModel.getGroupId(), eccId, logger)) {
            logger.info("Register ecc to gray environment failed");
            return false;
        }
        return true;
    }

}
