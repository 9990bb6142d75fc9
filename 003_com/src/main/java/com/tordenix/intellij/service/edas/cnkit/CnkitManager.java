/*
 * Runs a local cnkit proxy binary and keeps login sessions for a cnkit entry point. getSessionId
 * posts a login form to the entry point and caches the returned session per cluster id for three
 * hours. startCnkitProxy first probes the local frontend page; if that fails, it downloads the
 * binary into the user's .edas/cnkit directory when it is absent, launches it on a background
 * thread and waits for the outcome under a progress dialog. The static volatile fields success,
 * cancel and message are shared between the launcher thread, which scans the proxy log, and the
 * waiting progress loop; they are reset before each launch. stopCnkitProxy kills the process whose
 * id is read from cnkit.pid in the same directory.
 */
package com.tordenix.intellij.service.edas.cnkit;

import com.tordenix.intellij.model.edas.EdasCnkitSessionModel;
import com.tordenix.intellij.service.edas.EdasApiService;
import com.tordenix.intellij.service.edas.common.EdasCommonUtils;
import com.tordenix.intellij.service.edas.common.UrlTestManager;
import com.tordenix.intellij.service.edas.registry.EdasServiceConnectLogger;
import com.tordenix.intellij.service.edas.registry.EdasServiceConnectUtils;
import com.google.gson.Gson;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CnkitManager {
    /**
     * cnkitProxyStarted probes this page; if it answers, a proxy is taken to be serving on port
     * 8090 and startCnkitProxy skips both the download and the launch.
     */
    private static final String CNKIT_FRONTEND_PAGE = "http://127.0.0.1:8090/cnkit/dev/frontend/";
    private static final String EDAS_HOME = System.getProperty("user.home")
            + File.separator + ".edas";
    /**
     * The binary, its log and its pid file all live in this directory.
     */
    private static final String CNKIT_DIR = EDAS_HOME + File.separator + "cnkit";
    private static final String CNKIT_LOG_FILE = CNKIT_DIR + File.separator + "cnkit.log";
    public static final String EXECUTABLE_FILE_WIN = CNKIT_DIR + File.separator + "cnkit.exe";
    /**
     * getExecutableFile and download0 use this path on both macOS and Linux, and
     * isCnkitProxyDownloaded uses it on any system other than Windows.
     */
    public static final String EXECUTABLE_FILE_MAC = CNKIT_DIR + File.separator + "cnkit";
    public static final String CNKIT_PROXY_REMOTE_PATH_MAC = "http://downloads.example/cnkit/1.0.0/cnkit";
    public static final String CNKIT_PROXY_REMOTE_PATH_WIN = "http://downloads.example/cnkit/1.0.0/cnkit.exe";
    /**
     * Bounds the log scan in checkProxyStartLog and the off-dispatch-thread wait in
     * waitForProxyStartResult.
     */
    public static final int CNKIT_PROXY_START_TIMEOUT_SECONDS = 30;
    /**
     * Set by the waiting side when the user cancels or the wait times out; checkProxyStartLog
     * reads it and stops polling the log.
     */
    private static volatile boolean cancel = false;
    /**
     * Tri-state: null while a start is pending, then true or false. waitForProxyStartResult turns
     * a remaining null into false, so the unboxing in startCnkitProxy sees a value.
     */
    private static volatile Boolean success = null;
    /**
     * Failure text for the caller: a log line containing "proxy failed", the timeout text, or a
     * fallback.
     */
    private static volatile String message;
    /**
     * Serialises downloads; a second caller re-checks for the file inside the lock and returns
     * without writing it again.
     */
    private static final Object downloadLock = new Object();
    private static final EdasApiService edasApiService = new EdasApiService();
    /**
     * Keyed by cluster id only, so the region id and entry point passed to getSessionId are not
     * part of the cache key.
     */
    private static final Map<String, EdasCnkitSessionModel> cnkitSessionMap =
            new ConcurrentHashMap<>();

    public static String getSessionId(String cnkitEntryPoint, String clusterId, String regionId) throws Exception {
        EdasCnkitSessionModel session = cnkitSessionMap.get(clusterId);
        // A fresh login is needed when nothing is cached, when the cached response has no data, or
        // when it is more than three hours old.
        if (session == null || session.getData() == null || sessionTimeOut(session.getData().get_loginTime())) {
                String authCode = edasApiService.getCnkitAuthCode();
                String loginUrl = generateFullPath(cnkitEntryPoint, "/cnkit/oam/community/login");
                // 走login接口，获取SessionToken
                Map<String, String> params = new HashMap<>();
                params.put("stsToken", authCode);
                params.put("regionId", regionId);
                params.put("clusterId", clusterId);
                String result;
                try {
                    // Any Throwable from the post, including errors, is rethrown as a checked
                    // Exception that asks the user to check local access.
                    result = EdasCommonUtils.httpPost(loginUrl, params);
                } catch (Throwable t) {
                    throw new Exception("访问云原生工具箱失败，请确认本地是否可访问，异常：" + t.getMessage());
                }
                Gson gson = new Gson();
                EdasCnkitSessionModel newSession = gson.fromJson(result, EdasCnkitSessionModel.class);
                if (newSession.getData() == null) {
                    throw new Exception("Failed to login, session is empty: " + result);
                }
                // Expiry is measured from this local timestamp, taken when the response arrived,
                // not from any time the server reports.
                newSession.getData().set_loginTime(System.currentTimeMillis());
                cnkitSessionMap.put(clusterId, newSession);
                session = newSession;
        }
        return session.getData().getSessionId();
    }

    private static String generateFullPath(String cnkitEntryPoint, String subPath) {
        String url = cnkitEntryPoint;
        if (!url.startsWith("http")) {
            url = "http://" + url;
        }
        if (url.endsWith("/")) {
            return url.substring(0, url.length() - 1) + subPath;
        }
        return url + subPath;
    }

    /**
     * 3*60*60*1000 = 10,800,000 ms fits in an int. A session exactly three hours old is still
     * valid because the comparison is strict.
     */
    private static boolean sessionTimeOut(long loginTime) {
        // 时间超过3h过期
        return System.currentTimeMillis() - loginTime > 3*60*60*1000;
    }

    public static void startCnkitProxy(final Project project, final String kubeConfig) throws Exception {
        if (cnkitProxyStarted()) {
            return;
        }
        // All of the work runs on the dispatch thread with ModalityState.any(), so an open modal
        // dialog does not hold it back. invokeAndWait blocks the caller until the download, the
        // launch and the wait have finished.
        ApplicationManager.getApplication().invokeAndWait(new Runnable() {
            @Override
            public void run() {
                if (!isCnkitProxyDownloaded()) {
                    ProgressManager.getInstance().runProcessWithProgressSynchronously(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                ProgressIndicator indicator = ProgressManager.getInstance().getProgressIndicator();
                                indicator.setText("Downloading cnkit proxy (16MB)");
                                downloadCnkitProxy(indicator);
                            } catch (Exception e) {
                                // Download errors are only printed here. The file check that
                                // follows is the sole signal of failure.
                                e.printStackTrace();
                            }
                        }
                    }, "Downloading cnkit proxy", true, project);
                }
                // Re-checked because the user may cancel the progress or the download may fail
                // silently. A missing binary ends the start with an unchecked exception.
                if (!isCnkitProxyDownloaded()) {
                    throw new RuntimeException("Failed to download cnkit proxy");
                }
                // Clears the result of an earlier start so a stale outcome is not read as this
                // one's.
                success = null;
                cancel = false;
                // The launch runs on its own thread because checkProxyStartLog blocks for up to 30
                // seconds while it polls the log. It publishes success and message for the waiting
                // code.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            startProxyProcess(kubeConfig);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
                // This runs on the dispatch thread, so waitForProxyStartResult takes its modal
                // progress branch.
                waitForProxyStartResult(project);
            }
        }, ModalityState.any());
        if (!success) {
            throw new Exception(CnkitManager.message);
        }
    }

    public static void stopCnkitProxy() throws Exception {
        String pidFilePath = CNKIT_DIR + File.separator + "cnkit.pid";
        File pidFile = new File(pidFilePath);
        if (!pidFile.exists()) {
            if (EdasServiceConnectUtils.isWindows()) {
                throw new Exception("PID文件由于未知原因导致缺失，您可能需要通过任务管理器停止 cnkit 相关程序。");
            } else {
                throw new Exception("PID文件由于未知原因导致缺失，您可能需要手动停止 cnkit 相关程序。");
            }
        }
        // The whole file content, decoded with the platform default charset, is passed as the
        // process id argument as-is.
        String pid = new String(Files.readAllBytes(Paths.get(pidFilePath)));
        ProcessBuilder pb = new ProcessBuilder();
        List<String> commands = new LinkedList<String>();
        pb.directory(new File(CNKIT_DIR));
        if (EdasServiceConnectUtils.isWindows()) {
            // taskkill /F forces termination on Windows. Elsewhere plain kill sends its default
            // signal, SIGTERM.
            commands.add("taskkill");
            commands.add("/F");
            commands.add("/PID");
            commands.add(pid);
        } else {
            commands.add("kill");
            commands.add(pid);
        }
        pb.command(commands);
        Process shutdownProcess = pb.start();
        // Blocks until the kill command itself exits.
        shutdownProcess.waitFor();
    }

    /**
     * The download runs on a worker thread while the calling thread polls the file size every 100
     * ms to drive the bar. Progress assumes about 16 MB: 8,000,000 bytes gives 8e6/1.6e7 = 0.5.
     * The loop ends when the worker finishes or the user cancels; on cancel the worker is
     * interrupted.
     */
    public static void downloadCnkitProxy(final ProgressIndicator indicator) throws InterruptedException {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    synchronized (downloadLock) {
                        // Checked inside the lock so that concurrent callers download the binary
                        // at most once.
                        if (isCnkitProxyDownloaded()) {
                            return;
                        }
                        download0();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        t.start();
        while (t.isAlive() && !indicator.isCanceled()) {
            File file = new File(getExecutableFile());
            if (file.exists()) {
                double length = (double) file.length();
                indicator.setFraction(length / 1.6E07);
            }
            Thread.sleep(100);
        }
        if (t.isAlive()) {
            t.interrupt();
        }
    }

    /**
     * The progress loop adds 0.1 per second for up to 30 iterations. It stops early once success
     * is set, or when the user cancels, which sets cancel so the log scan quits. Off the dispatch
     * thread, this thread does its own bounded wait instead of relying on the dialog. Either way,
     * a still-null success afterwards is recorded as a timeout.
     */
    private static void waitForProxyStartResult(final Project project) {
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ProgressIndicator indicator = ProgressManager.getInstance().getProgressIndicator();
                indicator.setText("Starting cnkit proxy...");
                double cur = 0d;
                double step = 0.1d;
                for (int i = 0; i < 30; i++) {
                    if (indicator.isCanceled()) {
                        cancel = true;
                        break;
                    }
                    cur = cur + step;
                    indicator.setFraction(cur);
                    // Checked after the fraction is advanced, so even an immediate result moves
                    // the bar once.
                    if (success != null) {
                        break;
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            }
        };
        if (ApplicationManager.getApplication().isDispatchThread()) {
            ProgressManager.getInstance().runProcessWithProgressSynchronously(runnable, "Cnkit", true, project);
        } else {
            // progress will be blocked if there is a modal progress running, we should only wait for maximum amount of time even if still got blocked.
            final long expiredTime = System.currentTimeMillis() + CNKIT_PROXY_START_TIMEOUT_SECONDS * 1000L;
            // invokeLater drops the scheduled progress runnable if it has not run before this
            // deadline.
            Condition expiredCondition = new Condition() {
                @Override
                public boolean value(Object o) {
                    return System.currentTimeMillis() >= expiredTime;
                }
            };
            ApplicationManager.getApplication().invokeLater(new Runnable() {
                @Override
                public void run() {
                    ProgressManager.getInstance().runProcessWithProgressSynchronously(runnable, "Cnkit", true, project);
                }
            }, ModalityState.any(), expiredCondition);
            // Polls success once a second for at most 30 seconds, whether or not the dialog ever
            // got to run.
            for (int i = 0; i < CNKIT_PROXY_START_TIMEOUT_SECONDS && success == null; i++) {
                try {
                    Thread.sleep(1000);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
        // Setting cancel as well makes checkProxyStartLog stop on its next loop check.
        if (success == null) {
            success = false;
            cancel = true;
            message = "启动超时";
        }
        // Ensures startCnkitProxy never throws an exception with a null message.
        if (message == null) {
            message = "未知异常";
        }
    }

    private static void startProxyProcess(String kubeConfig) throws Exception {
        if (EdasServiceConnectUtils.isWindows()) {
            startProxyProcessOnWindows(kubeConfig);
        } else {
            // Every non-Windows system goes here, and that path uses the binary shared by macOS
            // and Linux.
            startProxyProcessOnMac(kubeConfig);
        }
    }

    private static void startProxyProcessOnWindows(String kubeConfig) throws Exception {
        // The old log is removed so checkProxyStartLog only sees output from this run.
        File logFile = new File(CNKIT_LOG_FILE);
        if (logFile.exists()) {
            logFile.delete();
        }
        ProcessBuilder pb = new ProcessBuilder();
        List<String> commands = new LinkedList<>();
        pb.directory(new File(CNKIT_DIR));
        commands.add(EXECUTABLE_FILE_WIN);
        commands.add("proxy");
        commands.add("--kubeconfig=" + kubeConfig);
        pb.command(commands);
        // Stdout and stderr go to the same file, which is the only channel checkProxyStartLog
        // reads. The Process handle is not kept; stopCnkitProxy relies on the pid file.
        pb.redirectOutput(logFile);
        pb.redirectError(logFile);
        pb.start();
        checkProxyStartLog();
    }

    private static void startProxyProcessOnMac(String kubeConfig) throws Exception {
        // Same steps as the Windows launch except for the executable path.
        File logFile = new File(CNKIT_LOG_FILE);
        if (logFile.exists()) {
            logFile.delete();
        }
        ProcessBuilder pb = new ProcessBuilder();
        List<String> commands = new LinkedList<>();
        pb.directory(new File(CNKIT_DIR));
        commands.add(EXECUTABLE_FILE_MAC);
        commands.add("proxy");
        commands.add("--kubeconfig=" + kubeConfig);
        pb.command(commands);
        pb.redirectOutput(logFile);
        pb.redirectError(logFile);
        pb.start();
        checkProxyStartLog();
    }

    // polls the proxy log until it reports success or failure, or the timeout is reached
    private static void checkProxyStartLog() {
        // The reader is opened once, after the log file appears. readLine returns null at the
        // current end, and the kept reader resumes from there on the next pass, so lines appended
        // later are still read. If an exception escapes, success stays null and the waiting side
        // records a timeout.
        BufferedReader reader = null;
        String targetLog = CNKIT_LOG_FILE;
        try {
            long end = System.currentTimeMillis() + CNKIT_PROXY_START_TIMEOUT_SECONDS * 1000L;
            while (System.currentTimeMillis() < end && !cancel) {
                Thread.sleep(100);
                if (reader == null) {
                    File logFile = new File(targetLog);
                    if (!logFile.exists()) {
                        continue;
                    }
                    reader = new BufferedReader(new FileReader(logFile));
                }
                String line;
                while ((line = reader.readLine()) != null) {
                    // The first matching line decides the outcome; a success line takes precedence
                    // over a failure line that comes after it.
                    if (line.contains("proxy successfully")) {
                        success = true;
                        return;
                    }
                    if (line.contains("proxy failed")) {
                        success = false;
                        message = line;
                        return;
                    }
                }
            }
            // Reached both when the 30-second deadline passes and when cancel is set.
            success = false;
            message = "启动超时";
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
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
     * The download progress loop watches this path.
     */
    public static String getExecutableFile() {
        if (EdasServiceConnectUtils.isMacOS() || EdasServiceConnectUtils.isLinux()) {
            return EXECUTABLE_FILE_MAC;
        } else {
            return EXECUTABLE_FILE_WIN;
        }
    }

    /**
     * Fetches only when the binary is absent. On macOS and Linux it is then made rwxr-xr-x so that
     * ProcessBuilder can execute it. On a system that is none of the three, nothing is downloaded.
     */
    private static void download0() throws Exception {
        if (EdasServiceConnectUtils.isMacOS() || EdasServiceConnectUtils.isLinux()) {
            String remotePath = CNKIT_PROXY_REMOTE_PATH_MAC;
            String localPath = EXECUTABLE_FILE_MAC;
            if (!checkFileExists(EXECUTABLE_FILE_MAC)) {
                EdasServiceConnectUtils.download(remotePath, localPath,
                        EdasServiceConnectLogger.EmptyLogger.getInstance());
                Files.setPosixFilePermissions(Paths.get(EXECUTABLE_FILE_MAC), PosixFilePermissions.fromString("rwxr-xr-x"));
            }
        } else if (EdasServiceConnectUtils.isWindows()) {
            String remotePath = CNKIT_PROXY_REMOTE_PATH_WIN;
            String localPath = EXECUTABLE_FILE_WIN;
            if (!checkFileExists(EXECUTABLE_FILE_WIN)) {
                EdasServiceConnectUtils.download(remotePath, localPath,
                        EdasServiceConnectLogger.EmptyLogger.getInstance());
            }
        }
    }

    private static boolean checkFileExists(String path) {
        File file = new File(path);
        return file.exists();
    }

    /**
     * Only checks that the file exists. It uses the Windows path on Windows and the macOS/Linux
     * path on every other system.
     */
    public static boolean isCnkitProxyDownloaded() {
        String path;
        if (EdasServiceConnectUtils.isWindows()) {
            path = EXECUTABLE_FILE_WIN;
        } else {
            path = EXECUTABLE_FILE_MAC;
        }
        File executable = new File(path);
        return executable.exists();
    }

    /**
     * Delegates to UrlTestManager.testGetMethod on the local frontend URL; a true result makes
     * startCnkitProxy return at once.
     */
    public static boolean cnkitProxyStarted() {
        return UrlTestManager.testGetMethod(CNKIT_FRONTEND_PAGE);
    }
}
