/*
 * Manages a jar kept at a fixed path under AGENT_DIR_2_0_0 and a properties file written beside
 * it. download() creates a ".download" marker file before fetching and removes it afterwards, so
 * isAgentDownloaded treats a partly written jar as absent. updatePropertiesFile rewrites the
 * properties file with the etrans binary path and directory, the etrans port, and a local DNS
 * address and port taken from the registry context. The progress overload of downloadAgent runs
 * the download on a worker thread under downloadLock and polls the jar size. The logger-only
 * overload downloads on the caller thread.
 */
package com.tordenix.intellij.service.edas.registry.cloud;

import com.tordenix.intellij.model.edas.agent.AgentConstants;
import com.tordenix.intellij.model.edas.config.EdasPreferenceModel;
import com.tordenix.intellij.model.edas.registry.cloud.EdasRegistryConstants;
import com.tordenix.intellij.model.edas.registry.cloud.EdasRegistryContext;
import com.tordenix.intellij.service.edas.common.EdasEncoding;
import com.tordenix.intellij.service.edas.registry.EdasServiceConnectLogger;
import com.tordenix.intellij.service.edas.registry.EdasServiceConnectUtils;
import com.tordenix.intellij.util.ExceptionUtils;
import com.intellij.openapi.progress.ProgressIndicator;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class ConnectAgentManager {

    private static final String AGENT_PATH = AgentConstants.AGENT_DIR_2_0_0 + File.separator + "connect-agent.jar";

    private static final String AGENT_PROPERTIES_PATH = AgentConstants.AGENT_DIR_2_0_0 + File.separator + "connect-agent.properties";

    private static final String AGENT_DOWNLOADING = AgentConstants.AGENT_DIR_2_0_0 + File.separator
            + "connect-agent.download";

    private static final String AGENT_JAR = "https://edas-bj.oss-cn-beijing.aliyuncs.com/etrans/2.0.0/connect-agent.jar";

    private static final String PREFERRED_IPS = "preferredIps";
    private static final String PREFERRED_ENABLED = "preferredEnable";
    private static final String ETRANS_BIN_PATH_KEY = "TOOLKIT_ETRANS_BIN_PATH";
    private static final String ETRANS_BIN_DIR_KEY = "TOOLKIT_ETRANS_BIN_DIR";
    private static final String ETRANS_PORT = "ETRANS_PORT";
    private static final String DNS_SERVER = "TOOLKIT_DNS_SERVER";
    private static final String DNS_PORT = "TOOLKIT_DNS_PORT";
    private static final String TOKEN_TYPE_AES = "2";

    private static final String EDAS = "EDAS";
    private static final String AES = "AES/ECB/PKCS5Padding";


    private static final Object downloadLock = new Object();

    public static String getAgentPath() {
        return AGENT_PATH;
    }

    public static String getAgentPropertiesPath() {
        return AGENT_PROPERTIES_PATH;
    }

    public static boolean isAgentDownloaded() {
        // Both conditions are needed: the jar may exist while the marker shows it is still being
        // written.
        return new File(AGENT_PATH).exists() && !new File(AGENT_DOWNLOADING).exists();
    }

    public static void updatePropertiesFile(EdasPreferenceModel.EdasServiceConnectModel model,
                                            EdasRegistryContext connectContext, EdasServiceConnectLogger logger) {
        File file = new File(AGENT_PROPERTIES_PATH);
        // The file is rebuilt from scratch on each call, so keys from an earlier run do not
        // remain.
        if (file.exists()) {
            file.delete();
        }

        BufferedWriter writer = null;
        // Any failure, including a null value from the context, is logged instead of thrown. The
        // writer is closed in finally, and the file may be left with only the lines written so
        // far.
        try {
            writer = new BufferedWriter(new FileWriter(AGENT_PROPERTIES_PATH));
            // ETRANS PATH
            write(writer, ETRANS_BIN_PATH_KEY, escapeWindowsPath(EtransManager.getEtransPath()));
            // ETRANS DIR
            write(writer, ETRANS_BIN_DIR_KEY, escapeWindowsPath(EdasRegistryConstants.EDAS_SERVICE_CONNECT_DIR));
            // ETRANS PORT
            write(writer, ETRANS_PORT, connectContext.getEtransPort());
            // DNS SERVER
            write(writer, DNS_SERVER, "127.0.0.1");
            // DNS PORT
            write(writer, DNS_PORT, connectContext.getLocalDnsPort());
        } catch (Throwable t) {
            logger.info("Failed to update agent properties file: " + t.getMessage());
        } finally {
            EdasServiceConnectUtils.close(writer);
        }
    }

    /**
     * Backslash is an escape character in the Java properties format, so C:\a\b is written as
     * C:\\a\\b and reads back as the original path.
     */
    private static String escapeWindowsPath(String path) {
        return path.replace("\\", "\\\\");
    }

    /**
     * Writes two entries: the bit-flipped Base64 form of the password under key, and the Base64
     * type marker under type, so a reader knows how to decode it.
     */
    private static void writeToken(BufferedWriter writer, String key, String type, String password) throws IOException {
        String base64Token = EdasEncoding.getBase64ReverseToken(password);
        write(writer, key, base64Token);
        write(writer, type, EdasEncoding.TOKEN_TYPE_BASE64);
    }

    /**
     * Encrypts the UTF-8 bytes of the password with AES/ECB/PKCS5Padding, using the UTF-8 bytes of
     * EDAS as the key, and returns the ciphertext bytes decoded as UTF-8 text.
     */
    private static String getAESToken(String password) throws GeneralSecurityException {
        byte[] input = password.getBytes(StandardCharsets.UTF_8);
        byte[] key = EDAS.getBytes(StandardCharsets.UTF_8);
        SecretKey secretKey = new SecretKeySpec(key, AES);

        Cipher cipher = Cipher.getInstance(AES);
        cipher.init(Cipher.ENCRYPT_MODE, secretKey);
        byte[] result = cipher.doFinal(input);
        return new String(result, StandardCharsets.UTF_8);
    }

    /**
     * Each entry is key=value followed by the separator from EdasServiceConnectUtils. Values are
     * written as they are; only the paths are escaped, by the callers.
     */
    private static void write(BufferedWriter writer, String key, String value) throws IOException {
        writer.write(key + "=" + value + EdasServiceConnectUtils.getLineSeperator());
    }


    public static void downloadAgent(final ProgressIndicator indicator, final EdasServiceConnectLogger logger) throws InterruptedException {
        // Download in a separate thread so progress can be reported here.
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    // The check inside the lock lets a second caller return at once after a
                    // download that finished while it waited.
                    synchronized (downloadLock) {
                        if (isAgentDownloaded()) {
                            return;
                        }
                        download(logger);
                    }
                } catch (Exception e) {
                    logger.info("Failed to download etrans: " + e.getMessage());
                    logger.info(ExceptionUtils.getExceptionStack(e));
                }
            }
        });

        t.start();

        // Report progress until the download finishes or is canceled
        while (t.isAlive() && !indicator.isCanceled()) {
            File file = new File(getAgentPath());
            if (file.exists()) {
                double length = file.length();
                // The fraction is bytes divided by 1,000,000; for example, 500000 bytes on disk
                // gives 0.5.
                indicator.setFraction(length / 1000000L);
            }
            Thread.sleep(100L);
        }
        // On cancel the worker is interrupted and the method returns without waiting for it.
        if (t.isAlive()) {
            t.interrupt();
        }
    }

    public static void downloadAgent(EdasServiceConnectLogger logger) {
        if (isAgentDownloaded()) {
            return;
        }
        try {
            download(logger);
        } catch (Exception e) {
            logger.info("Failed to download agent: " + e.getMessage());
        }
    }

    /**
     * The steps are: delete the old jar and marker, create the marker, download, then delete the
     * marker. If the download throws, the marker remains, so isAgentDownloaded stays false and a
     * later call retries.
     */
    private static void download(EdasServiceConnectLogger logger) throws Exception {
        File agent = new File(AGENT_PATH);
        if (agent.exists()) {
            agent.delete();
        }

        File downloadingFile = new File(AGENT_DOWNLOADING);
        if (downloadingFile.exists()) {
            downloadingFile.delete();
        }

        EdasServiceConnectUtils.touch(downloadingFile);
        EdasServiceConnectUtils.download(AGENT_JAR, AGENT_PATH, logger);
        downloadingFile.delete();
    }
}
