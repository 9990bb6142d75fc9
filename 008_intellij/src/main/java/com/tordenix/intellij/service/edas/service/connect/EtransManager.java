/*
 * Manages a local etrans helper binary that opens SSH tunnels from the IDE to a remote gateway. It
 * downloads the binary for the current OS when no working copy is present. It checks SSH login,
 * sets up remote configuration, and starts a long-running tunnel process. The start path has three
 * parts: a placeholder ProcessHandler is created, etrans is launched and its stderr log is scanned
 * for the remote IP and ports, and a run console is shown while the caller polls the shared
 * ServiceConnectContext for the outcome. The context carries the process, console toolbar and run
 * descriptor, so the handler can tear them down when the run is stopped.
 */
package com.tordenix.intellij.service.edas.service.connect;

import com.tordenix.intellij.exception.EdasServiceConnectException;
import com.tordenix.intellij.model.edas.config.EdasPreferenceModel;
import com.tordenix.intellij.model.edas.service.connect.ServiceConnectConstants;
import com.tordenix.intellij.model.edas.service.connect.ServiceConnectContext;
import com.tordenix.intellij.runner.edas.service.connect.ServiceConnectJavaProgramPatcher;
import com.tordenix.intellij.util.ExceptionUtils;
import com.tordenix.intellij.util.StringUtils;
import com.intellij.execution.ExecutionManager;
import com.intellij.execution.Executor;
import com.intellij.execution.actions.StopProcessAction;
import com.intellij.execution.configurations.RunConfiguration;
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

import java.awt.BorderLayout;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JPanel;

import org.apache.commons.io.IOUtils;
import org.jetbrains.annotations.Nullable;

public class EtransManager {

    /**
     * Download sources for each OS; download0 picks one by the same OS checks and saves it to the
     * matching local path below.
     */
    private static final String ETRANS_WIN
            = "https://etrans-downloads.example/etrans/etrans.exe";

    private static final String ETRANS_MAC
            = "https://etrans-downloads.example/etrans/etrans";

    private static final String ETRANS_LINUX
            = "https://etrans-downloads.example/etrans/etrans_linux";

    /**
     * Local binary paths inside the service-connect directory; getEtransPath, download0 and the
     * launch methods all choose among these three.
     */
    private static final String EDAS_ETRANS_WIN
            = ServiceConnectConstants.EDAS_SERVICE_CONNECT_DIR + File.separator + "etrans.exe";

    private static final String EDAS_ETRANS_MAC
            = ServiceConnectConstants.EDAS_SERVICE_CONNECT_DIR + File.separator + "etrans";

    private static final String EDAS_ETRANS_LINUX
            = ServiceConnectConstants.EDAS_SERVICE_CONNECT_DIR + File.separator + "etrans_linux";

    /**
     * Per-run log file prefix; getEtransLog appends project and run configuration names to it.
     */
    private static final String EDAS_ETRANS_LOG_PREFIX
            = ServiceConnectConstants.EDAS_SERVICE_CONNECT_DIR + File.separator + "etrans_";

    /**
     * Used as a regex with find() against the stderr of a failed connection test, so its text is
     * matched as a pattern rather than literally.
     */
    private static final String REMOTE_CONFIG_TIPS
            = "You may try 'etrans .* to fix it";

    /**
     * Regex for "wrong" followed by optional whitespace and "identification"; matching is
     * case-sensitive.
     */
    private static final String WRONG_IDENTIFICATION
            = "wrong\\s*identification";


    /**
     * Serializes the exists-then-download sequence, so that concurrent callers do not fetch or
     * write the binary at the same time.
     */
    private static final Object downloadLock = new Object();

    /**
     * Runs etrans once as root on the target host with --config_remote and the proxy user's
     * credentials. The call returns normally only if the process exits with 0 within 10 seconds. A
     * nonzero exit throws with the process's stderr text, and a timeout kills the process and
     * throws.
     */
    public static void addRemoteConfig(String ip, String user, String password, String rootPassword) throws Exception{
        String etrans = getEtransPath();
        List<String> commands = new LinkedList<String>();
        commands.add(etrans);
        commands.add("root@" + ip);
        commands.add("-P");
        commands.add(rootPassword);
        commands.add("--config_remote");
        commands.add("--proxy_username");
        commands.add(user);
        commands.add("--proxy_user_password");
        commands.add(password);
        ProcessBuilder pb = new ProcessBuilder();
        pb.command(commands);
        pb.directory(new File(ServiceConnectConstants.EDAS_SERVICE_CONNECT_DIR));
        Process etransProcess = pb.start();
        // waitFor with a timeout returns false if the process is still running, so the else branch
        // is the timeout case.
        boolean exit = etransProcess.waitFor(10, TimeUnit.SECONDS);
        if (exit) {
            int exitValue = etransProcess.exitValue();
            if (exitValue != 0) {
                String msg = IOUtils.toString(etransProcess.getErrorStream(), Charset.defaultCharset().toString());
                throw new Exception("Failed to add SSH rule: " + msg);
            }
        }
        else{
            etransProcess.destroy();
            throw new Exception("Timeout for connecting to the server, please check ip if correct");
        }
    }

    /**
     * Ensures the binary is present and working, then runs the connection test. If the binary is
     * missing, the download runs under a modal progress dialog on the event thread and blocks here
     * until it ends. Download errors are only printed, so the second isEtransDownloaded check is
     * what turns a failed download into an exception.
     */
    public static void testEtransTunel(final String ip, final String user, final String password) throws Exception {

        if (!isEtransDownloaded()) {
            ApplicationManager.getApplication().invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    Project project = null;
                    try {
                        // The project is only the parent for the progress dialog; if the focused
                        // data context cannot be resolved within 3 seconds, the exception is
                        // printed and project stays null.
                        project = DataManager.getInstance().getDataContextFromFocus()
                                .getResultSync(3000)
                                .getData(PlatformDataKeys.PROJECT);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ProgressManager.getInstance().runProcessWithProgressSynchronously(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                ProgressIndicator indicator = ProgressManager.getInstance().getProgressIndicator();
                                indicator.setText("Downloading Etrans (10MB)");
                                // The empty logger means download errors inside downloadEtrans are
                                // discarded here; the later existence check reports them instead.
                                downloadEtrans(indicator, EdasServiceConnectLogger.EmptyLogger.instance);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, "Preparing Local Environment", true, project);
                }
            }, ModalityState.any());
        }

        if (!isEtransDownloaded()) {
            throw new Exception("Failed to download etrans");
        }

        checkEtransTunel(ip, user, password);
    }

    /**
     * Call order matters: the handler must exist before the console attaches to it, and
     * checkEtransStartResult blocks until startEtransProcess has set the context's success flag or
     * 10 seconds pass.
     */
    public static void startEtrans(Executor executor, EdasPreferenceModel.EdasServiceConnectModel model, ServiceConnectContext connectContext, Project project, EdasServiceConnectLogger logger) throws Exception {
        ProcessHandler processHandler = getProcessHandler(connectContext);
        startEtransAndDrawConsole(executor, model, connectContext, project, processHandler, logger);
        checkEtransStartResult(connectContext, model, processHandler, logger);
    }

    /**
     * Downloads on a worker thread while the calling thread reports progress. Every 100 ms the
     * size of the partial file is divided by an assumed 10,000,000 bytes; for example, 5,000,000
     * bytes gives a fraction of 0.5. The loop ends when the worker finishes or the indicator is
     * cancelled, and a still-running worker is then interrupted. Failures are written to the
     * logger and not thrown.
     */
    public static void downloadEtrans(final ProgressIndicator indicator, final EdasServiceConnectLogger logger) throws InterruptedException {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    synchronized (downloadLock) {
                        if (isEtransDownloaded()) {
                            return;
                        }
                        download0();
                    }
                } catch (Exception e) {
                    logger.info("Failed to download etrans: " + e.getMessage());
                    logger.info(ExceptionUtils.getExceptionStack(e));
                }
            }
        });
        t.start();
        while (t.isAlive() && !indicator.isCanceled()) {
            File file = new File(getEtransPath());
            if (file.exists()) {
                double length = file.length();
                indicator.setFraction((double) length / (10 * 1000 * 1000));
            }
            Thread.sleep(100);
        }
        if (t.isAlive()) {
            t.interrupt();
        }
    }

    /**
     * Blocking variant with no progress reporting; unlike the indicator variant, it lets download
     * errors propagate to the caller.
     */
    public static void downloadEtrans() throws Exception {
        synchronized (downloadLock) {
            if (isEtransDownloaded()) {
                return;
            }
            download0();
        }
    }

    /**
     * Any OS that is neither macOS nor Windows gets the Linux path.
     */
    public static String getEtransPath() {
        if (EdasServiceConnectUtils.isMacOS()) {
            return EDAS_ETRANS_MAC;
        } else if (EdasServiceConnectUtils.isWindows()) {
            return EDAS_ETRANS_WIN;
        } else{
            return EDAS_ETRANS_LINUX;
        }
    }

    /**
     * "Downloaded" means the file exists and also runs "-h" with exit code 0, not merely that the
     * file exists.
     */
    public static boolean isEtransDownloaded() {
        String etransPath = getEtransPath();
        return checkEtransExists(etransPath);
    }

    /**
     * For example, project "demo" and configuration "App" give the prefix followed by
     * "demo_App.log", so each run configuration writes to its own log.
     */
    private static String getEtransLog(String projectName, String configName) {
        return EDAS_ETRANS_LOG_PREFIX + projectName + "_" + configName + ".log";
    }

    /**
     * Launches the tunnel process and parses its stderr log to learn the remote side. The log path
     * is stored in the context first so that failures can point to it. Success needs the gateway
     * private IP and the remote HSF port, plus the remote HTTP port when a server port is
     * configured. These must all appear within 5 seconds. In every other outcome, including an
     * exception, the finally block sets the success flag to false, so pollers always see a
     * non-null result once this returns normally.
     */
    private static void startEtransProcess(EdasPreferenceModel.EdasServiceConnectModel model, ServiceConnectContext connectContext, EdasServiceConnectLogger logger) throws Exception {
        String user = model.getSshUser();
        String ip = model.getSshGatewayIp();
        String password = model.getSshPassword();
        String serverPort = model.getServerPort();
        final String localHSFPort = connectContext.getHsfPort();
        final String localSocksPort = connectContext.getLocalSocksPort();
        String logFile = getEtransLog(connectContext.getProject().getName(), connectContext.getRunConfiguration().getName());
        connectContext.setEtransLogFile(logFile);

        String etrans = "";
        if (EdasServiceConnectUtils.isMacOS()) {
            // The binary needs execute permission on POSIX systems before it can be started;
            // Windows has no such step.
            Files.setPosixFilePermissions(Paths.get(EDAS_ETRANS_MAC), PosixFilePermissions.fromString("rwxr-xr-x"));
            etrans = EDAS_ETRANS_MAC;
        } else if (EdasServiceConnectUtils.isLinux()) {
            Files.setPosixFilePermissions(Paths.get(EDAS_ETRANS_LINUX), PosixFilePermissions.fromString("rwxr-xr-x"));
            etrans = EDAS_ETRANS_LINUX;
        } else if (EdasServiceConnectUtils.isWindows()) {
            etrans = EDAS_ETRANS_WIN;
        }

        List<String> commands = new LinkedList<String>();
        commands.add(etrans);
        commands.add(user + "@" + ip);
        commands.add("-P");
        commands.add(password);
        // Each -R asks for a remote forward to the given local port; -D opens a local SOCKS port.
        commands.add("-R");
        commands.add(localHSFPort);
        // The HTTP forward is added only when a server port is set, which also decides whether the
        // HTTP port is required for success below.
        if(!StringUtils.isBlank(serverPort)) {
            commands.add("-R");
            commands.add(serverPort);
        }
        commands.add("-D");
        commands.add(localSocksPort);
        ProcessBuilder pb = new ProcessBuilder();
        pb.command(commands);
        pb.directory(new File(ServiceConnectConstants.EDAS_SERVICE_CONNECT_DIR));
        // stderr goes to the log file, and that file is the only source of the forwarding details
        // parsed below.
        pb.redirectError(new File(logFile));
        // Keep the SSH password out of the log
        List<String> loggedCommands = new LinkedList<String>(commands);
        // Index 3 is the password: the list is binary, user@ip, -P, password. The masked copy is
        // only for logging; the real list is what gets started.
        loggedCommands.set(3, "******");
        logger.info("Etrans process command: " + EdasServiceConnectUtils.concat(loggedCommands, " "));
        Process etransProcess = pb.start();
        connectContext.setEtransProcess(etransProcess);

        BufferedReader reader = null;
        try {
            final Pattern remoteForwardHsfPattern = Pattern.compile("Remote forwarding on: \\[ 127.0.0.1:" + localHSFPort + " <- 0.0.0.0:(\\d+) \\]");
            final Pattern remoteForwardHttpPattern = Pattern.compile("Remote forwarding on: \\[ 127.0.0.1:" + serverPort + " <- 0.0.0.0:(\\d+) \\]");
            final Pattern remoteServerIpPattern = Pattern.compile("Remote server IP: \\[ ([^\\s]+) \\]");
            String remoteHsfPort = null;
            String remoteGatewayPrivateIp = null;
            String remoteHttpPort = null;

            long end = System.currentTimeMillis() + 5 * 1000;
            while (System.currentTimeMillis() < end) {
                Thread.sleep(100);
                // The log file may not exist yet right after start, so the loop keeps polling
                // until it appears and then opens it once. Later passes continue reading from
                // where the previous pass stopped.
                if (reader == null) {
                    File etransLogFile = new File(logFile);
                    if (etransLogFile.exists()) {
                        reader = new BufferedReader(new FileReader(etransLogFile));
                    }
                    continue;
                }
                String line;
                while ((line = reader.readLine()) != null) {
                    // Each value is taken from its first match only and written to the context
                    // right away, so partial results stay visible even when the start fails.
                    if (remoteGatewayPrivateIp == null) {
                        Matcher m1 = remoteServerIpPattern.matcher(line);
                        if (m1.find()) {
                            remoteGatewayPrivateIp = m1.group(1);
                            connectContext.setRemoteGatewayIp(remoteGatewayPrivateIp);
                        }
                    }
                    if (remoteHsfPort == null) {
                        Matcher m2 = remoteForwardHsfPattern.matcher(line);
                        if (m2.find()) {
                            remoteHsfPort = m2.group(1);
                            connectContext.setRemoteHsfPort(remoteHsfPort);
                        }
                    }
                    if (remoteHttpPort == null) {
                        Matcher m3 = remoteForwardHttpPattern.matcher(line);
                        if (m3.find()) {
                            remoteHttpPort = m3.group(1);
                            connectContext.setRemoteHttpPort(remoteHttpPort);
                        }
                    }

                    // model.getServerPort() is read again here with the same test used when
                    // building the command, so the HTTP port is only required when a -R for it was
                    // added.
                    if (remoteGatewayPrivateIp != null && remoteHsfPort != null && (StringUtils.isBlank(model.getServerPort()) || remoteHttpPort != null)) {
                        connectContext.setStartSuccess(true);
                        return;
                    }
                }
            }
        } catch (Exception ex) {
            logger.info("Exception occurs in checking etrans result: " + ExceptionUtils.getExceptionStack(ex));
        } finally {
            // Null means no success was recorded; the values found so far are logged for diagnosis
            // before the flag is set to false.
            if (connectContext.getStartSuccess() == null) {
                logger.info(String.format("GatewayIp:%s, RemoteHsfPort:%s, RemoteHttpPort:%s, ServerPort:%s", connectContext.getRemoteGatewayIp(), connectContext.getRemoteHsfPort(), connectContext.getRemoteHttpPort(), model.getServerPort()));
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

        new Thread(new Runnable() {
            @Override
            public void run() {
            }
        }).start();

    }


    /**
     * Creates a ProcessHandler that stands in for the run without wrapping a real OS process; the
     * etrans Process is held in the context instead. It gives no input stream, and startNotify is
     * called before returning so consoles can attach at once.
     */
    private static ProcessHandler getProcessHandler(final ServiceConnectContext connectContext) {
        ProcessHandler processHandler = new ProcessHandler() {
            @Override
            public void notifyProcessTerminated(int exitCode) {
                super.notifyProcessTerminated(exitCode);
            }

            @Override
            protected void destroyProcessImpl() {
                // Destroy and detach both only announce detachment; the etrans process itself is
                // stopped in detachIsDefault.
                System.out.println("Destroy...");
                notifyProcessDetached();
            }

            @Override
            protected void detachProcessImpl() {
                System.out.println("Detach...");
                notifyProcessDetached();
            }

            // Teardown happens here. On the event thread it kills etrans, clears it from the
            // context, unregisters the project/configuration pair, empties the console toolbar and
            // removes the run tab. It then reports the handler as terminated with exit code 0. The
            // teardown block is skipped if no etrans process is set in the context. The toolbar
            // and descriptor fields must have been set by drawEtransConsoleView before this block
            // runs.
            @Override
            public boolean detachIsDefault() {
                System.out.println("DetachIsDefault...");
                if(connectContext.getEtransProcess() != null){
                    ApplicationManager.getApplication().invokeAndWait(new Runnable() {
                        @Override
                        public void run() {
                            connectContext.getEtransProcess().destroy();
                            connectContext.setEtransProcess(null);
                            ServiceConnectJavaProgramPatcher.removeCurrentConnectProject(connectContext.getProject().getName(), connectContext.getRunConfiguration().getName());
                            connectContext.getEtransConsoleToolbarActions().removeAll();
                            connectContext.getEtransConsoleActionToolbar().updateActionsImmediately();
                            ExecutionManager.getInstance(connectContext.getProject()).getContentManager().removeRunContent(connectContext.getExecutor(), connectContext.getEtransRunDescriptor());
                        }
                    }, ModalityState.any());
                }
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

        // startNotify puts the handler into the running state before any console is attached.
        processHandler.startNotify();

        return processHandler;
    }

    /**
     * Builds the run tab on the event thread, some time after this call returns. The tab contains
     * a console attached to the placeholder handler, standard console actions, stop and close
     * actions, and a line reporting whether the tunnel started. It reads the success flag, so it
     * must run after startEtransProcess has set it. It stores the toolbar, actions and descriptor
     * in the context for detachIsDefault to remove later.
     */
    private static void drawEtransConsoleView(EdasPreferenceModel.EdasServiceConnectModel model, Executor executor,
                                              Project project, final ProcessHandler processHandler, final ServiceConnectContext connectContext) {
        ApplicationManager.getApplication().invokeLater(new Runnable() {
            @Override
            public void run() {
                String projectName = connectContext.getProject().getName();
                String configName = connectContext.getRunConfiguration().getName();
                final ConsoleViewImpl consoleView = new ConsoleViewImpl(project, true);
                final JPanel panel = new JPanel(new BorderLayout());
                panel.add(consoleView.getComponent(), BorderLayout.CENTER);

                final DefaultActionGroup toolbarActions = new DefaultActionGroup();

                // Toolbar
                ActionToolbar toolbar = ActionManager.getInstance().createActionToolbar("unknown", toolbarActions, false);
                toolbar.setTargetComponent(consoleView.getComponent());
                panel.add(toolbar.getComponent(), BorderLayout.WEST);

                final RunContentDescriptor runDescriptor = new RunContentDescriptor(consoleView, processHandler, panel, "etrans-" + projectName + "-" + configName, AllIcons.RunConfigurations.Application);
                AnAction[] consoleActions = consoleView.createConsoleActions();
                toolbarActions.addAll(consoleActions);
                // Stopping goes through the handler, which ends in detachIsDefault and so kills
                // the etrans process.
                toolbarActions.add(new StopProcessAction("Stop process", "Stop process", processHandler));
                toolbarActions.add(new CloseAction(executor, runDescriptor, project));

                consoleView.attachToProcess(processHandler);
                ExecutionManager.getInstance(project).getContentManager().showRunContent(executor, runDescriptor);

                String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                if (connectContext.getStartSuccess()) {
                    processHandler.notifyTextAvailable(date + " Connected to gateway host: " + model.getSshGatewayIp(), ProcessOutputTypes.STDOUT);
                } else {
                    processHandler.notifyTextAvailable(date + " Failed to connect gateway host: " + model.getSshGatewayIp(), ProcessOutputTypes.STDOUT);
                }

                connectContext.setEtransConsoleToolbarActions(toolbarActions);
                connectContext.setEtransConsoleActionToolbar(toolbar);
                connectContext.setEtransRunDescriptor(runDescriptor);
            }
        }, ModalityState.any());
    }

    /**
     * On the event thread the work goes through invokeAndWait, so the process start and console
     * setup finish before this returns. Elsewhere it runs on a pooled thread and this method
     * returns at once. Exceptions are only printed, so the caller learns of a failure only through
     * the context's success flag.
     */
    private static void startEtransAndDrawConsole(final Executor executor, final EdasPreferenceModel.EdasServiceConnectModel model, final ServiceConnectContext connectContext,
                                                  final Project project, final ProcessHandler processHandler, final EdasServiceConnectLogger logger) {

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    startEtransProcess(model, connectContext, logger);
                    drawEtransConsoleView(model, executor, project, processHandler, connectContext);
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
     * Polls every 200 ms, for up to 10 seconds, for startEtransProcess to set the success flag. If
     * it is still unset afterwards, it is forced to false. On success the remote IP and ports are
     * logged, with the HTTP port only when one was found. Otherwise it throws an exception naming
     * the per-run log file.
     */
    private static void checkEtransStartResult(ServiceConnectContext connectContext, EdasPreferenceModel.EdasServiceConnectModel model, ProcessHandler processHandler, EdasServiceConnectLogger logger) throws Exception {
        Project project = connectContext.getProject();
        RunConfiguration runConfiguration = connectContext.getRunConfiguration();
        long end = System.currentTimeMillis() + 10 * 1000;
        while (System.currentTimeMillis() < end) {
            if (connectContext.getStartSuccess() != null) {
                break;
            }
            logger.info("Starting etrans...");
            Thread.sleep(200);
        }

        if (connectContext.getStartSuccess() == null) {
            connectContext.setStartSuccess(false);
        }

        if (connectContext.getStartSuccess()) {
            String msg = String.format("Start etrans successfully, remoteGatewayPrivateIp is %s, remoteHsfPort is %s", connectContext.getRemoteGatewayIp(), connectContext.getRemoteHsfPort());
            if (connectContext.getRemoteHttpPort() != null) {
                msg = msg + ", remoteHttpPort is " + connectContext.getRemoteHttpPort();
            }
            logger.info(msg);
            return;
        }

        throw new Exception("Unable to start etrans, please check " + getEtransLog(project.getName(), runConfiguration.getName()) + " for detail.");

    }

    /**
     * Downloads only when the OS-specific binary is not already working, and on macOS and Linux
     * marks it executable. When none of the three OS checks matches, nothing is downloaded.
     */
    private static void download0() throws IOException {
        if (EdasServiceConnectUtils.isMacOS()) {
            // Check if exist
            if(!checkEtransExists(EDAS_ETRANS_MAC)) {
                EdasServiceConnectUtils.download(ETRANS_MAC, EDAS_ETRANS_MAC);
                Files.setPosixFilePermissions(Paths.get(EDAS_ETRANS_MAC), PosixFilePermissions.fromString("rwxr-xr-x"));
            }
        } else if (EdasServiceConnectUtils.isWindows()) {
            if(!checkEtransExists(EDAS_ETRANS_WIN)) {
                EdasServiceConnectUtils.download(ETRANS_WIN, EDAS_ETRANS_WIN);
            }
        } else if (EdasServiceConnectUtils.isLinux()) {
            if(!checkEtransExists(EDAS_ETRANS_LINUX)) {
                EdasServiceConnectUtils.download(ETRANS_LINUX, EDAS_ETRANS_LINUX);
                Files.setPosixFilePermissions(Paths.get(EDAS_ETRANS_LINUX), PosixFilePermissions.fromString("rwxr-xr-x"));
            }
        }
    }

    /**
     * Returns true only if the file exists and "path -h" exits with 0 within 2 seconds. A timeout
     * kills the probe and gives false, as does any exception such as a failure to start.
     */
    private static boolean checkEtransExists(String path){
        File etransFile = new File(path);
        if(!etransFile.exists()){
            return false;
        }
        try {
            ProcessBuilder pb = new ProcessBuilder(path, "-h");
            pb.directory(new File(ServiceConnectConstants.EDAS_SERVICE_CONNECT_DIR));
            Process p = pb.start();
            boolean result = p.waitFor(2, TimeUnit.SECONDS);
            if(result) {
                return p.exitValue() == 0;
            }
            else{
                p.destroy();
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * test Whether can login by ssh
     * test Whether open tunnel by etrans
     * throw exception if ssh fail or etrans tips is detected
     */
    private static void checkEtransTunel(final String ip, final String user, final String password) throws Exception {
        // Only exit code 1 is treated as failure. Any other exit code within 10 seconds returns
        // normally. On failure, stderr lines are joined without separators and classified: the
        // remote-config pattern is checked first, then wrong identification, and otherwise a plain
        // exception carries the text. A timeout kills the process and throws.
        String command;
        if (EdasServiceConnectUtils.isMacOS()) {
            command = EDAS_ETRANS_MAC;
        } else if (EdasServiceConnectUtils.isLinux()) {
            command = EDAS_ETRANS_LINUX;
        } else {
            command = EDAS_ETRANS_WIN;
        }
        ProcessBuilder pb = new ProcessBuilder(command, user + "@" + ip, "-P", password, "--test_conn");
        Process p = pb.start();
        boolean exit = p.waitFor(10, TimeUnit.SECONDS);
        if (exit) {
            // The process has already ended at this point, so this waitFor returns its exit code
            // at once.
            int result = p.waitFor();
            if (result == 1) {
                BufferedReader reader = null;
                String line;
                StringBuilder log = new StringBuilder();
                reader = new BufferedReader(new InputStreamReader(p.getErrorStream()));
                while ((line = reader.readLine()) != null) {
                    log.append(line);
                }
                String content = log.toString();
                if (isAccountNotConfigRemote(ip, content)) {
                    throw new EdasServiceConnectException(EdasServiceConnectException.PORT_FORWARD_NOT_ENABLE, content);
                }

                if (isWrongIdentification(content)) {
                    throw new EdasServiceConnectException(EdasServiceConnectException.WRONG_IDENTIFICATION, content);
                }

                throw new Exception(content);
            }
        }
        else {
            p.destroy();
            throw new Exception("Timeout for connecting to the server");
        }
    }

    /**
     * True if REMOTE_CONFIG_TIPS, taken as a regex, is found anywhere in the log; ip takes no part
     * in the result.
     */
    private static boolean isAccountNotConfigRemote(String ip, String log) {
        Pattern configRemoteNotExecutePattern = Pattern.compile(REMOTE_CONFIG_TIPS);
        Matcher matcher = configRemoteNotExecutePattern.matcher(log);
        if (matcher.find()) {
            return true;
        }
        return false;
    }

    /**
     * For example, "wrong identification" and "wrongidentification" match, but "Wrong
     * identification" does not, because matching is case-sensitive.
     */
    private static boolean isWrongIdentification(String log) {
        Pattern wrongIdentificationPattern = Pattern.compile(WRONG_IDENTIFICATION);
        Matcher matcher = wrongIdentificationPattern.matcher(log);
        if (matcher.find()) {
            return true;
        }
        return false;
    }

}
