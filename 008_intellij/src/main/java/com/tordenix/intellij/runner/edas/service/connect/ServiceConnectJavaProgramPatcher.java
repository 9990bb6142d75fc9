/*
 * Patches the JVM launch of a project's run configuration so the program joins a remote EDAS
 * registry, when the project has that option enabled in the stored EDAS preferences.
 * patchJavaParameters runs a fixed chain of steps that fill one ServiceConnectContext: it picks
 * free HSF and local SOCKS ports, fetches and stores access keys, downloads the pandora and etrans
 * files if they are absent, starts etrans and writes JVM parameters that use those values. A
 * static set of "project:configuration" keys marks launches already patched, and
 * removeCurrentConnectProject clears a key so a later launch is patched again. Downloads and the
 * info dialog run on the UI thread when it responds within three seconds; otherwise a download
 * falls back to a background task.
 */
package com.tordenix.intellij.runner.edas.service.connect;

import com.tordenix.intellij.config.EdasStore;
import com.tordenix.intellij.core.RDataHelper;
import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.core.REvent;
import com.tordenix.intellij.model.edas.config.EdasPreferenceModel;
import com.tordenix.intellij.model.edas.config.EdasPreferenceModel.EdasServiceConnectModel;
import com.tordenix.intellij.model.edas.service.connect.ServiceConnectConstants;
import com.tordenix.intellij.model.edas.service.connect.ServiceConnectContext;
import com.tordenix.intellij.service.edas.service.connect.EdasServiceConnectLogger;
import com.tordenix.intellij.service.edas.registry.EdasServiceConnectUtils;
import com.tordenix.intellij.service.edas.service.connect.EtransManager;
import com.tordenix.intellij.service.edas.registry.PortManager;
import com.tordenix.intellij.service.edas.service.connect.ServiceConnectJvmParamManager;
import com.tordenix.intellij.service.edas.service.connect.SocksPandoraManager;
import com.tordenix.intellij.service.edas.service.connect.SpasKeyManager;
import com.tordenix.intellij.util.ExceptionUtils;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.JavaParameters;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.runners.JavaProgramPatcher;
import com.intellij.openapi.actionSystem.ActionToolbar;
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
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.idea.maven.execution.MavenRunConfigurationType;

public class ServiceConnectJavaProgramPatcher extends JavaProgramPatcher {
    private volatile ActionToolbar toolbar;

    /**
     * Keys from getCachedProjectConfigurationKey for launches that finished every patch step; it
     * is static, so it is shared by all patcher instances and projects, and the concurrent map
     * allows access from the UI thread and other threads.
     */
    private static final ConcurrentHashMap<String, Boolean>
        runningProjectConfiguration = new ConcurrentHashMap<String, Boolean>();

    /**
     * Runs the steps strictly in order: ports come first because the JVM parameters and etrans
     * read them from the context, the token must exist before storeSpasKey writes it, and both
     * downloads must finish before startEtrans. Any Throwable stops the chain, is shown to the
     * user and is logged, and the launch key is not recorded, so the next launch tries again.
     */
    @Override
    public void patchJavaParameters(
        Executor executor, RunProfile configuration, JavaParameters javaParameters) {
        // Stays null on every early return before the per-launch log file is opened, which is why
        // the catch and finally blocks check it.
        EdasServiceConnectLogger logger = null;
        try {
            if (!(configuration instanceof RunConfiguration)) {
                return;
            }

            RunConfiguration runConfiguration = (RunConfiguration) configuration;

            ConfigurationType type = runConfiguration.getType();
            // Maven run configurations are never patched.
            if (type instanceof MavenRunConfigurationType) {
                return;
            }

            Project project = runConfiguration.getProject();
            if (project == null) {
                return;
            }
            String projectName = project.getName();
            String configName = configuration.getName();
            EdasServiceConnectModel connectModel = getPersistModel(projectName);
            // A project with no stored entry, or with the option switched off, launches unchanged.
            if (connectModel == null || !connectModel.isEnable()) {
                return;
            }

            // For a Tomcat configuration patched on the UI thread while a modal dialog is open,
            // patching is skipped; from other threads, or with no modal state, it goes on.
            if (EdasServiceConnectUtils.isTomcatRunConfiguration(runConfiguration)) {
                if (ApplicationManager.getApplication().isDispatchThread()) {
                    if (ApplicationManager.getApplication().getCurrentModalityState() != ModalityState.NON_MODAL) {
                        return;
                    }
                }
            }

            // A launch already patched for this project and configuration, and not cleared through
            // removeCurrentConnectProject, is left unchanged.
            if (runningProjectConfiguration.containsKey(
                getCachedProjectConfigurationKey(projectName, configName))) {
                return;
            }
            logger = getLogger(projectName, configName);

            showTips(projectName, configName);

            ServiceConnectContext connectContext = new ServiceConnectContext();
            connectContext.setProject(project);
            connectContext.setRunConfiguration(runConfiguration);
            connectContext.setExecutor(executor);

            setHsfPort(connectModel, connectContext, logger);
            setLocalSocksPort(connectModel, connectContext, logger);
            getSecureToken(connectModel, connectContext, logger);
            storeSpasKey(connectContext, logger);
            downloadSocksPandora(project, connectModel, logger);
            downloadEtrans(logger, project);
            startEtrans(executor, connectModel, connectContext, project, logger);
            setupJVMParams(runConfiguration, javaParameters, connectModel, connectContext, logger);

            // Recorded only after setupJVMParams returns, so a launch that failed at any step is
            // not treated as patched.
            runningProjectConfiguration.put(
                getCachedProjectConfigurationKey(projectName, configName), true);


            // Reports a usage event carrying the tenant id filled into the context by earlier
            // steps and the device id.
            Map<String, String> data = new HashMap<>();
            data.put("tenantId", connectContext.getTenantId());
            data.put("deviceId", RDataHelper.getInstance().getDeviceId());
            RDataHelper.getInstance().addREvent(
                REvent.builder().eventType(EventTypeEnum.EDAS_SERVICE_CONNECT).extraInfo(data).build());

        } catch (Throwable ex) {
            // Throwable rather than Exception is caught so errors also reach the user alert and
            // the log file instead of escaping into the launch.
            ex.printStackTrace();
            String msg = "Failed to Join EDAS Registry: " + ex.getMessage();
            EdasServiceConnectUtils.alertError(msg);
            if (logger != null) {
                logger.info(msg);
                logger.info(ExceptionUtils.getExceptionStack(ex));
            }
        } finally {
            if (logger != null) {
                logger.close();
            }
        }
    }

    /**
     * Shows a modal info dialog and, if the UI thread shows it within about three seconds, blocks
     * the calling thread until the user closes it; if not, the launch goes on with no dialog. The
     * message also warns of the pandora download when that file is not present yet.
     */
    private void showTips(String projectName, String configName) throws Exception {
        String msg = "Join EDAS Registry is enabled."
            + EdasServiceConnectUtils.getLineSeperator();
        if (!SocksPandoraManager.isSocksPandoraDownloaded()) {
            msg = msg + "pandora.sar (70MB) will be downloaded, please wait..."
                + EdasServiceConnectUtils.getLineSeperator();
        }

        // Deadline shared by the expiry condition and the polling loop below.
        final long showTipsTime = System.currentTimeMillis() + 3000;
        // Passed to invokeLater so a queued dialog that has not run by the deadline is dropped
        // instead of appearing after the launch has moved on.
        Condition expired = new Condition() {
            @Override
            public boolean value(Object o) {
                if (System.currentTimeMillis() > showTipsTime) {
                    return true;
                }
                return false;
            }
        };

        // shown is released just before the dialog opens and known after it closes, because
        // showInfoMessage blocks until the user dismisses it; the waiting thread uses them to tell
        // a shown dialog from one that never ran.
        final Semaphore shown = new Semaphore(0);
        final Semaphore known = new Semaphore(0);

        final String finalMsg = msg;
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                shown.release(1);
                Messages.showInfoMessage(finalMsg, "Info");
                known.release(1);
            }
        };

        // On the UI thread invokeAndWait runs the dialog at once, so shown is already released
        // when polling starts; from other threads the dialog is queued with any modality so an
        // open modal dialog does not hold it back.
        if (ApplicationManager.getApplication().isDispatchThread()) {
            ApplicationManager.getApplication().invokeAndWait(runnable, ModalityState.any());
        } else {
            ApplicationManager.getApplication().invokeLater(runnable, ModalityState.any(), expired);
        }

        // Wait until the dialog is shown, or give up after the timeout
        boolean isShown = false;
        // Polls once a second: with the deadline 3000 ms ahead, checks happen at about 0, 1000,
        // 2000 and 3000 ms and the loop ends near 4000 ms if the dialog never started.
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
        // Waiting on known only when shown was taken keeps the thread from blocking forever on a
        // dialog that was dropped.
        if (isShown) {
            known.acquire(1);
        }
    }


    /**
     * For project "shop" and configuration "App" this gives edas_register_shop_App.log inside the
     * service connect directory, so each launch pair has its own log file.
     */
    private String getLogPath(String projectName, String configName) {
        return ServiceConnectConstants.EDAS_SERVICE_CONNECT_DIR + File.separator
            + "edas_register_" + projectName + "_" + configName + ".log";
    }

    /**
     * Returns null when no preferences or no service connect map are stored; otherwise the map
     * entry for the project name, which may itself be null.
     */
    private EdasServiceConnectModel getPersistModel(String projectName) {
        EdasStore edasStore = ServiceManager.getService(EdasStore.class);
        EdasPreferenceModel preferenceModel = edasStore.getModel();
        if (preferenceModel == null || preferenceModel.getServiceConnectMap() == null) {
            return null;
        }
        return preferenceModel.getServiceConnectMap().get(projectName);
    }

    private EdasServiceConnectLogger getLogger(String projectName, String configName)
        throws Exception {
        String file = getLogPath(projectName, configName);
        EdasServiceConnectLogger logger = new EdasServiceConnectLogger(file);
        return logger;
    }

    /**
     * Picks a free port between 12200 and 12300 for HSF, with -1 meaning none was found, and
     * stores it in the context as a string.
     */
    private void setHsfPort(EdasServiceConnectModel model, ServiceConnectContext connectContext,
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
     * Same as setHsfPort but for the local SOCKS port, searched between 1080 and 1180.
     */
    private void setLocalSocksPort(EdasServiceConnectModel model,
        ServiceConnectContext connectContext,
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
     * SpasKeyManager fills the access and secret keys into the context; a null in either is taken
     * as failure, so a launch never continues with a partial key pair.
     */
    private void getSecureToken(EdasServiceConnectModel model, ServiceConnectContext connectContext,
        EdasServiceConnectLogger logger) throws Exception {
        logger.info("Get secure token...");
        SpasKeyManager.getSecureToken(model, connectContext);
        if (connectContext.getAccessKey() == null || connectContext.getSecretKey() == null) {
            throw new Exception("Failed to get secure token, please confirm your ak/sk is correct");
        }
        logger.info("Get secure token successfully.");
    }

    /**
     * Must run after getSecureToken, since it writes the keys that call placed in the context.
     */
    private void storeSpasKey(ServiceConnectContext connectContext,
        EdasServiceConnectLogger logger) {
        logger.info("Store spas key...");
        SpasKeyManager.storeSpasKey(connectContext);
        logger.info("Store spas key successfully, you can check it in " + SpasKeyManager.EDAS_SPAS_KEY);
    }

    /**
     * Blocks the caller until the pandora download ends, either in a UI progress dialog or in a
     * background task if the UI thread does not start it within about three seconds. Success is
     * judged only by whether the file exists afterwards, since both download paths swallow their
     * exceptions into the log.
     */
    private void downloadSocksPandora(
        Project project, EdasServiceConnectModel model, EdasServiceConnectLogger logger)
        throws Exception {

        if (SocksPandoraManager.isSocksPandoraDownloaded()) {
            logger.info("Pandora is already downloaded, ignore");
            return;
        }
        logger.info("Download pandora...");

        // started tells the polling loop the UI path has begun; finish is released exactly once by
        // whichever path runs the download, or by the catch below if scheduling itself fails, so
        // the final acquire cannot wait forever on a path that never ran.
        final Semaphore started = new Semaphore(0);
        final Semaphore finish = new Semaphore(0);
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    started.release(1);

                    // Reads the indicator that runProcessWithProgressSynchronously sets up for the
                    // thread running this runnable.
                    ProgressIndicator indicator = ProgressManager.getInstance().getProgressIndicator();
                    indicator.setText("Downloading Pandora (70MB)");
                    SocksPandoraManager.downloadSocksPandora(model, logger, indicator);

                } catch (Exception e) {
                    logger.info(e.getMessage());
                    logger.info(ExceptionUtils.getExceptionStack(e));

                } finally {
                    finish.release(1);
                }
            }
        };

        final long fallbackToAsyncProgress = System.currentTimeMillis() + 3000;
        // Drops the queued UI download once the deadline has passed, so that after the fallback
        // starts only the background task performs the download.
        Condition expired = new Condition() {
            @Override
            public boolean value(Object o) {
                if (System.currentTimeMillis() >= fallbackToAsyncProgress) {
                    return true;
                }
                return false;
            }
        };

        try {
            // On the UI thread the progress dialog runs through invokeAndWait with any modality;
            // from other threads it is queued with the expiry condition.
            if (ApplicationManager.getApplication().isDispatchThread()) {
                ApplicationManager.getApplication().invokeAndWait(new Runnable() {
                    @Override
                    public void run() {
                        ProgressManager.getInstance().runProcessWithProgressSynchronously(
                            runnable, "Join EDAS Registry", true, project);
                    }
                }, ModalityState.any());

            } else {
                logger.info("Download pandor not dispatch");
                ApplicationManager.getApplication().invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        ProgressManager.getInstance().runProcessWithProgressSynchronously(
                            runnable, "Join EDAS Registry", true, project);
                    }
                }, ModalityState.any(), expired);
            }
        } catch (Exception ex) {
            // Releases finish here because the UI path will not run, so the final wait would
            // otherwise never end.
            finish.release(1);
            logger.info(ExceptionUtils.getExceptionStack(ex));
        }

        // If the UI thread does not start the download in time, run it as a background task
        boolean isStarted = false;
        // Polls once a second until the UI path has started or the three second deadline has
        // passed.
        while (true) {
            isStarted = started.tryAcquire();
            if (isStarted) {
                break;
            }
            if (System.currentTimeMillis() > fallbackToAsyncProgress) {
                break;
            }
            Thread.sleep(1000);
        }

        // The fallback uses a separate indicator and releases finish in its own finally block, so
        // the wait below ends whether the download succeeds or throws.
        if (!isStarted) {
            logger.info("Intellij IDEA UI thread seems freezing, fall back to background task to download pandora...");
            Task.Backgroundable backgroundable = new Task.Backgroundable(
                project, "Deploy to CS Kubernetes", true
            ) {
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
            ProgressManager.getInstance().runProcessWithProgressAsynchronously(
                backgroundable, new ProgressIndicatorBase());
        }

        // Waits for one release of finish from the path that ran the download.
        finish.acquire(1);

        // The file check, not the absence of exceptions, decides success.
        if (!SocksPandoraManager.isSocksPandoraDownloaded()) {
            throw new Exception("Failed to download pandora");
        }
        logger.info("Download pandora successfully, you can check it in "
            + SocksPandoraManager.EDAS_SOCKS_PANDORA_SAR);
    }


    /**
     * Same pattern as downloadSocksPandora for the etrans file, except that on the UI thread the
     * progress dialog is started directly instead of through invokeAndWait.
     */
    private void downloadEtrans(EdasServiceConnectLogger logger, Project project) throws Exception {
        if (EtransManager.isEtransDownloaded()) {
            logger.info("etrans is already downloaded, ignore");
            return;
        }

        logger.info("Download etrans...");


        // Play the same roles as in downloadSocksPandora: started stops the polling, finish ends
        // the final wait.
        final Semaphore started = new Semaphore(0);
        final Semaphore finish = new Semaphore(0);
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    started.release(1);

                    // Reads the indicator provided by runProcessWithProgressSynchronously for this
                    // runnable.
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
        // Keeps a late queued UI download from running once the background fallback has been
        // chosen.
        Condition expired = new Condition() {
            @Override
            public boolean value(Object o) {
                if (System.currentTimeMillis() >= fallbackToAsyncProgress) {
                    return true;
                }
                return false;
            }
        };

        try {
            if (ApplicationManager.getApplication().isDispatchThread()) {
                ProgressManager.getInstance().runProcessWithProgressSynchronously(
                    runnable, "Join EDAS Registry", true, project);
            } else {
                ApplicationManager.getApplication().invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        ProgressManager.getInstance().runProcessWithProgressSynchronously(
                            runnable, "Join EDAS Registry", true, project
                        );
                    }
                }, ModalityState.any(), expired);
            }
        } catch (Exception ex) {
            // Releases finish because the UI path will not run after a scheduling failure.
            finish.release(1);
            logger.info(ExceptionUtils.getExceptionStack(ex));
        }

        // If the UI thread does not start the download in time, run it as a background task
        boolean isStarted = false;
        // Polls once a second until the UI path starts or the deadline passes.
        while (true) {
            isStarted = started.tryAcquire(1);
            if (isStarted) {
                break;
            }
            if (System.currentTimeMillis() > fallbackToAsyncProgress) {
                break;
            }
            Thread.sleep(1000);
        }

        // The background fallback releases finish in its finally block whatever the outcome.
        if (!isStarted) {
            logger.info("Intellij IDEA UI thread seems freezing, fall back to background task to download etrans...");

            Task.Backgroundable backgroundable = new Task.Backgroundable(
                project, "Deploy to CS Kubernetes", true) {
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
            ProgressManager.getInstance().runProcessWithProgressAsynchronously(
                backgroundable, new ProgressIndicatorBase()
            );
        }

        // Blocks until the path that ran the download has finished.
        finish.acquire(1);

        // As with pandora, the existence of the file decides success.
        if (!EtransManager.isEtransDownloaded()) {
            throw new Exception("Failed to download etrans");
        }
        logger.info("Download etrans successfully, you can check it in "
            + EtransManager.getEtransPath());
    }

    /**
     * Needs the ports and keys set in the context by the earlier steps and the downloaded etrans
     * file, so it runs after all of them.
     */
    private void startEtrans(Executor executor,
        EdasServiceConnectModel model,
        ServiceConnectContext connectContext,
        Project project,
        EdasServiceConnectLogger logger) throws Exception {

        logger.info("Start etrans...");
        EtransManager.startEtrans(executor, model, connectContext, project, logger);
        logger.info("Start etrans successfully.");
    }

    /**
     * Last step: ServiceConnectJvmParamManager adds parameters built from the model and the filled
     * context to javaParameters and returns their text for the log.
     */
    private void setupJVMParams(RunConfiguration runConfiguration,
        JavaParameters javaParameters,
        EdasServiceConnectModel model, ServiceConnectContext connectContext,
        EdasServiceConnectLogger logger) throws Exception {
        logger.info("Setup jvm params...");

        String params = ServiceConnectJvmParamManager.setupJVMParams(
            runConfiguration, javaParameters, model, connectContext);

        logger.info("Setup jvm params successfully, params: " + params);
    }

    /**
     * Clears the mark for a project and configuration so the next launch of it is patched again;
     * it uses the same key format as the checks in patchJavaParameters.
     */
    public static void removeCurrentConnectProject(String projectName, String configurationName) {
        runningProjectConfiguration.remove(
            getCachedProjectConfigurationKey(projectName, configurationName));
    }

    /**
     * Joins the names with a colon, so project "shop" and configuration "App" give "shop:App".
     */
    private static String getCachedProjectConfigurationKey(String projectName,
        String configurationName) {
        return projectName + ":" + configurationName;
    }

}
