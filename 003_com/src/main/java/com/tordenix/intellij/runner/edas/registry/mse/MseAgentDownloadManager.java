/*
 * Downloads an agent archive and unpacks it into a per-region home directory on a background
 * thread, while the calling thread polls the growing zip file to move a progress indicator. Both
 * the caller and the worker check for the bootstrap jar, and the worker checks again under a
 * static lock so that concurrent calls download only once. The jar's presence is the only sign
 * that an agent is installed. A marker file exists inside the home only while unzipping runs.
 */
package com.tordenix.intellij.runner.edas.registry.mse;

import com.tordenix.intellij.service.edas.registry.EdasServiceConnectLogger;
import com.tordenix.intellij.service.edas.registry.EdasServiceConnectUtils;
import com.tordenix.intellij.util.ExceptionUtils;
import com.intellij.openapi.progress.ProgressIndicator;

import java.io.File;

public class MseAgentDownloadManager {
    private static final String ARMS_AGENT_DIR_NAME = "ArmsAgent";

    private static final String JAR_FILE_NAME = "arms-bootstrap-1.7.0-SNAPSHOT.jar";

    private static final Object downloadLockObj = new Object();

    private static final String EXTRACTING_FLAG_FILE = "extracting_agent";

    /**
     * Returns true when the cache directory is absent, and false when any throwable is caught.
     */
    public static boolean cleanLocalAgentCache() {
        try {
            File agentCache = new File(MseConstant.MSE_AGENT_DIR);
            if (!agentCache.exists()) {
                return true;
            }
            // File.delete removes a directory only when it is empty, so a populated cache makes
            // this return false and leaves everything in place.
            return agentCache.delete();
        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        }
    }

    /**
     * Blocks the caller until the worker thread ends or the indicator is canceled. Download errors
     * are logged inside the worker and never reach the caller. Only an interrupted sleep can throw
     * from here.
     */
    public static void downloadAgent(final String agentAddress, final String agentHome, final EdasServiceConnectLogger logger, ProgressIndicator indicator) throws Exception {
        if (!isAgentDownloaded(agentHome)) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The jar is checked a second time under the lock, so a thread that waited
                        // here returns once another thread has finished the same home.
                        synchronized (downloadLockObj) {
                            if (isAgentDownloaded(agentHome)) {
                                return;
                            }
                            downloadAndExtract(agentAddress, agentHome, logger);
                        }
                    } catch (Exception e) {
                        logger.info("Exception occurs in downloading arms agent:" + e.getMessage());
                        logger.info(ExceptionUtils.getExceptionStack(e));
                    }
                }
            });
            t.start();

            // This is the expected archive size used as the denominator. Halfway through, 18648586
            // bytes give a fraction of about 0.5.
            long totalSize = 37297173;
            while (!indicator.isCanceled()) {
                File file = new File(getLocalZipPath(agentHome));
                if (file.exists()) {
                    long length = file.length();
                    double fraction = (double) length / totalSize;
                    indicator.setFraction(fraction);
                }
                // Liveness is tested after the fraction is updated, so the last file size seen is
                // reported before the loop exits.
                if (!t.isAlive()) {
                    break;
                }
                Thread.sleep(100);
            }
            // Cancellation only interrupts the worker; whether the download stops depends on the
            // download code.
            if (t.isAlive()) {
                t.interrupt();
            }
        }
    }

    public static boolean isAgentDownloaded(String agentHome) {
        String agentJar = getAgentJarPath(agentHome);
        return new File(agentJar).exists();
    }

    public static String getAgentJarPath(String agentHome) {
        return agentHome + File.separator + ARMS_AGENT_DIR_NAME + File.separator + JAR_FILE_NAME;
    }

    private static void downloadAndExtract(String agentAddress, String agentHome, EdasServiceConnectLogger logger) throws Exception {
        File dir = new File(agentHome);
        if (dir.exists()) {
            dir.delete();
        }
        // The marker is created just before unzip and deleted right after it.
        File extractingAgent = new File(agentHome + File.separator + EXTRACTING_FLAG_FILE);
        if (extractingAgent.exists()) {
            extractingAgent.delete();
        }

        // The archive stays on disk after extraction, next to the home directory.
        String localZip = getLocalZipPath(agentHome);

        //  Download agent
        EdasServiceConnectUtils.download(agentAddress, localZip, logger);

        //  Extracting
        EdasServiceConnectUtils.touch(extractingAgent);
        EdasServiceConnectUtils.unzip(localZip, agentHome);

        // The marker is removed only when unzip returns normally, so it remains after a failed
        // extraction.
        extractingAgent.delete();
    }

    /**
     * No separator is added, so a home of /h/.mse/agent/apm-cn-x gives the zip path
     * /h/.mse/agent/apm-cn-xArmsAgent.zip.
     */
    private static String getLocalZipPath(String agentHome) {
        return agentHome + ARMS_AGENT_DIR_NAME + ".zip";
    }
}
