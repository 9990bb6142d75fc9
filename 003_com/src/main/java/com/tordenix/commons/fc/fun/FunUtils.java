package com.tordenix.commons.fc.fun;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Helpers of the local function runs.
 */
public final class FunUtils {
    private FunUtils() {
    }

    public static FunConfig createFunConfig(String ak, String sk, String region) {
        return new FunConfig(ak, sk, region);
    }

    /** A free local port, for a debugger to attach to. */
    public static Integer findFreePort() {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException("no free port", e);
        }
    }

    /** Writes an empty JSON event file when there is none; true when the file is there afterwards. */
    public static boolean createEventFile(String path) {
        File file = new File(path);
        if (file.isFile()) {
            return true;
        }
        try {
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            Files.write(file.toPath(), "{}".getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
