/*
 * Collects static helpers for the service connect code. They cover platform checks from system
 * properties, the local host name and address with loopback fallbacks, random strings, file
 * creation, downloads and zip unpacking. They also log to a connect logger or a run's console,
 * record usage statistics and show error or info dialogs. The only shared state is the random
 * generator. File and network failures surface as UncheckedIOException, except in close, which
 * ignores them, and in the host lookups, which return fixed fallback values.
 */
package com.tordenix.intellij.service.edas.registry;

import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.util.ExecutionUtils;
import com.tordenix.intellij.util.PluginUtils;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.ui.Messages;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.SecureRandom;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Helpers of the service connect (end-cloud link) jobs: the operating system, files and downloads,
 * logs, and the messages shown to the user.
 */
public final class EdasServiceConnectUtils {
    private static final String TITLE = "Microservice";
    /**
     * The alphabet for randomString: 26 lowercase letters and 10 digits, 36 characters in all.
     */
    private static final String CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";
    /**
     * One SecureRandom is shared by all calls.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    private EdasServiceConnectUtils() {
    }

    private static String os() {
        // Lowercased with Locale.ROOT so that the substring checks below do not depend on the
        // default locale; a missing property gives "", which matches no platform.
        return System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
    }

    public static boolean isWindows() {
        // A substring check: "Windows 11" becomes "windows 11", which contains "win".
        return os().contains("win");
    }

    public static boolean isMacOS() {
        return os().contains("mac");
    }

    public static boolean isLinux() {
        return os().contains("linux");
    }

    public static boolean isArm64() {
        String arch = System.getProperty("os.arch", "").toLowerCase(Locale.ROOT);
        // Either spelling of 64-bit ARM counts, since JVMs report "aarch64" or "arm64".
        return arch.contains("aarch64") || arch.contains("arm64");
    }

    public static String getLineSeperator() {
        return System.lineSeparator();
    }

    public static String getHostName() {
        try {
            // A lookup failure gives "localhost" instead of an exception.
            return InetAddress.getLocalHost().getHostName();
        } catch (IOException e) {
            return "localhost";
        }
    }

    public static String getIpAddr() {
        try {
            // A lookup failure gives the loopback address instead of an exception.
            return InetAddress.getLocalHost().getHostAddress();
        } catch (IOException e) {
            return "127.0.0.1";
        }
    }

    /**
     * Each character is drawn independently from the 36-character alphabet; a length of 0 gives
     * "", and a negative length fails when the StringBuilder is created.
     */
    public static String randomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    public static String concat(Collection<String> parts, String separator) {
        return String.join(separator, parts);
    }

    /** Creates the file (and its folders) when it is missing. */
    public static void touch(File file) {
        try {
            // Parent folders are created first; a failure to create them shows up as the
            // IOException of createNewFile.
            File parent = file.getAbsoluteFile().getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            if (!file.exists()) {
                // An existing file is left as it is, contents included.
                file.createNewFile();
            }
        } catch (IOException e) {
            // The checked IOException is wrapped, so callers see an UncheckedIOException.
            throw new UncheckedIOException(e);
        }
    }

    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                // Close failures are ignored, and a null argument is allowed.
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Downloads the URL to the local path, telling the log. */
    public static void download(String url, String localPath, EdasServiceConnectLogger logger) {
        // The logger must not be null here, unlike in writeToLogger.
        logger.info("download " + url + " to " + localPath);
        File target = new File(localPath);
        // The data goes to a ".part" sibling first and is moved over the target only when
        // complete, so the target never holds a partial file.
        File part = new File(localPath + ".part");
        try {
            if (target.getAbsoluteFile().getParentFile() != null) {
                target.getAbsoluteFile().getParentFile().mkdirs();
            }
            URLConnection connection = new URL(url).openConnection();
            // Waits up to 30 seconds to connect and up to 60 seconds for each read.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(60000);
            try (InputStream in = connection.getInputStream()) {
                Files.copy(in, part.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            // Replaces an existing target only after a full download.
            Files.move(part.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            logger.info("downloaded " + target.length() + " bytes");
        } catch (IOException e) {
            // On failure the partial file is removed and any earlier target is left untouched; the
            // error is logged, then rethrown unchecked.
            part.delete();
            logger.info("download failed: " + e.getMessage());
            throw new UncheckedIOException("download of " + url + " failed", e);
        }
    }

    /** Unpacks the zip archive into the folder; an entry that would land outside it is refused. */
    public static void unzip(String zipPath, String folder) {
        try (ZipFile zip = new ZipFile(zipPath)) {
            File root = new File(folder);
            // The separator is appended so the prefix check matches whole folder names: with root
            // /tmp/out, a path /tmp/out2/x fails the check instead of passing.
            String rootPath = root.getCanonicalPath() + File.separator;
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(root, entry.getName());
                // Canonical paths resolve "..", so an entry such as "../x" is refused; the whole
                // unzip then stops, and entries already written remain.
                if (!target.getCanonicalPath().startsWith(rootPath)) {
                    throw new IOException("zip entry outside the target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    // Parent folders are created for file entries, since an archive need not list
                    // directory entries before the files in them.
                    target.getParentFile().mkdirs();
                    try (InputStream in = zip.getInputStream(entry)) {
                        Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void writeToLogger(EdasServiceConnectLogger logger, String message) {
        // A null logger is allowed and drops the message.
        if (logger != null) {
            logger.info(message);
        }
    }

    public static void printToProcessHandler(ProcessHandler processHandler, String message) {
        if (processHandler != null) {
            // The text goes out as standard output exactly as given; no line break is added.
            processHandler.notifyTextAvailable(message, ProcessOutputTypes.STDOUT);
        }
    }

    /** Whether the run configuration starts a Tomcat server. */
    public static boolean isTomcatRunConfiguration(RunConfiguration configuration) {
        // Matches any configuration class whose fully qualified name contains "tomcat", ignoring
        // case.
        return configuration != null && configuration.getClass().getName().toLowerCase(Locale.ROOT).contains("tomcat");
    }

    public static void reportLocalRegistry() {
        PluginUtils.stat(EventTypeEnum.EDAS_LOCAL_REGISTRY);
    }

    public static void reportCnkitProxy() {
        PluginUtils.stat(EventTypeEnum.EDAS_CNKIT_PROXY);
    }

    public static void alertError(String message) {
        // Runs later on the UI thread with ModalityState.any, so the dialog shows even while a
        // modal dialog is open, and callers may be on any thread.
        ApplicationManager.getApplication().invokeLater(() -> Messages.showErrorDialog(message, TITLE), ModalityState.any());
    }

    public static void alertErrorInCurrentModality(String message) {
        // Unlike alertError, no modality is given here; scheduling is left to
        // ExecutionUtils.invokeLaterIfNeeded.
        ExecutionUtils.invokeLaterIfNeeded(() -> Messages.showErrorDialog(message, TITLE));
    }

    public static void alertInfo(String message) {
        // Scheduled the same way as alertError, with ModalityState.any.
        ApplicationManager.getApplication().invokeLater(() -> Messages.showInfoMessage(message, TITLE), ModalityState.any());
    }
}
