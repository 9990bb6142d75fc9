package com.tordenix.intellij.runner.function.debug;

import java.util.List;

/**
 * Translates paths between the local machine and the function's container through path mappings:
 * a path at or under a mapping's side is moved to the other side; the first mapping that fits wins.
 */
public class PathMapper {
    private final List<PathMapping> mappings;

    public PathMapper(List<PathMapping> mappings) {
        this.mappings = mappings;
    }

    /**
     * Null when no mapping covers the path.
     */
    public String convertToRemote(String localPath) {
        for (PathMapping mapping : mappings) {
            String converted = convert(localPath, mapping.getLocalPath(), mapping.getRemotePath());
            if (converted != null) {
                return converted;
            }
        }
        return null;
    }

    /**
     * Null when no mapping covers the path.
     */
    public String convertToLocal(String remotePath) {
        for (PathMapping mapping : mappings) {
            String converted = convert(remotePath, mapping.getRemotePath(), mapping.getLocalPath());
            if (converted != null) {
                return converted;
            }
        }
        return null;
    }

    private static String convert(String path, String from, String to) {
        if (path == null || from == null || to == null) {
            return null;
        }
        String p = path.replace('\\', '/');
        String f = trim(from.replace('\\', '/'));
        if (p.equals(f)) {
            return to;
        }
        if (p.startsWith(f + "/")) {
            return trim(to) + p.substring(f.length());
        }
        return null;
    }

    private static String trim(String path) {
        return path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }
}
