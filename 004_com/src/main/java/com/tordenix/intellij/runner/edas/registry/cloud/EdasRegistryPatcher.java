/*
 * Prepares a Java run configuration to join the EDAS registry before launch. It opens a
 * per-configuration log and shows a notice. It then runs a fixed sequence: picking two free local
 * ports, obtaining and storing keys, making sure two downloads are present, starting etrans and
 * adding JVM parameters. One EdasRegistryContext is created up front, filled as the steps run and
 * handed to each later step. Both download steps first try a modal progress dialog on the UI
 * thread and switch to a background task if it has not started within about three seconds.
 * Semaphores keep the calling thread blocked until the download finishes.
 */
package com.tordenix.intellij.runner.edas.registry.cloud;

import com.tordenix.intellij.core.RDataHelper;
import com.tordenix.intellij.core.RDataModel;
import com.tordenix.intellij.model.config.EdasPreferenceModel.EdasServiceConnectModel;
import com.tordenix.intellij.model.edas.registry.cloud.EdasRegistryConstants;
import com.tordenix.intellij.model.edas.registry.cloud.EdasRegistryContext;
import com.tordenix.intellij.runner.edas.registry.PatchResult;
import com.tordenix.intellij.service.edas.registry.EdasServiceConnectLogger;
import com.tordenix.intellij.service.edas.registry.EdasServiceConnectUtils;
import com.tordenix.intellij.service.edas.registry.PortManager;
import com.tordenix.intellij.service.edas.registry.cloud.EdasRegistryJvmParamManager;
import com.tordenix.intellij.service.edas.registry.cloud.EtransManager;
import com.tordenix.intellij.service.edas.registry.cloud.SocksPandoraManager;
import com.tordenix.intellij.service.edas.registry.cloud.SpasKeyManager;
import com.tordenix.intellij.util.ExceptionUtils;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.JavaParameters;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.progress.util.ProgressIndicatorBase;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Condition;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;

import org.jetbrains.annotations.NotNull;

public class EdasRegistryPatcher {

    /**
     * Runs the steps in order and stops at the first Throwable. The error is printed, alerted and
     * logged, and the same PatchResult is returned without its success flag having been set;
     * success is set only once every step and the event recording have completed.
     */
    public static PatchResult patch(Executor executor, RunProfile configuration, JavaParameters javaParameters,
                                    EdasServiceConnectModel connectModel) {
        EdasServiceConnectLogger logger = null;
        PatchResult result = new PatchResult();
        try {
            // The profile must be a RunConfiguration; any other type throws here, before the
            // logger exists, so the failure is only printed and alerted.
            RunConfiguration runConfiguration = (RunConfiguration) configuration;
            Project project = runConfiguration.getProject();
            final String projectName = project.getName();
            final String configName = configuration.getName();
            // The logger is created first so every later step can write to it. If creating it
            // throws, logger stays null and the catch block skips the log lines.
            logger = getLogger(projectName, configName);
            // This blocks the calling thread until the user closes the notice, or for roughly
            // three seconds if the notice never appears.
            showTips(projectName, configName, connectModel.isSubscribeOnly());
            EdasRegistryContext connectContext = new EdasRegistryContext();
            connectContext.setProject(project);
            connectContext.setRunConfiguration(runConfiguration);
            connectContext.setExecutor(executor);
            // The two ports are stored in the context as strings before any step that receives the
            // context runs.
            setHsfPort(connectModel, connectContext, logger);
            setLocalSocksPort(connectModel, connectContext, logger);
            // getSecureToken throws unless both keys ended up in the context, so storeSpasKey only
            // runs after a successful lookup.
            getSecureToken(connectModel, connectContext, logger);
            storeSpasKey(connectContext, logger);
            // Each download returns at once when its file is already present and throws when it is
            // still missing afterwards.
            downloadSocksPandora(project, connectModel, logger);
            downloadEtrans(logger, project);
            startEtrans(executor, connectModel, connectContext, project, logger);
            setupJVMParams(runConfiguration, javaParameters, connectModel, connectContext, logger);

            // The event is recorded only after every step has succeeded; a failure in any step
            // skips it.
            Map<String, String> data = new HashMap<>();
            data.put("tenantId", connectContext.getTenantId());
            data.put("deviceId", RDataHelper.getInstance().getDeviceId());
            RDataHelper.getInstance().addREvent(
                    new RDataModel.REvent(RDataModel.RecordPoint.EDAS_SERVICE_CONNECT,
                            data));

            result.setSuccess(true);
        } catch (Throwable ex) {
            ex.printStackTrace();
            String msg = "Failed to Join EDAS Registry: " + ex.getMessage();
            EdasServiceConnectUtils.alertError(msg);
            if (logger != null) {
                logger.info(msg);
                logger.info(ExceptionUtils.getExceptionStack(ex));
            }
            // Returns the result with success still unset; the finally block closes the logger
            // before the method actually returns.
            return result;
        } finally {
            if (null != logger) {
                logger.close();
            }
        }
        return result;
    }

    /**
     * The download note is added only while pandora is absent. This check runs before
     * downloadSocksPandora, so it reflects the state before this launch.
     */
    private static void showTips(String projectName, String configName, boolean subscribeOnly) throws Exception {
        String subscribeOnlyMode = "";
        if (subscribeOnly) {
            subscribeOnlyMode = "(Subscribe Only)";
        }
        String msg = "Join EDAS Registry is enabled." + subscribeOnlyMode;
        if (!SocksPandoraManager.isSocksPandoraDownloaded()) {
            msg += EdasServiceConnectUtils.getLineSeperator() + "pandora.sar (70MB) will be downloaded, please wait..."
                    + EdasServiceConnectUtils.getLineSeperator();
        }
        // A deadline three seconds ahead, shared by the expiry condition and the polling loop
        // below.
        final long showTipsTime = System.currentTimeMillis() + 3000;
        // Passed to invokeLater so a queued dialog is dropped instead of being shown after the
        // deadline, when the caller may already have stopped waiting.
        Condition expired = new Condition() {
            @Override
            public boolean value(Object o) {
                return System.currentTimeMillis() > showTipsTime;
            }
        };
        // shown is released just before the dialog opens and known just after it closes; each
        // starts with zero permits.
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
        // On the dispatch thread, invokeAndWait returns only after the dialog closes, so both
        // permits are already available when the loop below runs.
        if (ApplicationManager.getApplication().isDispatchThread()) {
            ApplicationManager.getApplication().invokeAndWait(runnable, ModalityState.any());
        } else {
            ApplicationManager.getApplication().invokeLater(runnable, ModalityState.any(), expired);
        }
        // Wait up to 3 seconds for the tip to appear; if it does, wait until the user closes it
        boolean isShown = false;
        // Polls once a second without blocking. Example: if the dialog opens 1.5 s in, the checks
        // near 0 s and 1 s fail and the one near 2 s succeeds. If it never opens, the loop ends at
        // the first check after the three-second deadline.
        while (true) {
            isShown = shown.tryAcquire(1);
            if (isShown || System.currentTimeMillis() > showTipsTime) {
                break;
            }
            Thread.sleep(1000);
        }
        if (isShown) {
            // Waits with no timeout until the user closes the dialog.
            known.acquire(1);
        }
    }

    /**
     * Example: project demo and configuration App give edas_register_demo_App.log in the EDAS
     * connect directory. The same pair always maps to the same file.
     */
    private static String getLogPath(String projectName, String configName) {
        return EdasRegistryConstants.EDAS_SERVICE_CONNECT_DIR + File.separator + "edas_register_" + projectName + "_"
                + configName + ".log";
    }

    private static EdasServiceConnectLogger getLogger(String projectName, String configName) throws Exception {
        String file = getLogPath(projectName, configName);
        return new EdasServiceConnectLogger(file);
    }

    /**
     * Picks a port for HSF from 12200 to 12300; -1 from PortManager means none was free, which
     * aborts the whole patch.
     */
    private static void setHsfPort(EdasServiceConnectModel model, EdasRegistryContext connectContext,
                                   EdasServiceConnectLogger logger) throws Exception {
        logger.info("Generate hsf port...");
        int hsfPort = PortManager.getAvailablePort(12200, 12300);
        if (hsfPort == -1) {
            throw new Exception("No available port(12200 - 12300) found for HSF");
        }
        connectContext.setHsfPort(String.valueOf(hsfPort));
        logger.info("Generate hsf port successfully.");
    }

    /**
     * Picks the local connect port from 1080 to 1180, with the same -1 failure rule as the HSF
     * port.
     */
    private static void setLocalSocksPort(EdasServiceConnectModel model, EdasRegistryContext connectContext,
                                          EdasServiceConnectLogger logger) throws Exception {
        logger.info("Generate local connect port...");
        int socksPort = PortManager.getAvailablePort(1080, 1180);
        if (socksPort == -1) {
            throw new Exception("No available port(1080 - 1180) found for local connect port.");
        }
        connectContext.setLocalSocksPort(String.valueOf(socksPort));
        logger.info("Generate local connect port successfully.");
    }

    /**
     * The lookup fills the context. Success is judged only by both the access key and the secret
     * key being non-null afterwards.
     */
    private static void getSecureToken(EdasServiceConnectModel model, EdasRegistryContext connectContext,
                                       EdasServiceConnectLogger logger) throws Exception {
        logger.info("Get secure token...");
        SpasKeyManager.getSecureToken(model, connectContext);
        if (connectContext.getAccessKey() == null || connectContext.getSecretKey() == null) {
            throw new Exception("Failed to get secure token, please confirm your ak/sk is correct");
        }
        logger.info("Get secure token successfully.");
    }

    private static void storeSpasKey(EdasRegistryContext connectContext, EdasServiceConnectLogger logger) {
        logger.info("Store spas key...");
        SpasKeyManager.storeSpasKey(connectContext);
        logger.info("Store spas key successfully, you can check it in " + SpasKeyManager.EDAS_SPAS_KEY);
    }

    /**
     * Exceptions thrown by the download itself are logged, not rethrown. Success is decided only
     * at the end, by whether the file is present.
     */
    private static void downloadSocksPandora(final Project project, final EdasServiceConnectModel model, final EdasServiceConnectLogger logger)
            throws Exception {
        if (SocksPandoraManager.isSocksPandoraDownloaded()) {
            logger.info("Pandora is already downloaded, ignore");
            return;
        }
        logger.info("Download pandora...");
        final Semaphore started = new Semaphore(0);
        final Semaphore finish = new Semaphore(0);
        final Runnable runnable = new Runnable() {
            public void run() {
                try {
                    // Released first, so the caller's polling loop can tell that the UI path
                    // actually began and skip the background fallback.
                    started.release(1);
                    // The indicator is the one set up by runProcessWithProgressSynchronously,
                    // which is the only way this runnable is run.
                    ProgressIndicator indicator = ProgressManager.getInstance().getProgressIndicator();
                    indicator.setText("Downloading Pandora (70MB)");
                    SocksPandoraManager.downloadSocksPandora(model, logger, indicator);
                } catch (Exception e) {
                    logger.info(e.getMessage());
                    logger.info(ExceptionUtils.getExceptionStack(e));
                } finally {
                    // Released in finally so the caller waiting on finish wakes even when the
                    // download fails.
                    finish.release(1);
                }
            }
        };

        // The expiry condition uses >= and the polling loop uses >. Both compare against this same
        // instant three seconds ahead.
        final long fallbackToAsyncProgress = System.currentTimeMillis() + 3000;

        Condition expired = new Condition() {
            @Override
            public boolean value(Object o) {
                return System.currentTimeMillis() >= fallbackToAsyncProgress;
            }
        };
        try {
            // On the dispatch thread the modal download runs inside invokeAndWait and completes
            // before the loop. By then started has a permit, so the fallback is skipped.
            if (ApplicationManager.getApplication().isDispatchThread()) {
                ApplicationManager.getApplication().invokeAndWait(new Runnable() {
                    @Override
                    public void run() {
                        ProgressManager.getInstance().runProcessWithProgressSynchronously(runnable, "Join EDAS Registry",
                                true, project);
                    }
                }, ModalityState.any());
            } else {
                logger.info("Download pandor not dispatch");
                // Off the dispatch thread the modal download is only queued. If the UI has not
                // reached it by the deadline it is dropped, and the background task below takes
                // over.
                ApplicationManager.getApplication().invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        ProgressManager.getInstance().runProcessWithProgressSynchronously(runnable, "Join EDAS Registry",
                                true, project);
                    }
                }, ModalityState.any(), expired);
            }
        } catch (Exception ex) {
            // If scheduling fails, finish gets a permit so the wait below cannot block on this
            // path. started stays empty, so the fallback still runs.
            finish.release(1);
            logger.info(ExceptionUtils.getExceptionStack(ex));
        }
        // If the UI thread does not start the download within 3 seconds, run it as a background task
        boolean isStarted = false;
        while (true) {
            isStarted = started.tryAcquire();
            if (isStarted || System.currentTimeMillis() > fallbackToAsyncProgress) {
                break;
            }
            Thread.sleep(1000);
        }
        // Fallback path: the same download runs as a cancellable background task with its own
        // ProgressIndicatorBase and releases finish when done.
        if (!isStarted) {
            logger.info("Intellij IDEA UI thread seems freezing, fall back to background task to download pandora...");
            Task.Backgroundable backgroundable = new Task.Backgroundable(project, "Deploy to CS Kubernetes",
                    true) {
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
            ProgressManager.getInstance().runProcessWithProgressAsynchronously(backgroundable, new ProgressIndicatorBase());
        }
        // Blocks with no timeout until one of the download paths releases finish.
        finish.acquire(1);
        // Presence of the file decides success, so a download that logged an error but left the
        // file in place still counts.
        if (SocksPandoraManager.isSocksPandoraDownloaded()) {
            logger.info("Download pandora successfully, you can check it in " + SocksPandoraManager.EDAS_SOCKS_PANDORA_SAR);
        } else {
            throw new Exception("Failed to download pandora");
        }
    }

    /**
     * Follows the same start/finish semaphore and three-second fallback pattern as
     * downloadSocksPandora, for etrans.
     */
    private static void downloadEtrans(final EdasServiceConnectLogger logger, final Project project) throws Exception {
        if (EtransManager.isEtransDownloaded()) {
            logger.info("etrans is already downloaded, ignore");
            return;
        }
        logger.info("Download etrans...");
        final Semaphore started = new Semaphore(0);
        final Semaphore finish = new Semaphore(0);
        final Runnable runnable = new Runnable() {
            public void run() {
                try {
                    started.release(1);
                    ProgressIndicator indicator = ProgressManager.getInstance().getProgressIndicator();
                    indicator.setText("Downloading Etrans (10MB)");
                    EtransManager.downloadEtrans(indicator, logger);
                } catch (Exception e) {
                    logger.info(e.getMessage());
                    logger.info(ExceptionUtils.getExceptionStack(e));
                } finally {
                    finish.release(1);
                }
            }
        };

        final long fallbackToAsyncProgress = System.currentTimeMillis() + 3000;

        Condition expired = new Condition() {
            @Override
            public boolean value(Object o) {
                return System.currentTimeMillis() >= fallbackToAsyncProgress;
            }
        };
        try {
            // Unlike the pandora step, the modal progress here is started directly on the dispatch
            // thread rather than through invokeAndWait.
            if (ApplicationManager.getApplication().isDispatchThread()) {
                ProgressManager.getInstance().runProcessWithProgressSynchronously(runnable, "Join EDAS Registry", true,
                        project);
            } else {
                ApplicationManager.getApplication().invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        ProgressManager.getInstance().runProcessWithProgressSynchronously(runnable, "Join EDAS Registry",
                                true, project);
                    }
                }, ModalityState.any(), expired);
            }
        } catch (Exception e) {
            finish.release(1);
            logger.info(ExceptionUtils.getExceptionStack(e));
        }
        // If the UI thread does not start the download within 3 seconds, run it as a background task
        boolean isStarted = false;
        while (true) {
            isStarted = started.tryAcquire(1);
            if (isStarted || System.currentTimeMillis() > fallbackToAsyncProgress) {
                break;
            }
            Thread.sleep(1000);
        }
        if (!isStarted) {
            logger.info("Intellij IDEA UI thread seems freezing, fall back to background task to download etrans...");
            Task.Backgroundable backgroundable = new Task.Backgroundable(project, "Deploy to CS Kubernetes",
                    true) {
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
            ProgressManager.getInstance().runProcessWithProgressAsynchronously(backgroundable, new ProgressIndicatorBase());
        }
        // Blocks until the UI or background download releases finish; the file check that follows
        // decides success.
        finish.acquire(1);
        if (EtransManager.isEtransDownloaded()) {
            logger.info("Download etrans successfully, you can check it in " + EtransManager.getEtransPath());
        } else {
            throw new Exception("Failed to download etrans");
        }
    }

    /**
     * Runs after both downloads have been confirmed present and after the ports and keys are in
     * the context.
     */
    private static void startEtrans(Executor executor, EdasServiceConnectModel model, EdasRegistryContext connectContext,
                                    Project project, EdasServiceConnectLogger logger) throws Exception {
        logger.info("Start etrans...");
        EtransManager.startEtrans(executor, model, connectContext, project, logger);
        logger.info("Start etrans successfully.");
    }

    /**
     * Delegates to the JVM parameter manager with the filled context and logs the parameter string
     * it returns.
     */
    private static void setupJVMParams(RunConfiguration runConfiguration, JavaParameters javaParameters,
                                       EdasServiceConnectModel model, EdasRegistryContext connectContext, EdasServiceConnectLogger logger)
            throws Exception {
        logger.info("Setup jvm params...");
        String params = EdasRegistryJvmParamManager.setupJVMParams(runConfiguration, javaParameters, model, connectContext);
        logger.info("Setup jvm params successfully, params: " + params);
    }

    /**
     * Joins the names with a colon; for example, demo and App give demo:App.
     */
    private static String getCachedProjectConfigurationKey(String projectName, String configurationName) {
        return projectName + ":" + configurationName;
    }
}
