/*
 * Downloads a zip archive into the service-connect directory and unzips it there, using a marker
 * file to tell a finished extraction from one still running or cut short. Two entry points share
 * one static lock: one works on the caller's thread, the other hands the work to a worker thread
 * and polls the zip's size to drive a progress indicator. Each checks isSocksPandoraDownloaded
 * before locking and again inside the lock, so callers that waited skip the work once another
 * caller has finished it.
 */
package com.tordenix.intellij.service.edas.registry.cloud;

import com.tordenix.intellij.model.edas.registry.cloud.EdasRegistryConstants;
import com.tordenix.intellij.service.edas.registry.EdasServiceConnectLogger;
import com.tordenix.intellij.service.edas.registry.EdasServiceConnectUtils;
import com.tordenix.intellij.util.ExceptionUtils;
import com.intellij.openapi.progress.ProgressIndicator;

import java.io.File;

public class SocksPandoraManager {
    public final static String SOCKS_PANDORA_ZIP = "https://pandora-download.example/etrans/taobao-hsf.sar.zip";
    public final static String EDAS_SOCKS_PANDORA_ZIP = EdasRegistryConstants.EDAS_SERVICE_CONNECT_DIR + File.separator + "taobao-hsf.zip";
    public final static String EDAS_SOCKS_PANDORA_SAR = EdasRegistryConstants.EDAS_SERVICE_CONNECT_DIR + File.separator + "taobao-hsf.sar";
    public final static String EDAS_SOCKS_PANDORA_EXTRACTING = EdasRegistryConstants.EDAS_SERVICE_CONNECT_DIR + File.separator + "extracting_pandora";

    /**
     * Held for the whole download and extraction by both entry points, so only one download runs
     * at a time.
     */
    private static final Object downloadLockObj = new Object();

    public static boolean isSocksPandoraDownloaded() {
        File socksPandoraSar = new File(EDAS_SOCKS_PANDORA_SAR);
        File extractingPandoraSar = new File(EDAS_SOCKS_PANDORA_EXTRACTING);
        // The marker is created just before unzipping and removed only after unzipping returns, so
        // a failure or crash during extraction leaves the marker behind and makes this return
        // false, which forces a fresh download.
        return socksPandoraSar.exists() && !extractingPandoraSar.exists();
    }

    public static void downloadSocksPandora(final EdasServiceConnectLogger logger) {
        if (isSocksPandoraDownloaded()) {
            return;
        }

        synchronized (downloadLockObj) {
            if (isSocksPandoraDownloaded()) {
                return;
            }

            try {
                downloadAndExtract(logger);
            } catch (Exception e) {
                // Failures are only printed, so callers learn of them only through
                // isSocksPandoraDownloaded staying false.
                e.printStackTrace();
            }
        }
    }

    /**
     * don't do it in event dispatch thread
     */
    public static void downloadSocksPandora(final EdasServiceConnectLogger logger, final ProgressIndicator indicator)
            throws Exception {
        if (isSocksPandoraDownloaded()) {
            return;
        }

        // The worker does the download so that this thread stays free to report progress.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    synchronized (downloadLockObj) {
                        if (isSocksPandoraDownloaded()) {
                            return;
                        }

                        downloadAndExtract(logger);
                    }
                } catch (Exception e) {
                    logger.info("Exception occurs in downloading pandora:" + e.getMessage());
                    logger.info(ExceptionUtils.getExceptionStack(e));
                }
            }
        });
        t.start();

        long totalSize = 81097533L;
        while (!indicator.isCanceled()) {
            File file = new File(EDAS_SOCKS_PANDORA_ZIP);
            if (file.exists()) {
                long length = file.length();
                // The fraction is the zip's current length over totalSize, so a zip half that
                // length gives 0.5.
                double fraction = (double)length / (double)totalSize;
                indicator.setFraction(fraction);
            }
            if (!t.isAlive()) {
                break;
            }
            Thread.sleep(100L);
        }
        // On cancellation the worker is interrupted, and this method returns without waiting for
        // it to end.
        if (t.isAlive()) {
            t.interrupt();
        }
    }

    /**
     * Deletes any old sar and marker, downloads the zip, creates the marker, unzips into the
     * service-connect directory and then deletes the marker; both callers run this while holding
     * the lock.
     */
    private static void downloadAndExtract(EdasServiceConnectLogger logger) throws Exception {
        File socksPandoraSar = new File(EDAS_SOCKS_PANDORA_SAR);
        if (socksPandoraSar.exists()) {
            socksPandoraSar.delete();
        }
        File extractingPandoraSar = new File(EDAS_SOCKS_PANDORA_EXTRACTING);
        if (extractingPandoraSar.exists()) {
            extractingPandoraSar.delete();
        }

        // download zip file
        EdasServiceConnectUtils.download(SOCKS_PANDORA_ZIP, EDAS_SOCKS_PANDORA_ZIP, logger);
        // create extracting file
        EdasServiceConnectUtils.touch(extractingPandoraSar);
        // extract
        EdasServiceConnectUtils.unzip(EDAS_SOCKS_PANDORA_ZIP, EdasRegistryConstants.EDAS_SERVICE_CONNECT_DIR);

        // delete extracting file
        extractingPandoraSar.delete();
    }
}
