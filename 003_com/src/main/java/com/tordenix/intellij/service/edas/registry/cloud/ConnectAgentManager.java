/*
 * Manages the connect-agent jar and its properties file in the 3.0.0 agent directory. A download
 * creates a ".download" marker, fetches the jar from a fixed URL, then deletes the marker, so the
 * jar counts as present only when it exists and the marker does not. The indicator overload
 * fetches on a worker thread while the caller polls the file size for progress.
 * updatePropertiesFile rewrites a key=value file naming the etrans binary, its directory, the
 * etrans port and a loopback DNS server.
 */
package com.tordenix.intellij.service.edas.registry.cloud;

import com.tordenix.intellij.model.edas.agent.AgentConstants;
import com.tordenix.intellij.model.edas.config.EdasPreferenceModel;
import com.tordenix.intellij.model.edas.registry.cloud.EdasRegistryConstants;
import com.tordenix.intellij.model.edas.registry.cloud.EdasRegistryContext;
import com.tordenix.intellij.runner.edas.EdasComponentUtils;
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
    private static final String AGENT_PATH = AgentConstants.AGENT_DIR_3_0_0 + File.separator + "connect-agent.jar";
    private static final String AGENT_PROPERTIES_PATH = AgentConstants.AGENT_DIR_3_0_0 + File.separator + "connect-agent.properties";
    /**
     * Download deletes this marker only after the fetch returns, so it exists while a download
     * runs or after one failed part way.
     */
    private static final String AGENT_DOWNLOADING = AgentConstants.AGENT_DIR_3_0_0 + File.separator + "connect-agent.download";

    private static final String AGENT_JAR = "https://files.example/etrans/3.0.0/connect-agent.jar";

    private static final String PREFERRED_IPS = "preferredIps";
    private static final String PREFERRED_ENABLED = "preferredEnable";

    private static final String ETRANS_BIN_PATH_KEY = "TOOLKIT_ETRANS_BIN_PATH";
    private static final String ETRANS_BIN_DIR_KEY = "TOOLKIT_ETRANS_BIN_DIR";
    private static final String ETRANS_PORT = "ETRANS_PORT";
    private static final String DNS_SERVER = "TOOLKIT_DNS_SERVER";
    private static final String DNS_PORT = "TOOLKIT_DNS_PORT";

    private static final String DISABLE_CLOUD_DNS = "TOOLKIT_DISABLE_CLOUD_DNS";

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

    /**
     * A jar left beside a marker, for example from a fetch that threw, reports false, so the next
     * call downloads again.
     */
    public static boolean isAgentDownloaded() {
        return new File(AGENT_PATH).exists() && !new File(AGENT_DOWNLOADING).exists();
    }

    /**
     * The old file is deleted and the new one written from scratch, so a key from an earlier run,
     * such as the DNS-disable flag, is gone once it is no longer set. A failure is only logged, so
     * the caller gets no signal and may be left with a partial or missing file.
     */
    public static void updatePropertiesFile(EdasPreferenceModel.EdasServiceConnectModel model,
            EdasRegistryContext connectContext, EdasServiceConnectLogger logger) {
        File file = new File(AGENT_PROPERTIES_PATH);
        if (file.exists()) {
            file.delete();
        }

        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new FileWriter(AGENT_PROPERTIES_PATH));

            write(writer, ETRANS_BIN_PATH_KEY, EdasComponentUtils.escapeWindowsPath(EtransManager.getEtransPath()));
            write(writer, ETRANS_BIN_DIR_KEY,
                    EdasComponentUtils.escapeWindowsPath(EdasRegistryConstants.EDAS_SERVICE_CONNECT_DIR));
            write(writer, ETRANS_PORT, connectContext.getEtransPort());
            // The flag is written only when an advance model exists and enables it; otherwise the
            // key is left out rather than set to "false".
            if (model.getAdvanceModel() != null && model.getAdvanceModel().isDisableCloudDns()) {
                write(writer, DISABLE_CLOUD_DNS, "true");
            }
            // The DNS server is always the local machine; only the port comes from the context.
            write(writer, DNS_SERVER, "127.0.0.1");
            write(writer, DNS_PORT, connectContext.getLocalDnsPort());
        } catch (Throwable t) {
            logger.info("Failed to update agent properties file: " + t.getMessage());
            return;
        } finally {
            EdasServiceConnectUtils.close(writer);
        }
    }

    /**
     * Writes two entries: the encoded password under key, and the constant "1" under the type key.
     */
    private static void writeToken(BufferedWriter writer, String key, String type,
            String password) throws IOException {
        String base64Token = EdasEncoding.getBase64ReverseToken(password);
        write(writer, key, base64Token);
        write(writer, type, "1");
    }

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
     * Writes one line per entry, e.g. key ETRANS_PORT and value 9000 give "ETRANS_PORT=9000" plus
     * the separator from EdasServiceConnectUtils; values are written as they are, with no
     * escaping.
     */
    private static void write(BufferedWriter writer, String key, String value) throws IOException {
        writer.write(key + "=" + value + EdasServiceConnectUtils.getLineSeperator());
    }

    /**
     * Blocks until the worker thread ends or the indicator is cancelled, checking every 100 ms.
     * The worker checks isAgentDownloaded again inside downloadLock, so a second caller of this
     * overload waits for the lock and then returns instead of fetching again. Failures are logged
     * with the stack trace, not thrown.
     */
    public static void downloadAgent(ProgressIndicator indicator, EdasServiceConnectLogger logger)
            throws InterruptedException {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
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

        while (t.isAlive() && !indicator.isCanceled()) {
            File file = new File(getAgentPath());
            if (file.exists()) {
                double length = file.length();
                // Progress is the file size over 1,000,000 bytes, e.g. 250,000 bytes written shows
                // 0.25.
                indicator.setFraction(length / (1000.0 * 1000.0));
            }
            Thread.sleep(100);
        }

        // After a cancel the worker is interrupted, and this method returns without waiting for it
        // to stop.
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
     * A fresh marker is touched before the fetch, so a fetch that throws leaves the marker behind
     * and the exception goes to the caller.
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
