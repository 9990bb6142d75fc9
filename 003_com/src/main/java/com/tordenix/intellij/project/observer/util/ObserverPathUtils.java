package com.tordenix.intellij.project.observer.util;

/**
 * Paths of observed source files.
 */
public final class ObserverPathUtils {
    private ObserverPathUtils() {
    }

    /** The file name of a path with / or \ separators. */
    public static String getFileNameFromPath(String path) {
        if (path == null) {
            return "";
        }
        int slash = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        return path.substring(slash + 1);
    }
}
