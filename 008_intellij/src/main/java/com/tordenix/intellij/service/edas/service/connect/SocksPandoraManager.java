/*
 * Downloads the pandora archive into the service-connect directory and unpacks it there once,
 * using a marker file and a class-wide lock. isSocksPandoraDownloaded counts the work as done only
 * when the .sar exists and the extracting marker does not. Both public entry points check this
 * first and check again inside the lock, so concurrent callers in this JVM download only once. The
 * blocking variant works on the caller's thread and only prints failures. The progress variant
 * runs a worker thread and polls the archive size to drive a ProgressIndicator. downloadAndExtract
 * takes the zip on Windows and the tgz elsewhere.
 */
package com.tordenix.intellij.service.edas.service.connect;

import com.tordenix.intellij.model.edas.config.EdasPreferenceModel;
import com.tordenix.intellij.model.edas.service.connect.ServiceConnectConstants;
import com.tordenix.intellij.util.ExceptionUtils;
import com.intellij.openapi.progress.ProgressIndicator;

import java.io.File;

public class SocksPandoraManager {
    public static final String SOCKS_PANDORA_TGZ = "https://downloads.example/etrans/taobao-hsf.sar.tar.gz";
    public static final String SOCKS_PANDORA_ZIP = "https://downloads.example/etrans/taobao-hsf.sar.zip";

    public static final String EDAS_SOCKS_PANDORA_TGZ = ServiceConnectConstants.EDAS_SERVICE_CONNECT_DIR + File.separator + "taobao-hsf.tgz";
    public static final String EDAS_SOCKS_PANDORA_ZIP = ServiceConnectConstants.EDAS_SERVICE_CONNECT_DIR + File.separator + "taobao-hsf.zip";
    public static final String EDAS_SOCKS_PANDORA_SAR = ServiceConnectConstants.EDAS_SERVICE_CONNECT_DIR + File.separator + "taobao-hsf.sar";
    public static final String EDAS_SOCKS_PANDORA_EXTRACTING = ServiceConnectConstants.EDAS_SERVICE_CONNECT_DIR + File.separator + "extracting_pandora";
    /**
     * Static, so both download paths in this JVM share one lock.
     */
    private static final Object downloadLockObj = new Object();

    public static boolean isSocksPandoraDownloaded() {
        File socksPandoraSar = new File(SocksPandoraManager.EDAS_SOCKS_PANDORA_SAR);
        // The marker file exists while an extraction is still in progress
        File extractingPandoraSar = new File(SocksPandoraManager.EDAS_SOCKS_PANDORA_EXTRACTING);
        // A .sar left beside a marker from an unpack that stopped partway counts as not
        // downloaded, which makes the next call redo the work.
        return socksPandoraSar.exists() && !extractingPandoraSar.exists();
    }

    public static void downloadSocksPandora() {
        if (isSocksPandoraDownloaded()) {
            return;
        }

        // Double-checked: a second caller blocks here, then returns once the first has finished.
        synchronized (downloadLockObj) {
            if (isSocksPandoraDownloaded()) {
                return;
            }

            try {
                downloadAndExtract();
            } catch (Exception e) {
                // Failures are only printed, not rethrown. downloadAndExtract deletes the old .sar
                // first, so after a failure the next call tries again.
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns when the worker ends or the user cancels. Worker errors go to the logger, not to the
     * caller.
     */
    public static void downloadSocksPandora(final EdasPreferenceModel.EdasServiceConnectModel model,
                                            final EdasServiceConnectLogger logger,
                                            final ProgressIndicator indicator) throws Exception {
        if (isSocksPandoraDownloaded()) {
            return;
        }

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    synchronized (downloadLockObj) {
                        if (isSocksPandoraDownloaded()) {
                            return;
                        }

                        downloadAndExtract();
                    }
                } catch (Exception e) {
                    logger.info("Exception occurs in downloading pandora:" + e.getMessage());
                    logger.info(ExceptionUtils.getExceptionStack(e));
                }
            }
        });

        t.start();

        // The assumed archive size in bytes. For example, 30,000,000 bytes on disk on Windows
        // gives a fraction of 0.5.
        long totalSize = EdasServiceConnectUtils.isWindows() ? 60000000 : 70000000;
        while (!indicator.isCanceled()) {
            File file;
            if (EdasServiceConnectUtils.isWindows()) {
                file = new File(EDAS_SOCKS_PANDORA_ZIP);
            } else {
                file = new File(EDAS_SOCKS_PANDORA_TGZ);
            }

            // The archive file appears only once the download starts writing it, and until then
            // the fraction stays where it was.
            if (file.exists()) {
                long length = file.length();
                double fraction = (double)length / (double)totalSize;
                indicator.setFraction(fraction);
            }

            // Checked after the size update, so the last size is reported before the loop ends.
            if (!t.isAlive()) {
                break;
            }

            Thread.sleep(100);
        }

        // Reached on cancel, or when the worker has already ended, in which case the interrupt is
        // skipped.
        if (t.isAlive()) {
            t.interrupt();
        }
    }

    /**
     * Removes any old .sar and marker first, so a failure at any later step leaves
     * isSocksPandoraDownloaded returning false.
     */
    private static void downloadAndExtract() throws Exception {
        File socksPandoraSar = new File(EDAS_SOCKS_PANDORA_SAR);
        if (socksPandoraSar.exists()) {
            socksPandoraSar.delete();
        }

        File extractingPandoraSar = new File(EDAS_SOCKS_PANDORA_EXTRACTING);
        if (extractingPandoraSar.exists()) {
            extractingPandoraSar.delete();
        }

        if (EdasServiceConnectUtils.isWindows()) {
            EdasServiceConnectUtils.download(SOCKS_PANDORA_ZIP, EDAS_SOCKS_PANDORA_ZIP);
            // The marker is created after the download and before the unpack. If unzip throws, the
            // marker stays and the new .sar still counts as incomplete.
            EdasServiceConnectUtils.touch(extractingPandoraSar);
            EdasServiceConnectUtils.unzip(EDAS_SOCKS_PANDORA_ZIP, ServiceConnectConstants.EDAS_SERVICE_CONNECT_DIR);
            extractingPandoraSar.delete();
        } else {
            EdasServiceConnectUtils.download(SOCKS_PANDORA_TGZ, EDAS_SOCKS_PANDORA_TGZ);
            EdasServiceConnectUtils.touch(extractingPandoraSar);
            // Runs tar in the service-connect directory with the relative name taobao-hsf.tgz,
            // which matches the file name of EDAS_SOCKS_PANDORA_TGZ.
            Process extractProcess = Runtime.getRuntime().exec("tar -xvzf taobao-hsf.tgz", null, new File(ServiceConnectConstants.EDAS_SERVICE_CONNECT_DIR));

            int result = extractProcess.waitFor();
            // A nonzero exit throws before the marker is deleted, so the package stays marked as
            // not downloaded.
            if (result != 0) {
                throw new Exception("Unable to extract pandora package, the package maybe broken");
            }

            extractingPandoraSar.delete();
        }
    }
}
