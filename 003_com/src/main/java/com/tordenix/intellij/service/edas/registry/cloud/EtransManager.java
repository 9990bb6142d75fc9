/*
 * Installs and runs the platform-specific etrans executable, and wraps kubectl for Kubernetes
 * services. Before any launch, download0 fetches the binary into the 3.0.0 agent directory and
 * checkEtransExists confirms it with a "version" run. The main path is startEtrans: it creates a
 * console process handler, then startEtransProcess launches "etrans connect" and scans its log for
 * the forwarded ports and gateway IP. Those values and a success flag go into the shared
 * EdasRegistryContext, and checkEtransStartResult waits on that flag. The handler's
 * detachIsDefault tears the session down through the same context. The other methods each run one
 * etrans or kubectl command, read its output or exit code, and return a process, string, result
 * model or boolean.
 */
package com.tordenix.intellij.service.edas.registry.cloud;

import com.tordenix.intellij.model.edas.EdasEtransExecResultModel;
import com.tordenix.intellij.model.edas.agent.AgentConstants;
import com.tordenix.intellij.model.edas.config.EdasPreferenceModel.EdasServiceConnectModel;
import com.tordenix.intellij.model.edas.config.EdasProxyProfile;
import com.tordenix.intellij.model.edas.exception.EdasEtransStartException;
import com.tordenix.intellij.model.edas.registry.cloud.EdasRegistryConstants;
import com.tordenix.intellij.model.edas.registry.cloud.EdasRegistryContext;
import com.tordenix.intellij.runner.edas.EdasComponentUtils;
import com.tordenix.intellij.runner.edas.registry.ServiceConnectJavaProgramPatcher;
import com.tordenix.intellij.service.edas.EdasApiService;
import com.tordenix.intellij.service.edas.common.EdasEncoding;
import com.tordenix.intellij.service.edas.registry.EdasServiceConnectLogger;
import com.tordenix.intellij.service.edas.registry.EdasServiceConnectUtils;
import com.tordenix.intellij.util.ExceptionUtils;
import com.tordenix.intellij.util.StringUtils;
import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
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
import com.intellij.openapi.actionSystem.ActionPlaces;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;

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
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.swing.JPanel;

import org.apache.commons.io.IOUtils;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EtransManager {
    /**
     * Download sources, one per platform build. getDownloadUrl and download0 choose among them,
     * and both macOS builds are saved to the same local file, EDAS_ETRANS_MAC.
     */
    private static final String ETRANS_WIN = "https://edas-bj.oss-cn-beijing.aliyuncs.com/etrans/3.0.0/etrans.exe";
    private static final String ETRANS_MAC = "https://edas-bj.oss-cn-beijing.aliyuncs.com/etrans/3.0.0/etrans";
    private static final String ETRANS_MAC_ARM = "https://edas-bj.oss-cn-beijing.aliyuncs.com/etrans/3.0.0/etrans-arm64";
    private static final String ETRANS_LINUX = "https://edas-bj.oss-cn-beijing.aliyuncs.com/etrans/3.0.0/etrans_linux";
    /**
     * Minimum version that checkEtransExists accepts. An installed binary that reports a lower
     * part is treated as missing and downloaded again.
     */
    private static final String VERSION = "3.0.0";
    /**
     * Local install paths inside the 3.0.0 agent directory. Every launch below also uses that
     * directory as its working directory.
     */
    private static final String EDAS_ETRANS_WIN = AgentConstants.AGENT_DIR_3_0_0 + File.separator + "etrans.exe";
    private static final String EDAS_ETRANS_MAC = AgentConstants.AGENT_DIR_3_0_0 + File.separator + "etrans";
    private static final String EDAS_ETRANS_LINUX = AgentConstants.AGENT_DIR_3_0_0 + File.separator + "etrans_linux";

    /**
     * Parses etrans diagnose error text. Group 1 is the numeric code, which becomes the status,
     * and the whole match becomes the only message; e.g. "diagnose code:3, msg:x, data:y" gives
     * status "3".
     */
    private static final String DIAGNOSE_EXEC_RESULT = "diagnose code:([\\d]+), msg:(.*), data:([^\\s]+)";
    /**
     * Notice appended after the success line in drawEtransConsoleView. It tells the user to stop
     * the etrans process with the red stop button instead of closing the window.
     */
    private static final String ETRNAS_CONSOLE_TIPS = "提示：\n" +
        "* 此etrans进程为本地应用代理进程；\n" +
        "* 终止应用时需要把此进程也终止，否则下次启动应用无法进行端云互联（点击红色按钮终止，勿直接关闭窗口）；\n";

    /**
     * Guards the check-then-download sequence in both downloadEtrans overloads so two callers
     * never write the same file at once. The second caller finds isEtransDownloaded true and
     * returns.
     */
    private static final Object downloadLock = new Object();
    private static final EdasApiService edasApiService = new EdasApiService();

    /**
     * In milliseconds. Bounds both the log scan in startEtransProcess and the wait in
     * checkEtransStartResult, which is why the timeout message says 10 seconds.
     */
    private static final int START_TIMEOUT = 10000;
    private static final Logger log = LoggerFactory.getLogger(EtransManager.class);

    /**
     * 使用etrans建立本地转发。
     *
     * @return 转发成功时返回etrans进程，否则返回null
     * @throws Exception
     */
    public static Process localForward(String projectName, String configName, EdasProxyProfile proxyProfile, int localPort, String targetHost, int targetPort) throws Exception {
        // etrans path
        String etrans = getEtransPath();

        // get etrans log
        String logFile = getEtransLog(projectName, configName);

        // 启动etrans
        List<String> commands = new LinkedList<>();
        // The command is "etrans connect --proxy <plain connect string> -L local:host:port"; e.g.
        // localPort 8080, targetHost db and targetPort 3306 give "-L 8080:db:3306".
        commands.add(etrans);
        commands.add("connect");
        commands.add("--proxy");
        commands.add(proxyProfile.getPlainConnectStr());
        commands.add("-L");
        commands.add(localPort + ":" + targetHost + ":" + targetPort);
        ProcessBuilder pb = new ProcessBuilder();
        pb.command(commands);
        pb.directory(new File(AgentConstants.AGENT_DIR_3_0_0));
        // Standard error goes to the per-config log file, and readiness is detected by reading
        // that file, not the process streams.
        pb.redirectError(new File(logFile));
        Process etransProcess = pb.start();
        BufferedReader reader = null;
        try {
            Pattern etransServerPortPattern = Pattern.compile("Local server port:\\s*([0-9]+)\\s*");

            // Polls for at most 5 seconds. The first line containing "Local server port: N"
            // returns the still-running process; a timeout or any error returns null.
            long end = System.currentTimeMillis() + 5000;
            while (System.currentTimeMillis() < end) {
                Thread.sleep(100);
                // The log is opened only once it exists. That tick then continues, so reading
                // starts on the next 100 ms tick.
                if (reader == null) {
                    File etransLogFile = new File(logFile);
                    if (etransLogFile.exists()) {
                        reader = new BufferedReader(new FileReader(etransLogFile));
                    }
                    continue;
                }
                String line;
                // readLine returns null at the current end of file. The same reader is kept, so
                // the next tick resumes with any lines appended since.
                while ((line = reader.readLine()) != null) {
                    Matcher portMatcher = etransServerPortPattern.matcher(line);
                    if (portMatcher.find()) {
                        return etransProcess;
                    }
                }
            }
            return null;
        } catch (Throwable t) {
            t.printStackTrace();
            return null;
        } finally {
            // Closes only the log reader; a returned process goes to the caller as is.
            if (null != reader) {
                reader.close();
            }
        }
    }

    public static void addRemoteConfig(EdasProxyProfile proxyProfile, String rootPassword, String gatewayPortsUser, String gatewayPortsPassword) throws Exception {
        // etrans path
        String etrans = getEtransPath();

        // 启动etrans
        List<String> commands = new LinkedList<>();
        // Runs "etrans config --proxy <connect string with the last user replaced by root> -R -U
        // user -P password". This is a one-shot command that is expected to exit, unlike connect.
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
        pb.directory(new File(AgentConstants.AGENT_DIR_3_0_0));
        Process etransProcess = pb.start();
        // Waits up to 10 seconds. A nonzero exit throws with the process's standard error text; a
        // process still running is destroyed and reported as a connection timeout.
        boolean exit = etransProcess.waitFor(10, TimeUnit.SECONDS);
        if (exit) {
            int exitValue = etransProcess.exitValue();
            if (exitValue != 0) {
                String msg = IOUtils.toString(etransProcess.getErrorStream(), Charset.defaultCharset().toString());
                throw new Exception("Failed to add SSH rule: " + msg);
            }
        } else {
            etransProcess.destroy();
            throw new Exception("Timeout for connecting to the server, please check ip if correct");
        }
    }

    public static EdasEtransExecResultModel testEtransTunel(final EdasProxyProfile proxyProfile) throws Exception {
        // When the binary is missing or too old, the download runs on the event dispatch thread
        // inside a modal, cancellable progress dialog. invokeAndWait blocks the caller until the
        // dialog closes.
        if (!isEtransDownloaded()) {
            ApplicationManager.getApplication().invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    Project project = null;
                    try {
                        // The dialog's project comes from the focused component, waiting at most 3
                        // seconds. If that fails, project stays null and the dialog opens without
                        // a project.
                        DataContext dataContext = DataManager.getInstance().getDataContextFromFocus().getResultSync(3000);
                        project = dataContext.getData(PlatformDataKeys.PROJECT);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ProgressManager.getInstance()
                        .runProcessWithProgressSynchronously(
                            new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        ProgressIndicator indicator =
                                            ProgressManager.getInstance().getProgressIndicator();
                                        // The "10MB" matches the 10,000,000-byte divisor that
                                        // downloadEtrans uses for the progress fraction.
                                        indicator.setText("Downloading Etrans (10MB)");
                                        EtransManager.downloadEtrans(
                                            indicator, EdasServiceConnectLogger.EmptyLogger.instance);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            },
                            "Preparing Local Environment",
                            true,
                            project);
                }
            }, ModalityState.any());
        }

        // Checked again because download errors above are only printed. A cancelled or failed
        // download therefore ends here as an exception.
        if (!isEtransDownloaded()) {
            throw new Exception("Failed to download etrans");
        }

        // Runs "etrans diagnose -R --proxy <connect string>" and returns its classified result.
        return checkEtransTunel(proxyProfile);
    }

    public static void startEtrans(Executor executor, final EdasServiceConnectModel model, final EdasRegistryContext connectContext,
                                   final Project project, final EdasServiceConnectLogger logger) throws Exception {
        // With an executor, the handler is created first so the console drawn later can attach to
        // it. Without one, etrans starts with no console and no handler.
        if (executor != null) {
            ProcessHandler processHandler = getProcessHandler(connectContext);
            startEtransAndDrawConsole(executor, model, connectContext, project, processHandler, logger);
        } else {
            startEtransAndDrawConsole(null, model, connectContext, project, null, logger);
        }
        // Must follow the start call. It waits for the success flag set by startEtransProcess and
        // turns a false or never-set flag into an exception.
        checkEtransStartResult(connectContext, model, logger);
    }

    public static void downloadEtrans(ProgressIndicator indicator, final EdasServiceConnectLogger logger) throws InterruptedException {
        // The download runs on its own thread so this thread can watch the file grow and update
        // the indicator. Failures are only logged, and they surface later through
        // isEtransDownloaded.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Checking again under the lock lets a second concurrent caller wait for the
                    // first download and then return without downloading again.
                    synchronized (downloadLock) {
                        if (isEtransDownloaded()) {
                            return;
                        }
                        download0(logger);
                    }
                } catch (Exception e) {
                    // ignore, if download failed, condition check will fail later.
                    logger.info("Failed to download etrans: " + e.getMessage());
                    logger.info(ExceptionUtils.getExceptionStack(e));
                }
            }
        });

        t.start();
        // The loop ends when the worker finishes or the user cancels. The fraction is bytes over
        // 10,000,000; e.g. a 5,000,000-byte partial file gives 0.5.
        while (t.isAlive() && !indicator.isCanceled()) {
            File file = new File(EtransManager.getEtransPath());
            if (file.exists()) {
                double length = file.length();
                indicator.setFraction(length / 10000000);
            }
            Thread.sleep(100);
        }

        // After a cancel the worker is interrupted. Whether the transfer stops then is up to
        // EdasServiceConnectUtils.download.
        if (t.isAlive()) {
            t.interrupt();
        }
    }

    public static void downloadEtrans() throws Exception {
        // Blocking variant with no progress display. Download errors propagate to the caller
        // instead of being logged.
        synchronized (downloadLock) {
            if (isEtransDownloaded()) {
                return;
            }
            download0(EdasServiceConnectLogger.EmptyLogger.getInstance());
        }
    }

    public static String getEtransPath() {
        // Any OS that is neither macOS nor Windows gets the Linux path.
        if (EdasServiceConnectUtils.isMacOS()) {
            return EDAS_ETRANS_MAC;
        } else if (EdasServiceConnectUtils.isWindows()) {
            return EDAS_ETRANS_WIN;
        } else {
            return EDAS_ETRANS_LINUX;
        }
    }

    /**
     * True only when the file exists and its "version" run reports at least VERSION. An outdated
     * binary therefore counts as not downloaded.
     */
    public static boolean isEtransDownloaded() {
        String etransPath = getEtransPath();
        return checkEtransExists(etransPath);
    }

    public static String base64EncodeProxyJumpInfo(String user, String hostPort, String password) {
        // The port defaults to 22 when absent. A split limit of 2 keeps everything after the first
        // colon as the port; e.g. user "u" and hostPort "gw" give "u@gw" and "22". The three
        // tokens are then joined with ":::".
        if (!hostPort.contains(":")) {
            hostPort = hostPort + ":22";
        }
        String[] arr = hostPort.split(":", 2);
        String userAtHost = user + "@" + arr[0];
        String port = arr[1];
        return EdasEncoding.getBase64ReverseToken(userAtHost) + ":::" +
                EdasEncoding.getBase64ReverseToken(port) + ":::" +
                EdasEncoding.getBase64ReverseToken(password);
    }

    private static String getEtransLog(String projectName, String configName) {
        // Path is <etrans log dir>/<project>/<config>.log, so each project and run configuration
        // pair has its own log. touch makes sure the file exists before etrans writes to it and
        // before the scan looks for it.
        String logFile = EdasRegistryConstants.EDAS_LOGS_ETRANS + File.separator + projectName + File.separator + configName + ".log";
        EdasServiceConnectUtils.touch(new File(logFile));
        return logFile;
    }

    /**
     * Launches the long-running "etrans connect" for one run configuration, then scans its log for
     * the values etrans prints and stores each in connectContext. StartSuccess ends true only when
     * every required value appears within START_TIMEOUT; otherwise it ends false.
     */
    private static void startEtransProcess(EdasServiceConnectModel model, EdasRegistryContext connectContext, EdasServiceConnectLogger logger) throws Exception {
        String serverPort = model.getServerPort();
        String localHSFPort = connectContext.getHsfPort();
        String localDubboPort = connectContext.getDubboPort();
        String localDubboTriPort = connectContext.getDubboTriPort();
        String localSocksPort = connectContext.getLocalSocksPort();
        String localDnsPort = connectContext.getLocalDnsPort();
        String localXxlJobPort = connectContext.getXxlJobPort();

        // 启动etrans将远程机器（或k8s集群）的端口转发到本地
        String logFile = getEtransLog(connectContext.getProject().getName(), connectContext.getConfigName());
        // Stored in the context so this log path is available to other users of connectContext.
        connectContext.setEtransLogFile(logFile);

        // 配置区别：本地etrans需要赋权
        String etrans = "";
        // Execute permission is set again on every start on macOS and Linux; Windows gets no
        // permission change.
        if (EdasServiceConnectUtils.isMacOS()) {
            Files.setPosixFilePermissions(Paths.get(EDAS_ETRANS_MAC), PosixFilePermissions.fromString("rwxr-xr-x"));
            etrans = EDAS_ETRANS_MAC;
        } else if (EdasServiceConnectUtils.isLinux()) {
            Files.setPosixFilePermissions(Paths.get(EDAS_ETRANS_LINUX), PosixFilePermissions.fromString("rwxr-xr-x"));
            etrans = EDAS_ETRANS_LINUX;
        } else if (EdasServiceConnectUtils.isWindows()) {
            etrans = EDAS_ETRANS_WIN;
        }

        List<String> commands = new LinkedList<>();
        commands.add(etrans);
        commands.add("connect");
        commands.add("--proxy");
        // A Kubernetes profile takes its proxy string from the context; any other profile uses its
        // own plain connect string.
        if (connectContext.getProxyProfile().isKubernetesProxy()) {
            commands.add(connectContext.getKubernetesProxy());
        } else {
            commands.add(connectContext.getProxyProfile().getPlainConnectStr());
        }
        // The local HSF and Dubbo ports are always forwarded. The HTTP, job and triple ports are
        // added only when non-blank, and the success check below follows exactly the same choice.
        commands.add("-R");
        commands.add(localHSFPort);
        commands.add("-R");
        commands.add(localDubboPort);

        // HTTP
        if (!StringUtils.isBlank(serverPort)) {
            commands.add("-R");
            commands.add(serverPort);
        }
        // Other port
        if (!StringUtils.isBlank(localXxlJobPort)) {
            commands.add("-R");
            commands.add(localXxlJobPort);
        }
        if (!StringUtils.isBlank(localDubboTriPort)) {
            commands.add("-R");
            commands.add(localDubboTriPort);
        }
        // local socks and dns ports
        commands.add("-D");
        commands.add(localSocksPort);
        commands.add("--dns-port");
        commands.add(localDnsPort);

        ProcessBuilder pb = new ProcessBuilder();
        pb.command(commands);
        pb.directory(new File(AgentConstants.AGENT_DIR_3_0_0));
        pb.redirectError(new File(logFile));
        // hide the proxy credentials in the log
        List<String> loggedCommands = new LinkedList<>(commands);
        // Index 3 is the value after "--proxy" (etrans, connect, --proxy, proxy), so only that
        // argument is masked. Adding arguments before it would shift this index.
        loggedCommands.set(3, "******");
        logger.info("Etrans process command: " + EdasServiceConnectUtils.concat(loggedCommands, " "));
        Process etransProcess = pb.start();
        // The process is stored before the scan, so the context holds it even if the scan fails or
        // times out.
        connectContext.setEtransProcess(etransProcess);

        BufferedReader reader = null;
        try {
            Pattern remoteForwardHsfPattern = Pattern.compile("Remote forwarding on: \\[ 127.0.0.1:" + localHSFPort + " <- 0.0.0.0:(\\d+) \\]");
            Pattern remoteForwardDubboPattern = Pattern.compile("Remote forwarding on: \\[ 127.0.0.1:" + localDubboPort + " <- 0.0.0.0:(\\d+) \\]");
            Pattern remoteForwardDubboTriPattern = Pattern.compile("Remote forwarding on: \\[ 127.0.0.1:" + localDubboTriPort + " <- 0.0.0.0:(\\d+) \\]");
            Pattern remoteForwardHttpPattern = Pattern.compile("Remote forwarding on: \\[ 127.0.0.1:" + serverPort + " <- 0.0.0.0:(\\d+) \\]");
            Pattern remoteForwardXxlJobPattern = Pattern.compile("Remote forwarding on: \\[ 127.0.0.1:" + localXxlJobPort + " <- 0.0.0.0:(\\d+) \\]");
            Pattern remoteServerIpPattern = Pattern.compile("Remote server IP: \\[ ([^\\s]+) \\]");
            Pattern etransServerPortPattern = Pattern.compile("Local server port:\\s*([0-9]+)\\s*");

            String remoteHsfPort = null;
            String remoteDubboPort = null;
            String remoteDubboTriPort = null;
            String remoteGatewayPrivateIp = null;
            String remoteHttpPort = null;
            String etransServerPort = null;
            String remoteXxlJobPort = null;
            // Polls the log every 100 ms until START_TIMEOUT. Each value is captured once and
            // copied to connectContext at once, so partial results stay visible after a timeout.
            long end = System.currentTimeMillis() + START_TIMEOUT;
            while (System.currentTimeMillis() < end) {
                Thread.sleep(100);
                // The reader is created once the log exists, and that tick continues. It then
                // keeps its file position between ticks, so each line is examined only once.
                if (reader == null) {
                    File etransLogFile = new File(logFile);
                    if (etransLogFile.exists()) {
                        reader = new BufferedReader(new FileReader(etransLogFile));
                    }
                    continue;
                }
                String line;
                while ((line = reader.readLine()) != null) {
                    if (remoteGatewayPrivateIp == null) {
                        Matcher ipMatcher = remoteServerIpPattern.matcher(line);
                        if (ipMatcher.find()) {
                            remoteGatewayPrivateIp = ipMatcher.group(1);
                            connectContext.setRemoteGatewayIp(remoteGatewayPrivateIp);
                        }
                    }

                    if (remoteHsfPort == null) {
                        Matcher hsfMatcher = remoteForwardHsfPattern.matcher(line);
                        if (hsfMatcher.find()) {
                            remoteHsfPort = hsfMatcher.group(1);
                            connectContext.setRemoteHsfPort(remoteHsfPort);
                        }
                    }

                    if (remoteDubboPort == null) {
                        Matcher dubboMatcher = remoteForwardDubboPattern.matcher(line);
                        if (dubboMatcher.find()) {
                            remoteDubboPort = dubboMatcher.group(1);
                            connectContext.setRemoteDubboPort(remoteDubboPort);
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
                        Matcher etransPortMatcher = etransServerPortPattern.matcher(line);
                        if (etransPortMatcher.find()) {
                            etransServerPort = etransPortMatcher.group(1);
                            connectContext.setEtransPort(etransServerPort);
                        }
                    }

                    // The job and triple patterns are tried only when those local ports are set,
                    // because otherwise their patterns would embed an empty port.
                    if (!StringUtils.isBlank(localXxlJobPort) && remoteXxlJobPort == null) {
                        Matcher xxlJobMatcher = remoteForwardXxlJobPattern.matcher(line);
                        if (xxlJobMatcher.find()) {
                            remoteXxlJobPort = xxlJobMatcher.group(1);
                            connectContext.setRemoteXxlJobPort(remoteXxlJobPort);
                        }
                    }

                    if (!StringUtils.isBlank(localDubboTriPort) && remoteDubboTriPort == null) {
                        Matcher dubboTriMatcher = remoteForwardDubboTriPattern.matcher(line);
                        if (dubboTriMatcher.find()) {
                            remoteDubboTriPort = dubboTriMatcher.group(1);
                            connectContext.setRemoteDubboTriPort(remoteDubboTriPort);
                        }
                    }

                    // Success needs the gateway IP, HSF, Dubbo and etrans server port. It also
                    // needs the HTTP port when a server port is configured, and the job and triple
                    // ports when those are set. E.g. with all three optional ports blank, the
                    // first four values are enough.
                    if (remoteGatewayPrivateIp != null && remoteHsfPort != null && remoteDubboPort != null && etransServerPort != null) {
                        if (StringUtils.isBlank(model.getServerPort()) || remoteHttpPort != null) {
                            if (StringUtils.isBlank(localXxlJobPort) || remoteXxlJobPort != null) {
                                if (StringUtils.isBlank(localDubboTriPort) || remoteDubboTriPort != null) {
                                    connectContext.setStartSuccess(true);
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Exceptions are logged, not thrown; the finally block then records a failed start.
            logger.info("Exception occurs in checking etrans result: " + ExceptionUtils.getExceptionStack(ex));
        } finally {
            // A null flag here means a timeout or an exception. It is logged with whatever was
            // found, then forced to false so the wait in checkEtransStartResult ends early.
            if (connectContext.getStartSuccess() == null) {
                logger.info(String.format("GatewayIp:%s, RemoteHsfPort:%s, RemoteDubboPort:%s, RemoteHttpPort:%s, ServerPort:%s", connectContext.getRemoteGatewayIp(), connectContext.getRemoteHsfPort(), connectContext.getRemoteDubboPort(), connectContext.getRemoteHttpPort(), model.getServerPort()));
                connectContext.setStartSuccess(false);
            }
            if (null != reader) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    public static ProcessHandler getProcessHandler(final EdasRegistryContext connectContext) {
        // No operating-system process is behind this handler, and its input stream is null.
        // Stopping it from the console reaches detachIsDefault, which tears down the etrans
        // session held by connectContext.
        ProcessHandler processHandler = new ProcessHandler() {
            @Override
            public void notifyProcessTerminated(int exitCode) {
                super.notifyProcessTerminated(exitCode);
            }
            @Override
            protected void destroyProcessImpl() {
                // Destroy and detach only report detachment; the real cleanup happens in
                // detachIsDefault.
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
                // The clearing flag makes teardown run once. The destroy and detach calls below
                // can reach this method again, and that second call returns at once.
                if (connectContext.isClearing()) {
                    // second call, close the context
                    return true;
                }
                // first call, set status to clearing and continue destroy process
                connectContext.setClearing(true);
                // Resource cleanup runs only when an etrans process was started. The UI work runs
                // on the event dispatch thread while this thread waits for it.
                if (connectContext.getEtransProcess() != null) {
                    ApplicationManager.getApplication().invokeAndWait(new Runnable() {
                        @Override
                        public void run() {
                            connectContext.cleanResource();
                            ServiceConnectJavaProgramPatcher.notifyShutdown(connectContext.getProject().getName(), connectContext.getConfigName());
                            // clean etrans console
                            connectContext.getEtransConsoleToolbarActions().removeAll();
                            connectContext.getEtransConsoleActionToolbar().updateActionsImmediately();
                            ExecutionManager.getInstance(connectContext.getProject()).getContentManager().removeRunContent(connectContext.getExecutor(), connectContext.getEtransRunDescriptor());
                        }
                    }, ModalityState.any());
                    EdasComponentUtils.cleanDpathEnv(connectContext);
                }
                // Stops, detaches and reports exit code 0, so the console shows the session as
                // ended.
                destroyProcess();
                detachProcess();
                notifyProcessDetached();
                notifyProcessTerminated(0);
                return true;
            }

            @Nullable
            @Override
            public OutputStream getProcessInput() {
                return null;
            }
        };
        // startNotify must run before the handler can pass text or termination to an attached
        // console.
        processHandler.startNotify();
        return processHandler;
    }

    public static void drawEtransConsoleView(final EdasServiceConnectModel model, final Executor executor, final Project project, final ProcessHandler processHandler, final EdasRegistryContext connectContext){
        // Builds the console later, on the event dispatch thread, and draws nothing when the start
        // failed. getStartSuccess must be non-null here; startEtransAndDrawConsole calls this only
        // after startEtransProcess has set it.
        ApplicationManager.getApplication().invokeLater(new Runnable() {
            @Override
            public void run() {
                if (!connectContext.getStartSuccess()) {
                    return;
                }

                String projectName = connectContext.getProject().getName();
                String configName = connectContext.getConfigName();

                ConsoleViewImpl consoleView = new ConsoleViewImpl(project, true);
                JPanel panel = new JPanel(new BorderLayout());
                panel.add(consoleView.getComponent(), BorderLayout.CENTER);

                DefaultActionGroup toolbarActions = new DefaultActionGroup();
                // A vertical toolbar (horizontal false), placed west of the console and targeting
                // the console component.
                ActionToolbar toolbar = ActionManager.getInstance().createActionToolbar(ActionPlaces.UNKNOWN, toolbarActions, false);
                toolbar.setTargetComponent(consoleView.getComponent());
                panel.add(toolbar.getComponent(), BorderLayout.WEST);

                // The tab title is "etrans-<project>-<config>".
                RunContentDescriptor runDescriptor = new RunContentDescriptor(consoleView, processHandler, panel, "etrans-" + projectName + "-" + configName, AllIcons.RunConfigurations.Application);
                AnAction[] consoleActions = consoleView.createConsoleActions();
                toolbarActions.addAll(Arrays.copyOf(consoleActions, consoleActions.length));
                // Stop ends in the handler's teardown in detachIsDefault; Close removes the tab
                // for this executor.
                toolbarActions.add(new StopProcessAction("Stop process", "Stop process", processHandler));
                toolbarActions.add(new CloseAction(executor, runDescriptor, project));
                consoleView.attachToProcess(processHandler);

                // Remembers the first existing run tab and selects it again after the etrans tab
                // is shown. The etrans tab is thus added without taking over the selection.
                List<RunContentDescriptor> descriptors = ExecutionManager.getInstance(project).getContentManager().getAllDescriptors();
                RunContentDescriptor lastDescriptor = !descriptors.isEmpty() ? descriptors.get(0) : null;

                ExecutionManager.getInstance(project).getContentManager().showRunContent(executor, runDescriptor);

                if (lastDescriptor != null) {
                    ExecutionManager.getInstance(project).getContentManager().selectRunContent(lastDescriptor);
                }

                String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                connectContext.getProxyProfile().getLastProxyHost();
                String msg;
                if (connectContext.getStartSuccess()) {
                    msg = date + " 端云互联启用成功。\n" + ETRNAS_CONSOLE_TIPS;
                    // When job execution is enabled, adds the gateway IP and remote job port to
                    // register, and the local job port.
                    if (model.getAdvanceModel() != null && model.getAdvanceModel().isEnableXxlJob()) {
                        String xxlJobMsg = String.format("* xxl-job执行器注册地址为：%s:%s, 执行器本地监听端口为:%s\n", connectContext.getRemoteGatewayIp(), connectContext.getRemoteXxlJobPort(), connectContext.getXxlJobPort());
                        msg += xxlJobMsg;
                    }
                    processHandler.notifyTextAvailable(msg, ProcessOutputTypes.STDOUT);
                } else {
                    processHandler.notifyTextAvailable(date + " 端云互联启用失败。", ProcessOutputTypes.STDOUT);
                }

                // Stored for the teardown in getProcessHandler, which clears this toolbar and
                // removes this descriptor.
                connectContext.setEtransConsoleToolbarActions(toolbarActions);
                connectContext.setEtransConsoleActionToolbar(toolbar);
                connectContext.setEtransRunDescriptor(runDescriptor);
            }
        }, ModalityState.any());
    }

    public static void startEtransAndDrawConsole(final Executor executor, final EdasServiceConnectModel model, final EdasRegistryContext connectContext,
            final Project project, final ProcessHandler processHandler, final EdasServiceConnectLogger logger){
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    startEtransProcess(model, connectContext, logger);
                    if (executor != null) {
                        drawEtransConsoleView(model, executor, project, processHandler, connectContext);
                    }
                } catch (Exception e) {
                    // Exceptions are only printed. If the launch itself fails, the flag stays null
                    // and checkEtransStartResult later reports a timeout.
                    e.printStackTrace();
                }
            }
        };

        // On the event dispatch thread, invokeAndWait runs the start synchronously, so the flag is
        // set before startEtrans starts polling. On any other thread, the start runs on a pooled
        // thread and checkEtransStartResult waits for it.
        if (ApplicationManager.getApplication().isDispatchThread()) {
            ApplicationManager.getApplication().invokeAndWait(runnable, ModalityState.any());
        } else {
            ApplicationManager.getApplication().executeOnPooledThread(runnable);
        }
    }

    private static void checkEtransStartResult(final EdasRegistryContext connectContext,
                                               final EdasServiceConnectModel model,
                                               final EdasServiceConnectLogger logger) throws Exception {
        Project project = connectContext.getProject();
        long end = System.currentTimeMillis() + START_TIMEOUT;
        // Polls every 200 ms, logging a progress line each time, until the flag is set or 10
        // seconds pass.
        while (System.currentTimeMillis() < end && connectContext.getStartSuccess() == null) {
            logger.info("Starting etrans...");
            Thread.sleep(200);
        }

        // Computed before the flag is forced to false. A flag still null at the deadline reports
        // as a timeout; one set to false earlier reports as a start failure.
        boolean isTimeout = System.currentTimeMillis() >= end;

        if (connectContext.getStartSuccess() == null) {
            connectContext.setStartSuccess(false);
        }

        if (connectContext.getStartSuccess()) {
            String msg = String.format("Start etrans successfully, remoteGatewayPrivateIp is %s, remoteHsfPort is %s", connectContext.getRemoteGatewayIp(), connectContext.getRemoteHsfPort());
            if (connectContext.getRemoteHttpPort() != null) {
                msg += ", remoteHttpPort is " + connectContext.getRemoteHttpPort();
            }
            logger.info(msg);

            return;
        }

        if (isTimeout) {
            // Both messages carry the log path from getEtransLog, which also touches that file.
            throw new EdasEtransStartException("跳板机连接超时(10秒)，日志详情： " + getEtransLog(project.getName(), connectContext.getConfigName()));
        } else {
            throw new EdasEtransStartException("Etrans通道启动异常，日志详情： " + getEtransLog(project.getName(), connectContext.getConfigName()));
        }
    }

    public static String getDownloadUrl() {
        // Apple silicon gets the arm64 build. An unrecognised OS falls back to the Intel macOS
        // build.
        if (EdasServiceConnectUtils.isMacOS()) {
            if (EdasServiceConnectUtils.isArm64()) {
                return ETRANS_MAC_ARM;
            }

            return ETRANS_MAC;
        } else if (EdasServiceConnectUtils.isWindows()) {
            return ETRANS_WIN;
        } else if (EdasServiceConnectUtils.isLinux()) {
            return ETRANS_LINUX;
        } else {
            return ETRANS_MAC;
        }
    }

    private static void download0(EdasServiceConnectLogger logger) throws IOException {
        // Each branch downloads only when the installed file is missing or fails the version
        // check. On any other OS nothing is downloaded.
        if (EdasServiceConnectUtils.isMacOS()) {
            if (!checkEtransExists(EDAS_ETRANS_MAC)) {
                if (EdasServiceConnectUtils.isArm64()) {
                    EdasServiceConnectUtils.download(ETRANS_MAC_ARM, EDAS_ETRANS_MAC, logger);
                } else {
                    EdasServiceConnectUtils.download(ETRANS_MAC, EDAS_ETRANS_MAC, logger);
                }

                // Execute permission is needed before checkEtransExists can run "version" on the
                // new file.
                Files.setPosixFilePermissions(Paths.get(EDAS_ETRANS_MAC), PosixFilePermissions.fromString("rwxr-xr-x"));
            }
        } else if (EdasServiceConnectUtils.isWindows()) {
            if (!checkEtransExists(EDAS_ETRANS_WIN)) {
                // delete etrans file first
                File etrans = new File(EDAS_ETRANS_WIN);
                // The old file is removed first, because a file that is present but failed the
                // check is outdated or unusable.
                if (etrans.exists()) {
                    etrans.delete();
                }

                EdasServiceConnectUtils.download(ETRANS_WIN, EDAS_ETRANS_WIN, logger);
            }
        } else if (EdasServiceConnectUtils.isLinux()) {
            if (!checkEtransExists(EDAS_ETRANS_LINUX)) {
                EdasServiceConnectUtils.download(ETRANS_LINUX, EDAS_ETRANS_LINUX, logger);
                Files.setPosixFilePermissions(Paths.get(EDAS_ETRANS_LINUX), PosixFilePermissions.fromString("rwxr-xr-x"));
            }
        }
    }

    // 检查etrans版本
    private static boolean checkEtransExists(String path) {
        File etransFile = new File(path);
        if (!etransFile.exists()) {
            return false;
        }

        try {
            // Runs "<path> version", allowing 5 seconds. A zero exit plus a reported version of at
            // least VERSION counts as installed. A timed-out run is destroyed, and any error,
            // including unparsable output, yields false.
            ProcessBuilder pb = new ProcessBuilder(path, "version");
            pb.directory(new File(AgentConstants.AGENT_DIR_3_0_0));
            Process p = pb.start();
            boolean result = p.waitFor(5, TimeUnit.SECONDS);
            if (result) {
                if (p.exitValue() != 0) {
                    return false;
                }

                String version = getProcessOutput(p);
                return equalOrGreaterThan(version, VERSION);
            } else {
                // timeout
                p.destroy();
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean equalOrGreaterThan(String v1, String v2) {
        // Compares the dot-separated parts pair by pair and returns false as soon as a part of v1
        // is lower than the same part of v2. E.g. "3.0.1" against "3.0.0" passes all three parts.
        // Both strings are expected to have the same number of numeric parts.
        String[] arr1 = v1.split("\\.");
        String[] arr2 = v2.split("\\.");

        for (int i = 0; i < arr1.length; i++) {
            if (Integer.parseInt(arr1[i]) < Integer.parseInt(arr2[i])) {
                return false;
            }
        }

        return true;
    }

    private static String getProcessOutput(Process p) throws IOException {
        StringBuilder log = new StringBuilder();
        // Reads standard error to the end, then standard output, joining lines with no separator;
        // e.g. output "3.0.0\n" becomes "3.0.0".
        InputStream[] streams = new InputStream[] {p.getErrorStream(), p.getInputStream()};
        for (InputStream is : streams) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = reader.readLine()) != null) {
                log.append(line);
            }
            reader.close();
        }
        return log.toString();
    }

    public static Process remoteForward(String connectStr, String... forwards) throws IOException {
        // Builds "etrans connect -p <connectStr> -R f1 -R f2 ..."; e.g. forwards "8080" and "9090"
        // add two -R pairs. The process is returned without being watched, and the caller owns it.
        String execute = getExecutable();
        List<String> cmd = new ArrayList<>();
        cmd.add(execute);
        cmd.add("connect");
        cmd.add("-p");
        cmd.add(connectStr);

        for (String forward : forwards) {
            cmd.add("-R");
            cmd.add(forward);
        }

        ProcessBuilder pb = new ProcessBuilder(cmd);
        pb.directory(new File(AgentConstants.AGENT_DIR_3_0_0));
        return pb.start();
    }

    public static Process portForward(String kubeCtl, String configFile, String podName, int localPort, int remotePort, String k8sNamespace) throws IOException {
        List<String> cmd = new ArrayList<>();
        cmd.add(kubeCtl);
        cmd.add("port-forward");
        cmd.add(podName);
        cmd.add(localPort + ":" + remotePort);
        cmd.add("-n");
        cmd.add(k8sNamespace);
        cmd.add("--kubeconfig");
        cmd.add(configFile);

        ProcessBuilder pb = new ProcessBuilder(cmd);
        pb.directory(new File(AgentConstants.AGENT_DIR_3_0_0));
        return pb.start();
    }

    public static boolean checkPortForwardIfSuccess(Process p, int localSshPort, ProcessHandler processHandler, EdasServiceConnectLogger logger) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
        BufferedReader errReader = new BufferedReader(new InputStreamReader(p.getErrorStream()));
        try {
            Pattern pattern = Pattern.compile("Forwarding from 127.0.0.1:" + localSshPort + " -> 22");
            String line;
            // readLine blocks until a line arrives. On a match the readers stay open and the
            // process keeps running for the caller; end of output or process exit falls through to
            // the error path.
            while (p.isAlive()) {
                line = reader.readLine();
                if (line == null) {
                    break;
                }
                Matcher matcher = pattern.matcher(line);

                if (matcher.find()) {
                    return true;
                }
            }

            // check error
            while ((line = errReader.readLine()) != null) {
                String msg = line + "\n";
                EdasServiceConnectUtils.printToProcessHandler(processHandler, msg);
                EdasServiceConnectUtils.writeToLogger(logger, msg);
            }
            String msg = "Port-forward process exit for exception.";
            EdasServiceConnectUtils.printToProcessHandler(processHandler, msg);
            EdasServiceConnectUtils.writeToLogger(logger, msg);
            EdasServiceConnectUtils.close(reader);
            EdasServiceConnectUtils.close(errReader);
            return false;
        } catch (IOException e) {
            String msg = "Exception occurs in port-forward: " + e.getMessage() + "\n";
            EdasServiceConnectUtils.printToProcessHandler(processHandler, msg);
            EdasServiceConnectUtils.writeToLogger(logger, msg);
            return false;
        }
    }

    public static Process deleteDeployment(String kubeCtl, String configFile, String deployment, String k8sNamespace) throws IOException {
        // Runs the etrans container subcommand with the kubectl path, kubeconfig, deployment and
        // namespace. The process is returned without waiting.
        String execute = getExecutable();
        List<String> cmd = new ArrayList<>();
        cmd.add(execute);
        cmd.add("container");
        cmd.add("--kubectl-path");
        cmd.add(kubeCtl);
        cmd.add("--kubeconfig");
        cmd.add(configFile);
        cmd.add("--delete-deployment");
        cmd.add(deployment);
        cmd.add("--k8s-namespace");
        cmd.add(k8sNamespace);

        ProcessBuilder pb = new ProcessBuilder(cmd);
        pb.directory(new File(AgentConstants.AGENT_DIR_3_0_0));
        return pb.start();
    }

    public static String deployNewDeployment(String kubeCtl, String configFile, String deployment, String runId, String k8sNamespace, String regionId, ProcessHandler processHandler, EdasServiceConnectLogger logger) {
        String execute = getExecutable();
        List<String> cmd = new ArrayList<>();
        cmd.add(execute);
        cmd.add("container");
        cmd.add("--kubectl-path");
        cmd.add(kubeCtl);
        cmd.add("--kubeconfig");
        cmd.add(configFile);
        cmd.add("--new-deployment");
        cmd.add(deployment);
        cmd.add("--run-id");
        cmd.add(runId);
        cmd.add("--k8s-namespace");
        cmd.add(k8sNamespace);
        cmd.add("--region-id");
        cmd.add(regionId);

        ProcessBuilder pb = new ProcessBuilder(cmd);
        pb.directory(new File(AgentConstants.AGENT_DIR_3_0_0));

        Process p;
        // A failed launch is reported to both console and logger and yields null, like every other
        // failure in this method.
        try {
            p = pb.start();
        } catch (Throwable t) {
            String msg = "Failed to start etrans: " + t.getMessage() + "\n";
            EdasServiceConnectUtils.printToProcessHandler(processHandler, msg);
            EdasServiceConnectUtils.writeToLogger(logger, msg);
            return null;
        }

        // Allows up to 60 seconds. Standard output is read one character at a time while ready, so
        // it streams live to console and logger and is also kept for the pod-name search.
        long waitTime = System.currentTimeMillis() + 60000;
        InputStreamReader stdoutReader = new InputStreamReader(p.getInputStream());
        InputStreamReader stderrReader = new InputStreamReader(p.getErrorStream());
        try {
            // Proxy deployment is created successfully, target pod: edas-proxy-test-958b94c5-wg7ww
            Pattern podNamePattern = Pattern.compile("Proxy deployment is created successfully, target pod: ([^\\s]+)");
            StringBuilder output = new StringBuilder();
            while (p.isAlive() && System.currentTimeMillis() < waitTime) {
                while (stdoutReader.ready()) {
                    char c = (char) stdoutReader.read();
                    output.append(c);
                    EdasServiceConnectUtils.printToProcessHandler(processHandler, Character.toString(c));
                    EdasServiceConnectUtils.writeToLogger(logger, Character.toString(c));
                }

                Thread.sleep(100);
            }

            // Drains what was printed between the last poll and the exit.
            while (stdoutReader.ready()) {
                char c = (char) stdoutReader.read();
                output.append(c);
                EdasServiceConnectUtils.printToProcessHandler(processHandler, Character.toString(c));
                EdasServiceConnectUtils.writeToLogger(logger, Character.toString(c));
            }

            // A process still running at the deadline is force-killed and reported as a timeout.
            if (p.isAlive()) {
                String msg = "Timeout for waiting to deploy a proxy deployment in kubernetes\n";
                EdasServiceConnectUtils.printToProcessHandler(processHandler, msg);
                EdasServiceConnectUtils.writeToLogger(logger, msg);
                p.destroyForcibly();
                return null;
            }

            // waiting stopped
            if (p.exitValue() != 0) {
                // On a nonzero exit, whatever standard error has ready is echoed character by
                // character before the failure line.
                while (stderrReader.ready()) {
                    String msg = Character.toString((char) stderrReader.read());
                    EdasServiceConnectUtils.printToProcessHandler(processHandler, msg);
                    EdasServiceConnectUtils.writeToLogger(logger, msg);
                }
                String msg = "Failed to deploy a proxy deployment in kubernetes\n";
                EdasServiceConnectUtils.printToProcessHandler(processHandler, msg);
                EdasServiceConnectUtils.writeToLogger(logger, msg);
                return null;
            }

            // get output and resolve pod name via regex
            Matcher matcher = podNamePattern.matcher(output.toString());
            if (!matcher.find()) {
                String msg = "Failed to get proxy pod name\n";
                EdasServiceConnectUtils.printToProcessHandler(processHandler, msg);
                EdasServiceConnectUtils.writeToLogger(logger, msg);
                return null;
            }

            return matcher.group(1);
        } catch (Exception e) {
            String msg = "Failed to read from etrans output: " + e.getMessage() + "\n";
            EdasServiceConnectUtils.printToProcessHandler(processHandler, msg);
            EdasServiceConnectUtils.writeToLogger(logger, msg);
            return null;
        } finally {
            // Only the readers are closed here.
            EdasServiceConnectUtils.close(stdoutReader);
            EdasServiceConnectUtils.close(stderrReader);
        }
    }

    public static EdasEtransExecResultModel diagnose(String... args) {
        String execute = getExecutable();
        List<String> cmd = new ArrayList<>();
        cmd.add(execute);
        cmd.addAll(Arrays.asList(args));

        ProcessBuilder pb = new ProcessBuilder(cmd);
        pb.directory(new File(AgentConstants.AGENT_DIR_3_0_0));

        Process p;
        try {
            p = pb.start();
        } catch (Throwable t) {
            t.printStackTrace();
            return EdasEtransExecResultModel.generateEtransStartError();
        }

        boolean exit;
        try {
            // Waits up to 15 seconds. An interrupt and a timeout both map to the timeout result,
            // and a timed-out process is destroyed.
            exit = p.waitFor(15, TimeUnit.SECONDS);
        } catch (Throwable t) {
            t.printStackTrace();
            return EdasEtransExecResultModel.generateEtransExecTimeoutError();
        }

        if (!exit) {
            p.destroy();
            return EdasEtransExecResultModel.generateEtransExecTimeoutError();
        }

        try {
            // The process has already exited, so waitFor returns its exit code at once; 0 means
            // success.
            int status = p.waitFor();
            if (status == 0) {
                return EdasEtransExecResultModel.generateSuccess();
            }

            // status error
            StringBuilder log = new StringBuilder();
            // On failure, standard error lines are joined and searched with DIAGNOSE_EXEC_RESULT.
            // If nothing matches, the raw text is returned in an invalid-result model.
            BufferedReader reader = new BufferedReader(new InputStreamReader(p.getErrorStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                log.append(line);
            }
            reader.close();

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
        } catch (Throwable t) {
            t.printStackTrace();
            return EdasEtransExecResultModel.generateUnknownError();
        }
    }

    private static String getExecutable() {
        // Unlike getEtransPath, any OS other than macOS and Linux gets the Windows path.
        if (EdasServiceConnectUtils.isMacOS()) {
            return EDAS_ETRANS_MAC;
        } else if (EdasServiceConnectUtils.isLinux()) {
            return EDAS_ETRANS_LINUX;
        }
        return EDAS_ETRANS_WIN;
    }

    private static EdasEtransExecResultModel checkEtransTunel(EdasProxyProfile proxyProfile) throws Exception {
        return diagnose("diagnose", "-R", "--proxy", proxyProfile.getPlainConnectStr());
    }

    /////////////////////////////////////kubernetes 相关///////////////////////////////////////////

    public static final String ANNO_OPERATOR_KEY = "alibaba-cloud-toolkit/k8s-service-operator";
    public static final String ANNO_OPERATION_KEY = "alibaba-cloud-toolkit/k8s-service-operation";
    public static final String ANNO_SELECTOR_KEY = "alibaba-cloud-toolkit/k8s-service-selectors";
    public static final String ANNO_PORT_KEY = "alibaba-cloud-toolkit/k8s-service-ports";
    public static final String ANNO_OPERATON_CREATE = "create";
    public static final String ANNO_OPERATON_UPDATE = "update";
    public static final String ETRANS_LABEL_KEY = "etrans";

    public static boolean createService(String kubeCtl, String deploymentName, String serviceName, List<Map<String, String>> portConfigList,
                                 String k8sNamespace, String type, String configFile,
                                 EdasServiceConnectLogger logger) {
        // An empty list creates nothing and returns false.
        if (portConfigList.size() == 0) {
            logger.info("No port to expose");
            return false;
        }

        // The service is created by "kubectl expose" from the first entry only. Each entry needs
        // "port" and "targetPort".
        if (!createSimpleService(kubeCtl, deploymentName, serviceName, portConfigList.get(0).get("port"), portConfigList.get(0).get("targetPort"), k8sNamespace, type, configFile, logger)) {
            return false;
        }

        // 如果有多个端口，则需要update service, 设置多个端口
        if (portConfigList.size() > 1 && !patchService(kubeCtl, serviceName, portConfigList, k8sNamespace, configFile, logger)) {
            return false;
        }

        return true;
    }

    public static boolean createSimpleService(String kubeCtl, String deploymentName, String serviceName, String port, String targetPort, String k8sNamespace, String type, String configFile,
                                              EdasServiceConnectLogger logger) {
        // kubectl expose takes the selector from the deployment. The type is passed as given to
        // --type.
        String[] kubectlCommand = new String[]{
                kubeCtl,
                "expose",
                "deployment", deploymentName,
                "--name", serviceName,
                "--port", port,
                "--target-port", targetPort,
                "-n", k8sNamespace,
                "--type", type,
                "--kubeconfig", configFile
        };

        return runKubeCtlCmd(kubectlCommand, null, "The service was created successfully.", "Failed to create a service.", logger);
    }

    public static boolean runKubeCtlCmd(String[] kubectlCommand, StringBuilder output, String successMsg, String errorMsg, EdasServiceConnectLogger logger) {
        try {
            // No working directory is set. Standard output is read to the end before waiting for
            // exit. Its lines are appended with no separator to output, or to a new builder when
            // output is null, so callers that pass a builder receive the raw jsonpath text.
            ProcessBuilder processBuilder = new ProcessBuilder(kubectlCommand);
            Process process = processBuilder.start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;

            if (output == null) {
                output = new StringBuilder();
            }

            while ((line = reader.readLine()) != null) {
                output.append(line);
            }
            reader.close();

            int exitCode = process.waitFor();

            // Standard error is read only on a nonzero exit and logged after errorMsg; on success,
            // successMsg and stdout are logged. A null logger silences both.
            if (exitCode != 0) {
                BufferedReader errorReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
                StringBuilder errorOutput = new StringBuilder();
                while ((line = errorReader.readLine()) != null) {
                    errorOutput.append(line);
                }
                if (logger != null) {
                    logger.info(errorMsg + errorOutput.toString());
                }
                errorReader.close();
                return false;
            }

            if (logger != null) {
                logger.info(successMsg + output.toString());
            }
            return true;
        } catch (Exception e) {
            // Any launch or I/O error is printed and returns false, just like a failed command.
            e.printStackTrace();
        }

        return false;
    }

    public static boolean patchService(String kubeCtl, String serviceName, List<Map<String, String>> portConfigList,
                                String k8sNamespace, String configFile, EdasServiceConnectLogger logger) {
        // The patch JSON is built before the command runs, so a non-numeric port throws
        // NumberFormatException out of this method instead of returning false.
        String jsonPatch = generateJsonPatch(portConfigList);
        String[] kubectlCommand = new String[]{
                kubeCtl,
                "patch", "service", serviceName,
                "--patch", jsonPatch,
                "-n", k8sNamespace,
                "--kubeconfig", configFile
        };

        return runKubeCtlCmd(kubectlCommand, null, "The service was patched successfully.", "Failed to patch a service.", logger);
    }

    private static String generateJsonPatch(List<Map<String, String>> portConfigList) {
        JsonObject specObject = new JsonObject();
        JsonArray portsArray = new JsonArray();

        // E.g. {port:"80", targetPort:"8080"} becomes
        // {"spec":{"ports":[{"protocol":"TCP","port":80,"targetPort":8080,"name":"etrans-80"}]}}.
        // Names come from the port, so two entries with the same port get the same name.
        for (Map<String, String> portConfig : portConfigList) {
            JsonObject portObject = new JsonObject();
            portObject.addProperty("protocol", "TCP");
            portObject.addProperty("port", Integer.parseInt(portConfig.get("port")));
            portObject.addProperty("targetPort", Integer.parseInt(portConfig.get("targetPort")));
            portObject.addProperty("name", "etrans-" + portConfig.get("port"));
            portsArray.add(portObject);
        }

        specObject.add("ports", portsArray);
        JsonObject rootObject = new JsonObject();
        rootObject.add("spec", specObject);

        return new Gson().toJson(rootObject);
    }


    public static boolean checkServiceIfExist(String kubeCtl, String configFile, String serviceName, String k8sNamespace, EdasServiceConnectLogger logger) {
        String[] kubectlCommand = new String[]{
                kubeCtl,
                "get",
                "service", serviceName,
                "--namespace", k8sNamespace,
                "--kubeconfig", configFile
        };

        // Existence is read from the exit code of "kubectl get service", so any failure, such as
        // an unreachable cluster, also reads as missing.
        return runKubeCtlCmd(kubectlCommand, null, "The service exists.", "The service does not exist.", logger);
    }

    public static boolean deleteService(String kubeCtl, String configFile, String serviceName, String k8sNamespace, EdasServiceConnectLogger logger) {
        String[] kubectlCommand = new String[]{
                kubeCtl,
                "delete", "service", serviceName,
                "-n", k8sNamespace,
                "--kubeconfig", configFile
        };
        return runKubeCtlCmd(kubectlCommand, null, "The service was deleted successfully.", "Failed to delete a service.", logger);
    }

    public static boolean outputSelectors(String kubeCtl, String configFile, String serviceName, String k8sNamespace, EdasServiceConnectLogger logger, StringBuilder output) {
        // A builder is required because stdout only comes back through it. The jsonpath query
        // prints the selector map as JSON text.
        if (output == null) {
            logger.info("StringBuilder must not be null");
            return false;
        }

        String[] kubectlCommand = new String[]{
                kubeCtl, "get", "service", serviceName,
                "-n", k8sNamespace,
                "-o", "jsonpath={.spec.selector}",
                "--kubeconfig", configFile
        };

        return runKubeCtlCmd(kubectlCommand, output, "The service selector has been exported.", "Service selector export failed", logger);
    }

    public static boolean outputPorts(String kubeCtl, String configFile, String serviceName, String k8sNamespace, EdasServiceConnectLogger logger, StringBuilder output) {
        if (output == null) {
            logger.info("StringBuilder must not be null");
            return false;
        }

        // Same as outputSelectors, but prints the ports list as JSON text.
        String[] kubectlCommand = new String[]{
                kubeCtl, "get", "service", serviceName,
                "-n", k8sNamespace,
                "-o", "jsonpath={.spec.ports}",
                "--kubeconfig", configFile
        };

        return runKubeCtlCmd(kubectlCommand, output, "The service port has been exported.", "Service port export failed", logger);
    }

    public static boolean outputType(String kubeCtl, String configFile, String serviceName, String k8sNamespace, EdasServiceConnectLogger logger, StringBuilder output) {
        if (output == null) {
            logger.info("StringBuilder must not be null");
            return false;
        }

        // Prints only the service type string into output.
        String[] kubectlCommand = new String[]{
                kubeCtl, "get", "service", serviceName,
                "-n", k8sNamespace,
                "-o", "jsonpath={.spec.type}",
                "--kubeconfig", configFile
        };

        return runKubeCtlCmd(kubectlCommand, output, "The service type has been exported.", "Service type export failed", logger);
    }

    public static boolean outputAnnotations(String kubeCtl, String configFile, String serviceName, String k8sNamespace, EdasServiceConnectLogger logger, StringBuilder output) {
        if (output == null) {
            logger.info("StringBuilder must not be null");
            return false;
        }

        // Prints the annotations map as JSON text into output.
        String[] kubectlCommand = new String[]{
                kubeCtl, "get", "service", serviceName,
                "-n", k8sNamespace,
                "-o", "jsonpath={.metadata.annotations}",
                "--kubeconfig", configFile
        };

        return runKubeCtlCmd(kubectlCommand, output, "The service annotations have been exported.", "Service annotations export failed", logger);
    }

    public static boolean annotateAddService(String kubeCtl, String configFile, String serviceName, String k8sNamespace, EdasServiceConnectLogger logger, Map<String, String> annotationMap) {
        List<String> cmd = new ArrayList<>();
        cmd.add(kubeCtl);
        cmd.add("annotate");
        cmd.add("service");
        cmd.add(serviceName);
        // Each entry becomes a key=value argument, and --overwrite lets existing keys be replaced.
        annotationMap.keySet().forEach(key -> {
            cmd.add(key + "=" + annotationMap.get(key));
        });
        cmd.add("-n");
        cmd.add(k8sNamespace);
        cmd.add("--overwrite");
        cmd.add("--kubeconfig");
        cmd.add(configFile);

        String[] kubectlCommand = cmd.toArray(new String[0]);

        return runKubeCtlCmd(kubectlCommand, null, "The service annotation is successful.", "Service annotation failed", logger);
    }

    public static boolean annotateDeleteService(String kubeCtl, String configFile, String serviceName, String k8sNamespace,
                                          EdasServiceConnectLogger logger, List<String> annotationKeys) {
        List<String> cmd = new ArrayList<>();
        cmd.add(kubeCtl);
        cmd.add("annotate");
        cmd.add("service");
        cmd.add(serviceName);

        for (String annotationKey : annotationKeys) {
            // A trailing "-" is kubectl's syntax for removing that annotation key.
            cmd.add(annotationKey + "-");
        }
        cmd.add("-n");
        cmd.add(k8sNamespace);
        cmd.add("--overwrite");
        cmd.add("--kubeconfig");
        cmd.add(configFile);

        String[] kubectlCommand = cmd.toArray(new String[0]);

        return runKubeCtlCmd(kubectlCommand, null, "The service annotation delete is successful.", "Service annotation delete failed", logger);
    }

    public static boolean updateServicePort(String kubeCtl, String configFile, String serviceName,
                                     List<Map<String, String>> portConfigList,
                                     String k8sNamespace, EdasServiceConnectLogger logger) {
        List<String> cmd = new ArrayList<>();
        cmd.add(kubeCtl);
        cmd.add("patch");
        cmd.add("service");
        cmd.add(serviceName);
        cmd.add("--type");
        cmd.add("json");
        cmd.add("-p");

        // Values are inserted without quotes, so each map value must already be valid JSON text,
        // with strings carrying their own quotes. A missing key prints null. The JSON patch
        // replaces /spec/ports as a whole.
        String portFormat = "{\"port\": %s, \"targetPort\": %s, \"protocol\": %s,\"name\": %s,\"nodePort\": %s}";
        String portConfigJson = portConfigList.stream()
                .map(m -> String.format(portFormat, m.get("port"), m.get("targetPort"), m.get("protocol"), m.get("name"), m.get("nodePort")))
                .collect(Collectors.joining(","));
        String patchFormat = "[{\"op\": \"replace\", \"path\": \"/spec/ports\", \"value\":[%s]}]";
        cmd.add(String.format(patchFormat, portConfigJson));
        cmd.add("-n");
        cmd.add(k8sNamespace);
        cmd.add("--kubeconfig");
        cmd.add(configFile);

        String[] kubectlCommand = cmd.toArray(new String[0]);

        return runKubeCtlCmd(kubectlCommand, null, "The service port update is successful.", "Service port update failed", logger);
    }

    public static boolean updateServiceSelector(String kubeCtl, String configFile, String serviceName,
                                         Map<String, String> selectorMap,
                                         String k8sNamespace, EdasServiceConnectLogger logger) {
        List<String> cmd = new ArrayList<>();
        cmd.add(kubeCtl);
        cmd.add("patch");
        cmd.add("service");
        cmd.add(serviceName);
        cmd.add("--type");
        cmd.add("json");
        cmd.add("-p");

        String selectorJson = selectorMap.entrySet().stream()
                .map(m -> String.format("\"%s\": \"%s\"", m.getKey(), m.getValue()))
                .collect(Collectors.joining(","));
        // Keys and values are wrapped in quotes but not escaped; e.g. {app=demo} gives {"app":
        // "demo"}. The replace operation swaps out the whole selector map.
        cmd.add(String.format("[{\"op\": \"replace\", \"path\": \"/spec/selector\", \"value\": {%s}}]", selectorJson));
        cmd.add("-n");
        cmd.add(k8sNamespace);
        cmd.add("--kubeconfig");
        cmd.add(configFile);

        String[] kubectlCommand = cmd.toArray(new String[0]);

        return runKubeCtlCmd(kubectlCommand, null, "The service selector update is successful.", "Service selector update failed", logger);
    }

}
