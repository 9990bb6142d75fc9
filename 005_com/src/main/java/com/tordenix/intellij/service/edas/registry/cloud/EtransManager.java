/*
 * Manages a local etrans helper binary that tunnels between the IDE and a remote gateway. It
 * downloads and version-checks the binary for the current OS, launches it with connect, config or
 * diagnose arguments, and reads back its results. Connect runs redirect the process's stderr to a
 * log file per project and configuration, and that file is polled for lines announcing ports and
 * the gateway IP. startEtrans hands the launch to startEtransAndDrawConsole, whose worker fills
 * the EdasRegistryContext and sets its start flag, while checkEtransStartResult polls that flag on
 * the caller's thread. When an executor is given, a process handler and a console tab are built,
 * and the handler's detach hook tears down the etrans process and related remote state.
 */
package com.tordenix.intellij.service.edas.registry.cloud;

import com.tordenix.intellij.model.edas.EdasEtransExecResultModel;
import com.tordenix.intellij.model.edas.agent.AgentConstants;
import com.tordenix.intellij.model.edas.config.EdasPreferenceModel;
import com.tordenix.intellij.model.edas.config.EdasProxyProfile;
import com.tordenix.intellij.model.edas.exception.EdasEtransStartException;
import com.tordenix.intellij.model.edas.registry.cloud.EdasRegistryConstants;
import com.tordenix.intellij.model.edas.registry.cloud.EdasRegistryContext;
import com.tordenix.intellij.runner.edas.registry.ServiceConnectJavaProgramPatcher;
import com.tordenix.intellij.service.edas.EdasApiService;
import com.tordenix.intellij.service.edas.common.EdasEncoding;
import com.tordenix.intellij.service.edas.registry.EdasServiceConnectLogger;
import com.tordenix.intellij.service.edas.registry.EdasServiceConnectUtils;
import com.tordenix.intellij.util.ExceptionUtils;
import com.tordenix.intellij.util.StringUtils;
import com.google.common.collect.Lists;
import com.intellij.execution.ExecutionManager;
import com.intellij.execution.Executor;
import com.intellij.execution.actions.StopProcessAction;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.execution.ui.actions.CloseAction;
import com.intellij.icons.AllIcons;
import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.jgoodies.common.base.Strings;

import java.awt.BorderLayout;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JPanel;

import org.apache.commons.io.IOUtils;
import org.jetbrains.annotations.Nullable;

/**
 * Holds only static members; all state for a running tunnel lives in the EdasRegistryContext
 * passed in, not here.
 */
public class EtransManager {
    /**
     * Used both to build the download URLs and as the minimum version the installed binary must
     * report in checkEtransExists.
     */
    private static final String VERSION = "2.0.0";

    private static final String ETRANS_WIN = "https://etrans-download.example/etrans/" + VERSION + "/etrans.exe";
    private static final String ETRANS_MAC = "https://etrans-download.example/etrans/" + VERSION + "/etrans";
    private static final String ETRANS_LINUX = "https://etrans-download.example/etrans/" + VERSION + "/etrans_linux";

    /**
     * Local install paths in the agent directory; getEtransPath, download0 and the launch methods
     * pick one of these by OS.
     */
    private static final String EDAS_ETRANS_WIN = AgentConstants.AGENT_DIR_2_0_0 + File.separator + "etrans.exe";
    private static final String EDAS_ETRANS_MAC = AgentConstants.AGENT_DIR_2_0_0 + File.separator + "etrans";
    private static final String EDAS_ETRANS_LINUX = AgentConstants.AGENT_DIR_2_0_0 + File.separator + "etrans_linux";

    /**
     * Groups are a numeric status code, message text, and a data token without whitespace;
     * diagnose uses group 1 as the status and the whole match as the message.
     */
    private static final String DIAGNOSE_EXEC_RESULT = "diagnose code:([\\d]+), msg:(.*), data:([^\\s]+)";

    /**
     * Text appended to the etrans console tab after a successful start.
     */
    private static final String ETRNAS_CONSOLE_TIPS = "提示：\n" +
            "* 此etrans进程为本地应用代理进程；\n" +
            "* 终止应用时需要把此进程也终止，否则下次启动应用无法进行端云互联；\n";

    /**
     * Serializes both downloadEtrans variants so that the exists-check and download0 run as one
     * step and concurrent callers do not fetch the binary twice.
     */
    private static final Object downloadLock = new Object();

    /**
     * Used only from the process handler's detach path to delete the gray instance.
     */
    private static final EdasApiService edasApiService = new EdasApiService();

    /**
     * Starts etrans in local-forward mode and waits up to 5 seconds for its log to report a local
     * server port; returns the running process once that line appears, or null on timeout or any
     * error.
     */
    public static Process localForward(
            String projectName,
            String configName,
            EdasProxyProfile proxyProfile,
            int localPort,
            String targetHost,
            int targetPort
    ) throws Exception {
        String etrans = getEtransPath();
        String logFile = getEtransLog(projectName, configName);
        List<String> commands = new LinkedList<>();
        commands.add(etrans);
        commands.add("connect");
        commands.add("--proxy");
        commands.add(proxyProfile.getPlainConnectStr());
        commands.add("-L");
        commands.add(localPort + ":" + targetHost + ":" + targetPort);
        ProcessBuilder pb = new ProcessBuilder();
        pb.command(commands);
        pb.directory(new File(AgentConstants.AGENT_DIR_2_0_0));
        // stderr goes to the log file that the loop below reads; redirecting to a file overwrites
        // earlier content, so only lines from this run are scanned.
        pb.redirectError(new File(logFile));
        Process etransProcess = pb.start();
        BufferedReader reader = null;
        try {
            Pattern etransServerPortPattern = Pattern.compile("Local server port:\\s*([0-9]+)\\s*");
            // Polls every 100 ms for at most 5 seconds; readLine returns null at the current end
            // of file, so the inner loop stops and resumes from the same point on the next tick as
            // etrans appends output.
            long end = System.currentTimeMillis() + 5000;
            while (System.currentTimeMillis() < end) {
                Thread.sleep(100);
                // getEtransLog has already touched the file, so the reader is normally opened on
                // the first tick; the check covers the file not existing yet.
                if (reader == null) {
                    File etransLogFile = new File(logFile);
                    if (etransLogFile.exists()) {
                        reader = new BufferedReader(new FileReader(etransLogFile));
                    }
                } else {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        Matcher portMatcher = etransServerPortPattern.matcher(line);
                        if (portMatcher.find()) {
                            return etransProcess;
                        }
                    }
                }
            }
        } catch (Throwable t) {
            // Any error, including an interrupted sleep, is printed and falls through to the null
            // return.
            t.printStackTrace();
        } finally {
            if (reader != null) {
                reader.close();
            }
        }

        return null;
    }

    /**
     * Runs etrans config against the proxy chain with the last hop's user replaced by root and
     * rootPassword, passing -R with the -U/-P credentials. Waits 10 seconds: a non-zero exit
     * throws with the process's stderr, and a timeout destroys the process and throws.
     */
    public static void addRemoteConfig(EdasProxyProfile proxyProfile,
                                       String rootPassword,
                                       String gatewayPortsUser,
                                       String gatewayPortsPassword) throws Exception {
        String etrans = getEtransPath();
        List<String> commands = new LinkedList<>();
        commands.add(etrans);
        commands.add("config");
        commands.add("--proxy");
        commands.add(proxyProfile.getPlainConnectStrReplaceLastUser("root", rootPassword));
        commands.add("-R");
        commands.add("-U");
        commands.add(gatewayPortsUser);
        commands.add("-P");
        commands.add(gatewayPortsPassword);
        ProcessBuilder pb = new ProcessBuilder();
        pb.command(commands);
        pb.directory(new File(AgentConstants.AGENT_DIR_2_0_0));
        Process etransProcess = pb.start();
        boolean exit = etransProcess.waitFor(10, TimeUnit.SECONDS);
        if (exit) {
            int exitValue = etransProcess.exitValue();
            if (exitValue != 0) {
                // stderr is read only after the process has exited, decoded with the platform
                // default charset.
                String msg = IOUtils.toString(etransProcess.getErrorStream(), Charset.defaultCharset().toString());
                throw new Exception("Failed to add SSH rule: " + msg);
            }
        } else {
            etransProcess.destroy();
            throw new Exception("Timeout for connecting to the server, please check ip if correct");
        }
    }

    /**
     * Makes sure a current binary is installed, downloading it under a modal progress dialog if
     * needed, then runs a diagnose check of the tunnel through the profile; throws if the binary
     * is still not usable after the download attempt.
     */
    public static EdasEtransExecResultModel testEtransTunel(EdasProxyProfile proxyProfile) throws Exception {
        // ensure etrans exists
        if (!isEtransDownloaded()) {
            // invokeAndWait blocks the calling thread until the dialog-driven download finishes,
            // so the second isEtransDownloaded check below sees its outcome; ModalityState.any
            // lets it run even while a modal dialog is open.
            ApplicationManager.getApplication().invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    Project project = null;
                    try {
                        // The project for the progress dialog comes from the focused component's
                        // data context, waiting at most 3 seconds; on failure project stays null
                        // and the dialog is shown without one.
                        project = (Project) DataManager.getInstance().getDataContextFromFocus().getResultSync(TimeUnit.SECONDS.toMillis(3)).getData(PlatformDataKeys.PROJECT);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    ProgressManager.getInstance().runProcessWithProgressSynchronously(
                            new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        ProgressIndicator indicator = ProgressManager.getInstance().getProgressIndicator();
                                        indicator.setText("Downloading Etrans (10MB)");
                                        // Download errors go to the empty logger, so a failed
                                        // download surfaces only as the exception thrown after the
                                        // recheck below.
                                        EtransManager.downloadEtrans(indicator, EdasServiceConnectLogger.EmptyLogger.instance);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            },
                            "Preparing Local Environment", true, project);
                }
            }, ModalityState.any());
        }
        if (!isEtransDownloaded()) {
            throw new Exception("Failed to download etrans");
        }

        return checkEtransTunel(proxyProfile);
    }

    /**
     * With an executor, a process handler is created first so the console tab can be attached to
     * it; without one, etrans starts with no console. In both cases this then blocks in
     * checkEtransStartResult until the context's start flag is set or 10 seconds pass, throwing on
     * failure.
     */
    public static void startEtrans(
            Executor executor,
            EdasPreferenceModel.EdasServiceConnectModel model,
            EdasRegistryContext connectContext,
            Project project,
            EdasServiceConnectLogger logger
    ) throws Exception {
        if (executor != null) {
            ProcessHandler processHandler = getProcessHandler(connectContext);
            startEtransAndDrawConsole(executor, model, connectContext, project, processHandler, logger);
        } else{
            startEtransAndDrawConsole(null, model, connectContext, project, null, logger);
        }
        checkEtransStartResult(connectContext, model, logger);
    }

    /**
     * Downloads on a separate thread while this thread updates the indicator every 100 ms from the
     * size of the partially written file. Returns when the download thread ends or the user
     * cancels; failures are written to logger, not thrown.
     */
    public static void downloadEtrans(ProgressIndicator indicator,
                                      EdasServiceConnectLogger logger)
            throws InterruptedException {
        {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The exists-check is repeated under the lock, so a second caller that
                        // waited for the first download returns without downloading again.
                        synchronized (downloadLock) {
                            if (isEtransDownloaded()) {
                                return;
                            }

                            download0(logger);
                        }
                    } catch (Exception e) {
                        logger.info("Failed to download etrans: " + e.getMessage());
                        logger.info(ExceptionUtils.getExceptionStack(e));
                    }
                }
            });
            t.start();

            // The file watched is the same install path download0 writes to, so its growing size
            // reflects download progress.
            while (t.isAlive() && !indicator.isCanceled()) {
                File file = new File(getEtransPath());
                if (file.exists()) {
                    double length = file.length();
                    // Progress assumes about 10,000,000 bytes: a 5,000,000-byte partial file gives
                    // fraction 0.5.
                    indicator.setFraction(length / 10000000);
                }

                Thread.sleep(100);
            }

            if (t.isAlive()) {
                // Cancellation interrupts the download thread; this method returns without waiting
                // for it to stop.
                t.interrupt();
            }
        }
    }

    /**
     * Blocking variant with no progress; exceptions from download0 propagate to the caller.
     */
    public static void downloadEtrans() throws Exception {
        synchronized (downloadLock) {
            if (isEtransDownloaded()) {
                return;
            }

            download0(EdasServiceConnectLogger.EmptyLogger.getInstance());
        }
    }

    /**
     * Unrecognized systems fall back to the Linux path, whereas getDownloadUrl falls back to the
     * macOS URL.
     */
    public static String getEtransPath() {
        if (EdasServiceConnectUtils.isMacOS()) {
            return EDAS_ETRANS_MAC;
        } else if (EdasServiceConnectUtils.isWindows()) {
            return EDAS_ETRANS_WIN;
        } else {
            return EDAS_ETRANS_LINUX;
        }
    }

    /**
     * True only if the file exists, runs "version" successfully within 5 seconds and reports at
     * least VERSION; a present but outdated or broken binary counts as not downloaded.
     */
    public static boolean isEtransDownloaded() {
        String etransPath = EtransManager.getEtransPath();
        return checkEtransExists(etransPath);
    }

    public static String base64EncodeProxyJumpInfo(String user, String hostPort, String password) {
        if (!hostPort.contains(":")) {
            hostPort += ":22";
        }
        String[] arr = hostPort.split(":", 2);
        String userAtHost = user + "@" + arr[0];
        String port = arr[1];
        return EdasEncoding.getBase64ReverseToken(userAtHost) + ":::"
                + EdasEncoding.getBase64ReverseToken(port) + ":::"
                + EdasEncoding.getBase64ReverseToken(password);
    }

    /**
     * Returns EDAS_LOGS_ETRANS/<project>/<config>.log and creates the file through touch, so the
     * launches and the error message in checkEtransStartResult all refer to the same path.
     */
    private static String getEtransLog(String projectName, String configName) {
        String logFile = EdasRegistryConstants.EDAS_LOGS_ETRANS
                + File.separator
                + projectName
                + File.separator
                + configName
                + ".log";
        EdasServiceConnectUtils.touch(new File(logFile));
        return logFile;
    }

    /**
     * Launches etrans in connect mode for a service-connect session and scans its log for 5
     * seconds, copying each discovered value into connectContext. Once the try is entered, exactly
     * one outcome is recorded: startSuccess becomes true when all required values are found, false
     * in the finally block otherwise. If anything before the try throws, the flag stays null and
     * checkEtransStartResult times it out.
     */
    private static void startEtransProcess(EdasPreferenceModel.EdasServiceConnectModel model,
                                    EdasRegistryContext connectContext,
                                    EdasServiceConnectLogger logger) throws Exception {
        String serverPort = model.getServerPort();
        String localHSFPort = connectContext.getHsfPort();
        String localSocksPort = connectContext.getLocalSocksPort();
        String localDnsPort = connectContext.getLocalDnsPort();
        // The log path is stored in the context before launch so it is known even if the start
        // fails.
        String logFile = getEtransLog(connectContext.getProject().getName(), connectContext.getConfigName());
        connectContext.setEtransLogFile(logFile);

        String etrans = "";
        // The macOS and Linux binaries get rwxr-xr-x before each launch, so a file lacking the
        // execute bit can still be started; Windows needs no such step.
        if (EdasServiceConnectUtils.isMacOS()) {
            Files.setPosixFilePermissions(Paths.get(EDAS_ETRANS_MAC), PosixFilePermissions.fromString("rwxr-xr-x"));
            etrans = EDAS_ETRANS_MAC;
        } else if (EdasServiceConnectUtils.isLinux()) {
            Files.setPosixFilePermissions(Paths.get(EDAS_ETRANS_LINUX), PosixFilePermissions.fromString("rwxr-xr-x"));
            etrans = EDAS_ETRANS_LINUX;
        } else if (EdasServiceConnectUtils.isWindows()) {
            etrans = EDAS_ETRANS_WIN ;
        }

        // E.g. etrans connect --proxy <str> -R 12200 -R 8080 -D 1080 --dns_port 5353. The second
        // -R pair is added only when the model has a non-blank server port.
        List<String> commands = new LinkedList<>();
        commands.add(etrans);
        commands.add("connect");
        commands.add("--proxy");
        commands.add(connectContext.getProxyProfile().getPlainConnectStr());
        commands.add("-R");
        commands.add(localHSFPort);
        if (!StringUtils.isBlank(serverPort)) {
            commands.add("-R");
            commands.add(serverPort);
        }
        commands.add("-D");
        commands.add(localSocksPort);
        commands.add("--dns_port");
        commands.add(localDnsPort);
        ProcessBuilder pb = new ProcessBuilder();
        pb.command(commands);
        pb.directory(new File(AgentConstants.AGENT_DIR_2_0_0));
        pb.redirectError(new File(logFile));
        // the proxy connect string carries credentials, keep it out of the log
        List<String> loggedCommand = new ArrayList<>(pb.command());
        // Index 3 is the connect string: 0 is the binary, 1 "connect", 2 "--proxy"; reordering the
        // command list would move what this mask hides.
        loggedCommand.set(3, "******");
        logger.info("Etrans process command: " + EdasServiceConnectUtils.concat(loggedCommand, " "));
        Process etransProcess = pb.start();
        // The process is stored before the log is read, so the detach handler can destroy it even
        // when the start is reported as failed.
        connectContext.setEtransProcess(etransProcess);
        BufferedReader reader = null;
        try {
            String remoteHSFPort = null;
            String remoteHttpPort = null;
            String etransServerPort = null;
            String remoteGatewayPrivateIp = null;
            Pattern remoteForwardHsfPattern = Pattern.compile("Remote forwarding on: \\[ 127.0.0.1:" + localHSFPort + " <- 0.0.0.0:(\\d+) \\]");
            Pattern remoteForwardHttpPattern = Pattern.compile("Remote forwarding on: \\[ 127.0.0.1:" + serverPort + " <- 0.0.0.0:(\\d+) \\]");
            Pattern remoteServerIpPattern = Pattern.compile("Remote server IP: \\[ ([^\\s]+) \\]");
            Pattern etransServerPortPattern = Pattern.compile("Local server port:\\s*([0-9]+)\\s*");
            long end = System.currentTimeMillis() + 5000;
            while (System.currentTimeMillis() < end) {
                Thread.sleep(100);
                if (reader == null) {
                    File etransLogFile = new File(logFile);
                    if (etransLogFile.exists()) {
                        reader = new BufferedReader(new FileReader(etransLogFile));
                    }
                } else {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // Each value is taken from its first matching line only and copied into
                        // the context right away, so partial results stay visible even if the
                        // start later fails.
                        if (remoteGatewayPrivateIp == null) {
                            Matcher serverIpMatcher = remoteServerIpPattern.matcher(line);
                            if (serverIpMatcher.find()) {
                                remoteGatewayPrivateIp = serverIpMatcher.group(1);
                                connectContext.setRemoteGatewayIp(remoteGatewayPrivateIp);
                            }
                        }

                        if (remoteHSFPort == null) {
                            Matcher hsfMatcher = remoteForwardHsfPattern.matcher(line);
                            if (hsfMatcher.find()) {
                                remoteHSFPort = hsfMatcher.group(1);
                                connectContext.setRemoteHsfPort(remoteHSFPort);
                            }
                        }

                        if (remoteHttpPort == null) {
                            Matcher httpMatcher = remoteForwardHttpPattern.matcher(line);
                            if (httpMatcher.find()) {
                                remoteHttpPort = httpMatcher.group(1);
                                connectContext.setRemoteHttpPort(remoteHttpPort);
                            }
                        }

                        if (etransServerPort == null) {
                            Matcher serverPortMatcher = etransServerPortPattern.matcher(line);
                            if (serverPortMatcher.find()) {
                                etransServerPort = serverPortMatcher.group(1);
                                connectContext.setEtransPort(etransServerPort);
                            }
                        }

                        // Success needs the gateway IP, remote HSF port and etrans local server
                        // port, plus the remote HTTP port only when a server port is configured.
                        // The return still passes through finally, which closes the reader but
                        // leaves the true flag untouched.
                        if (remoteGatewayPrivateIp != null && remoteHSFPort != null && etransServerPort != null &&
                                (StringUtils.isBlank(model.getServerPort()) || remoteHttpPort != null)) {
                            connectContext.setStartSuccess(true);
                            return;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            logger.info("Exception occurs in checking etrans result: " + ExceptionUtils.getExceptionStack(ex));
        } finally {
            // Reached on timeout or exception: logs the values found so far and marks the start
            // failed, which ends the polling in checkEtransStartResult.
            if (connectContext.getStartSuccess() == null) {
                logger.info(String.format("GatewayIp:%s, RemoteHsfPort:%s, RemoteHttpPort:%s, ServerPort:%s",
                        connectContext.getRemoteGatewayIp(), connectContext.getRemoteHsfPort(), connectContext.getRemoteHttpPort(), model.getServerPort()));
                connectContext.setStartSuccess(false);
            }

            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Creates a handler with no real OS process that stands in for etrans in a run tab;
     * startNotify marks it started so the console and stop action treat it as running.
     */
    public static ProcessHandler getProcessHandler(EdasRegistryContext connectContext) {
        ProcessHandler processHandler = new ProcessHandler() {
            @Override
            public void notifyProcessTerminated(int exitCode) {
                super.notifyProcessTerminated(exitCode);
            }

            // Destroy and detach only report detachment; the actual teardown lives in
            // detachIsDefault.
            @Override
            protected void destroyProcessImpl() {
                System.out.println("Destroy...");
                notifyProcessDetached();
            }

            @Override
            protected void detachProcessImpl() {
                System.out.println("Detach...");
                notifyProcessDetached();
            }

            @Override
            public boolean detachIsDefault() {
                System.out.println("DetachIsDefault...");
                // Teardown runs only while the context still holds a process; the process is
                // cleared inside, so a repeated call skips to the final notifications.
                if (connectContext.getEtransProcess() != null) {
                    ApplicationManager.getApplication().invokeAndWait(new Runnable() {
                        @Override
                        public void run() {
                            connectContext.getEtransProcess().destroy();
                            connectContext.setEtransProcess(null);
                            ServiceConnectJavaProgramPatcher.notifyShutdown(connectContext.getProject().getName(), connectContext.getConfigName());
                            connectContext.getEtransConsoleToolbarActions().removeAll();
                            connectContext.getEtransConsoleActionToolbar().updateActionsImmediately();
                            ExecutionManager.getInstance(connectContext.getProject()).getContentManager().
                                    removeRunContent(connectContext.getExecutor(), connectContext.getEtransRunDescriptor());
                        }
                    }, ModalityState.any());

                    // An app or group counts as not selected when it is null, "all" in any case,
                    // or "-1"; the gray instance is deleted only with a non-blank ECC id and both
                    // selected, and a failed delete is just printed.
                    boolean appNotSelected = connectContext.getAppId() == null || ("all".equals(connectContext.getAppId().toLowerCase()) || "-1".equals(connectContext.getAppId()));
                    boolean groupNotSelected = connectContext.getGroupId() == null || ("all".equals(connectContext.getGroupId().toLowerCase()) || "-1".equals(connectContext.getGroupId()));
                    if (Strings.isNotBlank(connectContext.getEccId()) && !appNotSelected && !groupNotSelected) {
                        try {
                            if (!edasApiService.deleteGrayInstance(connectContext.getRegionId(), connectContext.getAppId(), connectContext.getGroupId(), connectContext.getEccId())) {
                                System.out.println("Delete gray instance failed");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                this.destroyProcess();
                this.detachProcess();
                this.notifyProcessDetached();
                this.notifyProcessTerminated(0);
                return true;
            }

            @Nullable
            @Override
            public OutputStream getProcessInput() {
                return null;
            }
        };
        processHandler.startNotify();

        return processHandler;
    }

    /**
     * Builds the etrans run tab on the EDT once the start has succeeded: a console with a left
     * toolbar holding its own actions plus stop and close, attached to processHandler. The toolbar
     * group, toolbar and descriptor are saved in the context because detachIsDefault uses them to
     * clean up.
     */
    public static void drawEtransConsoleView(EdasPreferenceModel.EdasServiceConnectModel model,
                                      Executor executor,
                                      Project project,
                                      ProcessHandler processHandler,
                                      EdasRegistryContext connectContext) {
        ApplicationManager.getApplication().invokeLater(new Runnable() {
            @Override
            public void run() {
                // The flag is non-null here: this runs only after startEtransProcess returned
                // normally, and its finally block sets the flag whenever the try was entered.
                if (!connectContext.getStartSuccess()) {
                    return;
                }

                String projectName = connectContext.getProject().getName();
                String configName = connectContext.getConfigName();
                final ConsoleViewImpl consoleView = new ConsoleViewImpl(project, true);
                JPanel panel = new JPanel(new BorderLayout());
                panel.add(consoleView.getComponent(), BorderLayout.CENTER);
                DefaultActionGroup toolbarActions = new DefaultActionGroup();
                ActionToolbar toolbar = ActionManager.getInstance().createActionToolbar("unknown", toolbarActions, false);
                toolbar.setTargetComponent(consoleView.getComponent());
                panel.add(toolbar.getComponent(), BorderLayout.WEST);
                RunContentDescriptor runDescriptor = new RunContentDescriptor(consoleView, processHandler, panel, "etrans-" + projectName + "-" + configName, AllIcons.RunConfigurations.Application);
                AnAction[] consoleActions = consoleView.createConsoleActions();
                toolbarActions.addAll(Arrays.copyOf(consoleActions, consoleActions.length));
                toolbarActions.add(new StopProcessAction("Stop process", "Stop process", processHandler));
                toolbarActions.add(new CloseAction(executor, runDescriptor, project));
                consoleView.attachToProcess(processHandler);
                // The descriptor that was first in the list before the new tab is reselected
                // afterwards, so showing the etrans tab does not take the selection from it.
                List<RunContentDescriptor> descriptors = ExecutionManager.getInstance(project).getContentManager().getAllDescriptors();
                RunContentDescriptor lastDescriptor = !descriptors.isEmpty() ? descriptors.get(0) : null;
                ExecutionManager.getInstance(project).getContentManager().showRunContent(executor, runDescriptor);
                if (lastDescriptor != null) {
                    ExecutionManager.getInstance(project).getContentManager().selectRunContent(lastDescriptor);
                }

                String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                connectContext.getProxyProfile().getLastProxyHost();
                if (connectContext.getStartSuccess()) {
                    String msg = date + " 端云互联启用成功。\n" + ETRNAS_CONSOLE_TIPS;
                    processHandler.notifyTextAvailable(msg, ProcessOutputTypes.STDOUT);
                } else {
                    processHandler.notifyTextAvailable(date + " 端云互联启用失败。", ProcessOutputTypes.STDOUT);
                }

                // These three references are what detachIsDefault later empties, refreshes and
                // removes.
                connectContext.setEtransConsoleToolbarActions(toolbarActions);
                connectContext.setEtransConsoleActionToolbar(toolbar);
                connectContext.setEtransRunDescriptor(runDescriptor);
            }
        }, ModalityState.any());
    }

    /**
     * Runs startEtransProcess and, when an executor is given, schedules the console. On the EDT it
     * runs synchronously through invokeAndWait; elsewhere it runs on a pooled thread and returns
     * at once, leaving the caller to wait in checkEtransStartResult. Exceptions are only printed.
     */
    public static void startEtransAndDrawConsole(
            Executor executor,
            EdasPreferenceModel.EdasServiceConnectModel model,
            EdasRegistryContext connectContext,
            Project project,
            ProcessHandler processHandler,
            EdasServiceConnectLogger logger
    ) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    startEtransProcess(model, connectContext, logger);
                    if (executor != null) {
                        drawEtransConsoleView(model, executor, project, processHandler, connectContext);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        if (ApplicationManager.getApplication().isDispatchThread()) {
            ApplicationManager.getApplication().invokeAndWait(runnable, ModalityState.any());
        } else {
            ApplicationManager.getApplication().executeOnPooledThread(runnable);
        }
    }

    /**
     * Polls the context's start flag every 200 ms for up to 10 seconds, logging "Starting
     * etrans..." on each pass; a flag still null afterwards counts as failure. Success logs the
     * gateway IP and remote ports; failure throws EdasEtransStartException naming the etrans log
     * path.
     */
    private static void checkEtransStartResult(EdasRegistryContext connectContext,
                                               EdasPreferenceModel.EdasServiceConnectModel model,
                                               EdasServiceConnectLogger logger) throws Exception {
        Project project = connectContext.getProject();
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && connectContext.getStartSuccess() == null) {
            logger.info("Starting etrans...");
            Thread.sleep(200);
        }

        // timeout
        if (connectContext.getStartSuccess() == null) {
            connectContext.setStartSuccess(false);
        }

        if (connectContext.getStartSuccess()) {
            String msg = String.format("Start etrans successfully, remoteGatewayPrivateIp is %s, remoteHsfPort is %s",
                    connectContext.getRemoteGatewayIp(), connectContext.getRemoteHsfPort());
            if (connectContext.getRemoteHttpPort() != null) {
                msg += ", remoteHttpPort is " + connectContext.getRemoteHttpPort();
            }
            logger.info(msg);
        } else {
            throw new EdasEtransStartException("Etrans通道启动异常，日志详情： " + getEtransLog(project.getName(), connectContext.getConfigName()));
        }
    }

    /**
     * Returns the download URL for the current OS; unrecognized systems get the macOS binary URL.
     */
    public static String getDownloadUrl() {
        if (EdasServiceConnectUtils.isMacOS()) {
            return ETRANS_MAC;
        } else if (EdasServiceConnectUtils.isWindows()) {
            return ETRANS_WIN;
        } else if (EdasServiceConnectUtils.isLinux()) {
            return ETRANS_LINUX;
        }
        return ETRANS_MAC;
    }

    /**
     * Downloads only the binary for the current OS and only if the installed one fails the version
     * check; on an unrecognized OS it does nothing.
     */
    private static void download0(EdasServiceConnectLogger logger) throws IOException {
        if (EdasServiceConnectUtils.isMacOS()) {
            if (!checkEtransExists(EDAS_ETRANS_MAC)) {
                EdasServiceConnectUtils.download(EtransManager.ETRANS_MAC, EDAS_ETRANS_MAC, logger);
                // The downloaded file is made executable right away so the version check can run
                // it.
                Files.setPosixFilePermissions(Paths.get(EDAS_ETRANS_MAC), PosixFilePermissions.fromString("rwxr-xr-x"));
            }
        } else if (EdasServiceConnectUtils.isWindows()) {
            if (!checkEtransExists(EDAS_ETRANS_WIN)) {
                File etrans = new File(EDAS_ETRANS_WIN);
                // An existing Windows file that failed the check is removed before the new
                // download.
                if (etrans.exists()) {
                    etrans.delete();
                }
                EdasServiceConnectUtils.download(EtransManager.ETRANS_WIN, EDAS_ETRANS_WIN, logger);
            }
        } else if (EdasServiceConnectUtils.isLinux()) {
            if (!checkEtransExists(EDAS_ETRANS_LINUX)) {
                EdasServiceConnectUtils.download(EtransManager.ETRANS_LINUX, EDAS_ETRANS_LINUX, logger);
                Files.setPosixFilePermissions(Paths.get(EDAS_ETRANS_LINUX), PosixFilePermissions.fromString("rwxr-xr-x"));
            }
        }
    }

    /**
     * Runs "<path> version" from the agent directory; a missing file, a run longer than 5 seconds
     * (process destroyed), a non-zero exit or any exception counts as absent.
     */
    private static boolean checkEtransExists(String path) {
        File etransFile = new File(path);
        {
            if (!etransFile.exists()) {
                return false;
            }

            try {
                ProcessBuilder pb = new ProcessBuilder(path, "version");
                pb.directory(new File(AgentConstants.AGENT_DIR_2_0_0));
                Process p = pb.start();
                boolean result = p.waitFor(5, TimeUnit.SECONDS);
                if (result) {
                    if (p.exitValue() != 0) {
                        return false;
                    } else {
                        String version = getProcessOutput(p);
                        // The joined output must be just the dotted version; any other text makes
                        // parseInt throw, which the catch below reports as absent.
                        return equalOrGreaterThan(version, VERSION);
                    }
                } else {
                    p.destroy();
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    /**
     * Compares components pairwise over v1's length and fails if any component is smaller than
     * v2's counterpart: "2.1.0" against "2.0.0" passes (2≥2, 1≥0, 0≥0), while "1.9.9" fails at the
     * first component.
     */
    private static boolean equalOrGreaterThan(String v1, String v2) {
        String[] arr1 = v1.split("\\.");
        String[] arr2 = v2.split("\\.");
        for (int i = 0; i < arr1.length; i++) {
            if (Integer.parseInt(arr1[i]) < Integer.parseInt(arr2[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads stderr to its end, then stdout, joining lines with no separator; the only caller
     * invokes it after the process has exited.
     */
    private static String getProcessOutput(Process p) throws IOException {
        StringBuilder log = new StringBuilder();
        for (InputStream is : new InputStream[]{p.getErrorStream(), p.getInputStream()}) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = reader.readLine()) != null) {
                log.append(line);
            }
            reader.close();
        }
        return log.toString();
    }

    /**
     * Runs the platform binary with args and no working directory set, then maps the outcome to a
     * result model: start failure, a 15-second timeout or interruption, success on exit 0, or a
     * parsed or raw error for any other exit.
     */
    public static EdasEtransExecResultModel diagnose(String... args) {
        String execute;
        if (EdasServiceConnectUtils.isMacOS()) {
            execute = EDAS_ETRANS_MAC;
        } else if (EdasServiceConnectUtils.isLinux()) {
            execute = EDAS_ETRANS_LINUX;
        } else {
            execute = EDAS_ETRANS_WIN;
        }

        List<String> cmd = new ArrayList<String>();
        cmd.add(execute);
        cmd.addAll(Arrays.asList(args));
        ProcessBuilder pb = new ProcessBuilder(cmd);
        final Process p;

        try {
            p = pb.start();
        } catch (final Throwable t) {
            t.printStackTrace();
            return EdasEtransExecResultModel.generateEtransStartError();
        }

        boolean exit;
        try {
            exit = p.waitFor(15, TimeUnit.SECONDS);
        } catch (Throwable t) {
            t.printStackTrace();
            return EdasEtransExecResultModel.generateEtransExecTimeoutError();
        }

        if (exit) {
            try {
                // The process has already exited, so waitFor returns its exit status without
                // blocking.
                int status = p.waitFor();
                if (status == 0) {
                    return EdasEtransExecResultModel.generateSuccess();
                } else {
                    StringBuilder log = new StringBuilder();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(p.getErrorStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        log.append(line);
                    }
                    reader.close();

                    // stderr lines are joined without separators before matching; e.g. "diagnose
                    // code:3, msg:no route, data:x1" gives status "3" and the whole matched text
                    // as the single message. Content that doesn't match is returned raw as an
                    // invalid result.
                    String content = log.toString();
                    Pattern execResultPattern = Pattern.compile(DIAGNOSE_EXEC_RESULT);
                    Matcher matcher = execResultPattern.matcher(content);

                    if (matcher.find()) {
                        EdasEtransExecResultModel model = new EdasEtransExecResultModel();
                        model.setStatus(matcher.group(1));
                        model.setMessages(Lists.newArrayList(matcher.group(0)));
                        return model;
                    } else {
                        return EdasEtransExecResultModel.generateEtransExecResultInvalid(content);
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
                return EdasEtransExecResultModel.generateUnknownError();
            }
        } else {
            p.destroy();
            return EdasEtransExecResultModel.generateEtransExecTimeoutError();
        }
    }

    /**
     * Runs etrans diagnose -R through the profile's plain connect string and returns the mapped
     * result from diagnose.
     */
    private static EdasEtransExecResultModel checkEtransTunel(EdasProxyProfile profile) throws Exception {
        return EtransManager.diagnose("diagnose", "-R", "--proxy", profile.getPlainConnectStr());
    }
}
