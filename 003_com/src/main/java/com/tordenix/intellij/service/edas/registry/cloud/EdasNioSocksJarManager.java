/*
 * Downloads the edas-nio-proxy jar into the 3.0.0 agent directory and reports whether it is there.
 * A ".download" marker is created before the fetch and deleted after it, so isDownloaded is true
 * only when the jar exists and no marker remains. The indicator overload fetches on a worker
 * thread under a shared lock and polls the file size for progress; the other overload fetches on
 * the caller's thread.
 */
package com.tordenix.intellij.service.edas.registry.cloud;

import com.tordenix.intellij.model.edas.agent.AgentConstants;
import com.tordenix.intellij.service.edas.registry.EdasServiceConnectLogger;
import com.tordenix.intellij.service.edas.registry.EdasServiceConnectUtils;
import com.tordenix.intellij.util.ExceptionUtils;
import com.intellij.openapi.progress.ProgressIndicator;

import java.io.File;

public class EdasNioSocksJarManager {

    private static final String JAR_LOCAL_PATH = AgentConstants.AGENT_DIR_3_0_0 + File.separator + "edas-nio-proxy.jar";
    private static final String JAR_DOWNLOADING = AgentConstants.AGENT_DIR_3_0_0 + File.separator + "edas-nio-proxy.download";
    private static final String JAR_REMOTE_PATH = "https://files.example/etrans/3.0.0/edas-nio-proxy.jar";

    private static final Object downloadLock = new Object();

    public static String getPath() {
        return JAR_LOCAL_PATH;
    }

    public static boolean isDownloaded() {
        // A jar beside a leftover marker, as after a fetch that threw, counts as missing, so the
        // next call fetches again.
        return new File(JAR_LOCAL_PATH).exists() && !new File(JAR_DOWNLOADING).exists();
    }

    public static void download(ProgressIndicator indicator, EdasServiceConnectLogger logger)
            throws InterruptedException {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Checking again under the lock lets a caller that waited find the jar already
                    // present and return without fetching.
                    synchronized (downloadLock) {
                        if (isDownloaded()) {
                            return;
                        }
                        downloadImpl(logger);
                    }
                } catch (Exception e) {
                    logger.info("Failed to download etrans: " + e.getMessage());
                    logger.info(ExceptionUtils.getExceptionStack(e));
                }
            }
        });

        t.start();

        while (t.isAlive() && !indicator.isCanceled()) {
            File file = new File(getPath());
            if (file.exists()) {
                double length = file.length();
                // Progress is the byte count over 20,000, e.g. 10,000 bytes shows 0.5.
                indicator.setFraction(length / (20.0 * 1000.0));
            }
            Thread.sleep(100);
        }

        // After a cancel the worker is interrupted, and the method returns without waiting for it
        // to stop.
        if (t.isAlive()) {
            t.interrupt();
        }
    }

    public static void download(EdasServiceConnectLogger logger) {
        if (isDownloaded()) {
            return;
        }
        try {
            downloadImpl(logger);
        } catch (Exception e) {
            logger.info("Failed to download agent: " + e.getMessage());
        }
    }

    /**
     * If the fetch throws, the marker stays in place and the exception passes to the caller, which
     * logs it.
     */
    private static void downloadImpl(EdasServiceConnectLogger logger) throws Exception {
        File jar = new File(JAR_LOCAL_PATH);
        if (jar.exists()) {
            jar.delete();
        }
        File downloadingFile = new File(JAR_DOWNLOADING);
        if (downloadingFile.exists()) {
            downloadingFile.delete();
        }
        EdasServiceConnectUtils.touch(downloadingFile);
        EdasServiceConnectUtils.download(JAR_REMOTE_PATH, JAR_LOCAL_PATH, logger);
        downloadingFile.delete();
    }

}
