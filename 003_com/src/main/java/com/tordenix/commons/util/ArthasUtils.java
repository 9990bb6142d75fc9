package com.tordenix.commons.util;

import com.tordenix.commons.exception.InitArthasException;
import com.tordenix.commons.log.ILog;
import com.tordenix.commons.ssh.HostSettings;
import com.tordenix.commons.ssh.IConnection;
import com.tordenix.commons.ssh.IConnectionManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

/**
 * Arthas, the Java diagnosis tool: the release that ships with the plugin is kept under ~/.arthas/lib/VERSION/arthas
 * on this machine, started from there locally, and copied to a remote host's ~/.arthas on first use.
 */
public final class ArthasUtils {
    private static final String BOOT_JAR = "arthas-boot.jar";
    private static final String BUNDLED = "bundled";
    private static final String REMOTE_HOME = ".arthas-toolkit";

    private ArthasUtils() {
    }

    private static File libFolder() {
        return new File(System.getProperty("user.home"), ".arthas" + File.separator + "lib");
    }

    /** The newest release folder (with arthas-boot.jar) under ~/.arthas/lib, or null. */
    private static File localArthasHome() {
        File[] versions = libFolder().listFiles(File::isDirectory);
        File best = null;
        if (versions != null) {
            for (File version : versions) {
                File home = new File(version, "arthas");
                if (new File(home, BOOT_JAR).isFile() && (best == null || version.getName().compareTo(best.getParentFile().getName()) > 0)) {
                    best = home;
                }
            }
        }
        return best;
    }

    /** Installs the release that ships with the plugin (exec/arthas-boot.jar) unless it is there already. */
    public static void initLatestArthas(ILog log) throws IOException {
        File jar = new File(libFolder(), BUNDLED + File.separator + "arthas" + File.separator + BOOT_JAR);
        if (jar.isFile()) {
            log.debug("arthas is ready");
            return;
        }
        try (InputStream in = ArthasUtils.class.getResourceAsStream("/exec/" + BOOT_JAR)) {
            if (in == null) {
                throw new IOException("no arthas release in the plugin");
            }
            jar.getParentFile().mkdirs();
            Files.copy(in, jar.toPath());
        }
        log.info("arthas installed in " + jar.getParent());
    }

    /** The command that starts the local Arthas; fails when it was never downloaded. */
    public static String getStartLocalArthasCommand() {
        File home = localArthasHome();
        if (home == null) {
            throw new InitArthasException("arthas is not downloaded");
        }
        return "java -jar \"" + new File(home, BOOT_JAR).getAbsolutePath() + "\"";
    }

    /**
     * Copies the local Arthas to the host unless it has it (onFirstInstall runs first then), and
     * returns the command that starts it there. With no local Arthas yet, the bundled release is
     * installed first, as the local Diagnose does.
     */
    public static String uploadAndGetStartRemoteArthasCommand(HostSettings settings, Runnable onFirstInstall) throws Exception {
        if (localArthasHome() == null) {
            initLatestArthas(ILog.EMPTY);
        }
        File home = localArthasHome();
        if (home == null) {
            throw new InitArthasException("arthas is not downloaded");
        }
        String version = home.getParentFile().getName();
        String remote = "~/" + REMOTE_HOME + "/" + version;
        IConnection connection = IConnectionManager.defaultManager().makeConnection(settings);
        connection.connect();
        try {
            String found = connection.execute("test -f " + remote + "/arthas/" + BOOT_JAR + " && echo yes || echo no");
            if (!found.trim().equals("yes")) {
                onFirstInstall.run();
                String dir = connection.execute("mkdir -p " + remote + " && cd " + remote + " && pwd").trim();
                connection.upload(home.getAbsolutePath(), dir, ILog.EMPTY);
            }
            return "java -jar " + remote + "/arthas/" + BOOT_JAR;
        } finally {
            connection.close();
        }
    }
}
