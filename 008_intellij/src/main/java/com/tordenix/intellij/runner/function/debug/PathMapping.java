package com.tordenix.intellij.runner.function.debug;

/**
 * A local path and the path it has inside the function's container.
 */
public class PathMapping {
    private final String localPath;
    private final String remotePath;

    public PathMapping(String localPath, String remotePath) {
        this.localPath = localPath;
        this.remotePath = remotePath;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getRemotePath() {
        return remotePath;
    }
}
