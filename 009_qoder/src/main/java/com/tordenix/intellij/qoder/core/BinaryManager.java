package com.tordenix.intellij.qoder.core;

import com.tordenix.intellij.qoder.common.CosyConfig;
import com.intellij.openapi.diagnostic.Logger;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Finds the language server program. The system property qoder.lsp.binary names it; without it the
 * program is looked for as bin/qoder-lsp under the working directory. The plugin ships no program of
 * its own, so a missing one leaves the assistant stopped.
 */
public enum BinaryManager {
    INSTANCE;

    private static final Logger LOG = Logger.getInstance(BinaryManager.class);

    /**
     * Names the language server program to start, e.g. a launcher of the stand-in server.
     */
    public static final String BINARY_PATH_PROPERTY = "qoder.lsp.binary";

    private static final String BINARY_NAME = "qoder-lsp";

    /**
     * Returns the program's path, or null when there is no executable program.
     */
    public String getBinaryPath(File workDirectory) {
        String configured = System.getProperty(BINARY_PATH_PROPERTY);
        File binary = StringUtils.isNotBlank(configured) ? new File(configured)
                : new File(new File(workDirectory, "bin"), BINARY_NAME);
        return binary.isFile() && binary.canExecute() ? binary.getAbsolutePath() : null;
    }

    /**
     * Checks that the program can be started, making its home folder (where it and its update
     * run) when missing; force also drops whatever a previous process left behind first.
     */
    public boolean checkBinary(boolean force) {
        File home = CosyConfig.getHomeDirectory().toFile();
        if (force) {
            clearEnv();
        }
        if (!home.isDirectory() && !home.mkdirs()) {
            LOG.warn("cannot make the language server home " + home);
        }
        boolean present = getBinaryPath(home) != null;
        if (!present) {
            LOG.warn("language server program not found; set -D" + BINARY_PATH_PROPERTY);
        }
        return present;
    }

    /**
     * Removes the temporary files under the home directory.
     */
    public void clearEnv() {
        FileUtils.deleteQuietly(CosyConfig.getHomeDirectory().resolve("tmp").toFile());
    }
}
