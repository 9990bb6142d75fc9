/*
 * Downloads a zip archive into the service connect directory, unpacks it there, and finds the
 * bootstrap jar in the unpacked agent directory. A marker file at ARMS_AGENT_EXTRACTING exists
 * while unzipping, so isAgentDownloaded reports false for a half-extracted directory. Both
 * downloadAgent overloads run downloadAndExtract under downloadLockObj and check again inside the
 * lock. One runs on the caller thread; the other runs on a worker thread while the caller polls
 * the zip size to report progress. isAgentDownloaded caches the jar path that getAgentPath
 * returns.
 */
package com.tordenix.intellij.service.edas.registry.cloud;

import com.tordenix.intellij.model.edas.config.EdasPreferenceModel;
import com.tordenix.intellij.model.edas.registry.cloud.EdasRegistryConstants;
import com.tordenix.intellij.service.edas.registry.EdasServiceConnectLogger;
import com.tordenix.intellij.service.edas.registry.EdasServiceConnectUtils;
import com.tordenix.intellij.util.ExceptionUtils;
import com.intellij.openapi.progress.ProgressIndicator;

import java.io.File;

public class ArmsAgentManager {

    public static final String ARMS_AGENT_REMOTE_ZIP = "https://edas-public.oss-cn-hangzhou.aliyuncs.com/cjt-local/ArmsAgent.zip";

    public static final String ARMS_AGENT_LOCAL_ZIP = EdasRegistryConstants.EDAS_SERVICE_CONNECT_DIR
            + File.separator + "ArmsAgent.zip";

    public static final String ARMS_AGENT_DIR = EdasRegistryConstants.EDAS_SERVICE_CONNECT_DIR
            + File.separator + "ArmsAgent";

    public static final String ARMS_AGENT_EXTRACTING = EdasRegistryConstants.EDAS_SERVICE_CONNECT_DIR
            + File.separator + "extracting_agent";

    private static final Object downloadLockObj = new Object();

    /**
     * Set only by isAgentDownloaded, and null until a check has found the jar.
     */
    private static String agentBootstrapJarFilePath = null;

    public static String getAgentPath() {
        // Calling isAgentDownloaded first both checks for the agent and refreshes the cached path
        // returned below.
        if (!isAgentDownloaded()) {
            throw new RuntimeException("Agent is not downloaded");
        }
        return agentBootstrapJarFilePath;
    }

    public static boolean isAgentDownloaded() {
        File dir = new File(ARMS_AGENT_DIR);
        if (!dir.exists() || dir.isFile()) {
            return false;
        }

        File extractingAgent = new File(ARMS_AGENT_EXTRACTING);
        if (extractingAgent.exists()) {
            return false;
        }
        // The first entry whose name starts with "arms-bootstrap" is used; File.list gives no
        // ordering, so with several matches the choice is not fixed.
        for (String fileName : dir.list()) {
            if (fileName.startsWith("arms-bootstrap")) {
                agentBootstrapJarFilePath = ARMS_AGENT_DIR + File.separator + fileName;
                return true;
            }
        }
        return false;
    }

    public static void downloadAgent(final EdasServiceConnectLogger logger) {
        // The unlocked check skips the lock when the agent is already present. The check inside
        // the lock stops a thread that waited from downloading again after another thread
        // finished. Errors are only logged.
        if (isAgentDownloaded()) {
            return;
        }
        synchronized (downloadLockObj) {
            if (isAgentDownloaded()) {
                return;
            }
            try {
                downloadAndExtract(logger);
            } catch (Exception e) {
                logger.info(e.getMessage());
            }
        }
    }

    public static void downloadAgent(final EdasPreferenceModel.EdasServiceConnectModel model,
                                     final EdasServiceConnectLogger logger, final ProgressIndicator indicator)
            throws Exception {
        if (isAgentDownloaded()) {
            return;
        }

        // Download in a separate thread so progress can be reported here.
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    synchronized (downloadLockObj) {
                        if (isAgentDownloaded()) {
                            return;
                        }
                        downloadAndExtract(logger);
                    }
                } catch (Exception e) {
                    logger.info("Exception occurs in downloading arms agent:" + e.getMessage());
                    logger.info(ExceptionUtils.getExceptionStack(e));
                }
            }
        });
        t.start();


        // The fraction is the zip's current length divided by this constant; for example, 16811995
        // bytes on disk gives about 0.5.
        long totalSize = 33623991L;

        // Report progress until the download finishes or is canceled
        while (!indicator.isCanceled()) {
            File file = new File(ARMS_AGENT_LOCAL_ZIP);
            if (file.exists()) {
                long length = file.length();
                double fraction = ((double) length) / (double) totalSize;
                indicator.setFraction(fraction);
            }
            // This check runs after the fraction is set, so the last file size is reported before
            // the loop ends.
            if (!t.isAlive()) {
                break;
            }
            Thread.sleep(100L);
        }
        // On cancel the worker is interrupted and the method returns without waiting for it.
        if (t.isAlive()) {
            t.interrupt();
        }
    }


    /**
     * The steps are: clear the old directory and marker, download the zip, create the marker,
     * unzip, then delete the marker. If unzip throws, the marker stays, so isAgentDownloaded stays
     * false and a later call downloads again.
     */
    private static void downloadAndExtract(EdasServiceConnectLogger logger) throws Exception {
        File dir = new File(ARMS_AGENT_DIR);
        if (dir.exists()) {
            dir.delete();
        }

        File extractingAgent = new File(ARMS_AGENT_EXTRACTING);
        if (extractingAgent.exists()) {
            extractingAgent.delete();
        }

        // Download
        EdasServiceConnectUtils.download(ARMS_AGENT_REMOTE_ZIP, ARMS_AGENT_LOCAL_ZIP, logger);

        // extract agent
        EdasServiceConnectUtils.touch(extractingAgent);
        EdasServiceConnectUtils.unzip(ARMS_AGENT_LOCAL_ZIP, EdasRegistryConstants.EDAS_SERVICE_CONNECT_DIR);
        extractingAgent.delete();
    }
}
