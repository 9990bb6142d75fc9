/*
 * Fetches the Dubbo library archive into the Dubbo test home and unpacks it. On Windows it uses
 * the zip archive and a Java unzip; elsewhere it uses the tgz archive and an external tar process.
 * downloadDubboLibs is the entry point and skips all work once dubbo.jar exists, so that jar is
 * the only record of a finished install. Failures are printed and swallowed, so callers get no
 * signal and must recheck isDubboLibsDownloaded.
 */
package com.tordenix.intellij.service.edas.registry.cloud;

import com.tordenix.intellij.model.edas.EdasConstants;
import com.tordenix.intellij.service.edas.registry.EdasServiceConnectLogger;
import com.tordenix.intellij.service.edas.registry.EdasServiceConnectUtils;

import java.io.File;

public class ServiceExamLibsDownloadManager {
    public static final String DUBBO_LIBS_TGZ = "https://files.example/etrans/dubbo-libs.tgz";
    public static final String DUBBO_LIBS_ZIP = "https://files.example/etrans/dubbo-libs.zip";

    public static final String LOCAL_DUBBO_LIBS_TGZ = EdasConstants.DUBBO_TEST_HOME + File.separator + "dubbo-libs.tgz";
    public static final String LOCAL_DUBBO_LIBS_ZIP = EdasConstants.DUBBO_TEST_HOME + File.separator + "dubbo-libs.zip";

    /**
     * Only the presence of dubbo.jar is checked, so any earlier run that wrote that jar counts as
     * downloaded.
     */
    public static boolean isDubboLibsDownloaded() {
        File dubbo = new File(EdasConstants.DUBBO_TEST_HOME + File.separator + "dubbo.jar");
        return dubbo.exists();
    }

    public static void downloadDubboLibs(EdasServiceConnectLogger logger) {
        if (isDubboLibsDownloaded()) {
            return;
        }

        try {
            downloadAndExtract(logger);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static void downloadAndExtract(EdasServiceConnectLogger logger) throws Exception {
        if (EdasServiceConnectUtils.isWindows()) {
            EdasServiceConnectUtils.download(DUBBO_LIBS_ZIP, LOCAL_DUBBO_LIBS_ZIP, logger);
            EdasServiceConnectUtils.unzip(LOCAL_DUBBO_LIBS_ZIP, EdasConstants.SERVICE_TEST_HOME);
        } else {
            EdasServiceConnectUtils.download(DUBBO_LIBS_TGZ, LOCAL_DUBBO_LIBS_TGZ, logger);
            // tar runs with the Dubbo test home as its working directory, so the relative archive
            // name resolves to the file just downloaded there; a nonzero exit code becomes an
            // exception.
            Process extractProcess = Runtime.getRuntime().exec("tar -xvzf dubbo-libs.tgz", null, new File(EdasConstants.DUBBO_TEST_HOME));
            int result = extractProcess.waitFor();
            if (result != 0) {
                throw new Exception("Unable to extract pandora package, the package maybe broken");
            }
        }
    }
}
