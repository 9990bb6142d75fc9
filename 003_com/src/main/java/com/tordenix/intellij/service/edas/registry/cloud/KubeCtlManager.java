/*
 * Finds a working kubectl and, when none is found, downloads a platform-specific binary into the
 * agent directory. isDownloaded tries candidates in order: the bare command on PATH,
 * /usr/local/bin on macOS, then the agent-directory copy. It runs each with --help and caches the
 * first that exits with 0 in the shared volatile targetKubectl. download fetches on a worker
 * thread under downloadLock while the calling thread reports progress and watches for cancel.
 * getTargetKubectl returns the cached path or throws when nothing usable exists.
 */
package com.tordenix.intellij.service.edas.registry.cloud;

import com.tordenix.intellij.model.edas.agent.AgentConstants;
import com.tordenix.intellij.service.edas.registry.EdasServiceConnectLogger;
import com.tordenix.intellij.service.edas.registry.EdasServiceConnectUtils;
import com.tordenix.intellij.util.ExceptionUtils;
import com.intellij.openapi.progress.ProgressIndicator;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.List;

public class KubeCtlManager {

    private static final String DEFAULT_KUBECTL_CMD = "kubectl";


    private static final String USER_LOCAL_KUBECTL_CMD = "/usr/local/bin/kubectl";

    private static final String KUBECTL_WIN =
            "https://downloads.example/etrans/3.0.0/kubectl.exe";
    private static final String KUBECTL_MAC =
            "https://downloads.example/etrans/3.0.0/kubectl";
    private static final String KUBECTL_LINUX =
            "https://downloads.example/etrans/3.0.0/kubectl_linux";

    private static final String ETRANS_KUBECTL_CMD_MAC =
            AgentConstants.AGENT_DIR_3_0_0 + File.separator + "kubectl";

    private static final String ETRANS_KUBECTL_CMD_LINUX =
            AgentConstants.AGENT_DIR_3_0_0 + File.separator + "kubectl";

    private static final String ETRANS_KUBECTL_CMD_WIN =
            AgentConstants.AGENT_DIR_3_0_0 + File.separator + "kubectl.exe";

    /**
     * Cached result of isDownloaded, cleared when a cached file path no longer exists. The bare
     * command is kept without a file check because it names no file on disk.
     */
    private static volatile String targetKubectl = null;

    public static boolean isDownloaded() {
        if (targetKubectl != null) {
            if (DEFAULT_KUBECTL_CMD.equals(targetKubectl) || new File(targetKubectl).exists()) {
                return true;
            } else {
                targetKubectl = null;
            }
        }
        if (checkKubectlIfValid(DEFAULT_KUBECTL_CMD)) {
            targetKubectl = DEFAULT_KUBECTL_CMD;
            return true;
        }
        if (EdasServiceConnectUtils.isMacOS()
                && checkKubectlIfValid(USER_LOCAL_KUBECTL_CMD)) {
            targetKubectl = USER_LOCAL_KUBECTL_CMD;
            return true;
        }
        // The agent-directory copy must also run successfully, so a file that merely exists is not
        // enough.
        String etransKubectl = getLocalExecutable();
        if (new File(etransKubectl).exists()) {
            if (checkKubectlIfValid(etransKubectl)) {
                targetKubectl = etransKubectl;
                return true;
            }
        }
        return false;
    }

    private static final Object downloadLock = new Object();

    /**
     * Blocks until the worker ends or the indicator is cancelled, polling every 100 ms. On cancel
     * the worker is interrupted. Download errors are only logged, so callers learn of failure
     * through isDownloaded or getTargetKubectl.
     */
    public static void download(ProgressIndicator indicator, EdasServiceConnectLogger logger) throws InterruptedException {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The lock plus the isDownloaded re-check stop concurrent callers from
                    // downloading twice; a later caller returns once the first copy validates.
                    synchronized (downloadLock) {
                        if (isDownloaded()) {
                            return;
                        }
                        download0(logger);
                    }
                } catch (Exception e) {
                    logger.info("Failed to download kubectl: " + e.getMessage());
                    logger.info(ExceptionUtils.getExceptionStack(e));
                }

            }
        });

        t.start();

        while (t.isAlive() && !indicator.isCanceled()) {
            File file = new File(getLocalExecutable());
            if (file.exists()) {
                double length = file.length();
                // The fraction is the file's current length over a fixed byte count, so it exceeds
                // 1 if the file grows past that count.
                indicator.setFraction(length / 41442816);
            }
            Thread.sleep(100);
        }
        if (t.isAlive()) {
            t.interrupt();
        }
    }

    private static void download0(EdasServiceConnectLogger logger) throws IOException {
        String localPath = getLocalExecutable();

        if (new File(localPath).exists()) {
            new File(localPath).delete();
        }
        String remotePath = getRemoteExecutable();
        EdasServiceConnectUtils.download(remotePath, localPath, logger);

        //给kubectl赋予执行权限
        if (EdasServiceConnectUtils.isMacOS() || EdasServiceConnectUtils.isLinux()) {
            // rwxr-xr-x lets the owner read, write and run the binary and lets others read and run
            // it. Windows skips this step.
            Files.setPosixFilePermissions(Paths.get(localPath), PosixFilePermissions.fromString("rwxr-xr-x"));
        }
    }

    private static boolean checkKubectlIfValid(String path) {
        List<String> cmd = new ArrayList<>();
        cmd.add(path);
        cmd.add("--help");

        ProcessBuilder pb = new ProcessBuilder(cmd);
        // Runs in the agent directory. A path that cannot start throws in pb.start and counts as
        // invalid. waitFor blocks until the process exits.
        pb.directory(new File(AgentConstants.AGENT_DIR_3_0_0));
        try {
            Process p = pb.start();
            return p.waitFor() == 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The fast path returns the cached value without checking that the file still exists; only
     * isDownloaded does that check.
     */
    public static String getTargetKubectl() {
        if (targetKubectl != null) {
            return targetKubectl;
        }
        if (!isDownloaded()) {
            throw new RuntimeException("No kubectl is found");
        }
        return targetKubectl;
    }

    /**
     * macOS and Linux share the same local file name. Any other OS is treated as Windows.
     */
    public static String getLocalExecutable() {
        if (EdasServiceConnectUtils.isMacOS()) {
            return ETRANS_KUBECTL_CMD_MAC;
        } else if (EdasServiceConnectUtils.isLinux()) {
            return ETRANS_KUBECTL_CMD_LINUX;
        } else {
            return ETRANS_KUBECTL_CMD_WIN;
        }
    }

    private static String getRemoteExecutable() {
        if (EdasServiceConnectUtils.isMacOS()) {
            return KUBECTL_MAC;
        } else if (EdasServiceConnectUtils.isLinux()) {
            return KUBECTL_LINUX;
        } else {
            return KUBECTL_WIN;
        }
    }
}
