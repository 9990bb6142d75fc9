// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.util.io;

import java.io.File;

public class FileUtil extends FileUtilRt {
    public static String toSystemDependentName(String path) {
        return path.replace('/', File.separatorChar).replace('\\', File.separatorChar);
    }

    public static String toSystemIndependentName(String path) {
        return path.replace('\\', '/');
    }

    public static boolean pathsEqual(String path1, String path2) {
        if (path1 == null || path2 == null) return path1 == path2;
        // Compares case-sensitively on every system, unlike the platform, which ignores case where
        // the file system does.
        return toSystemIndependentName(new File(path1).toPath().normalize().toString()).equals(toSystemIndependentName(new File(path2).toPath().normalize().toString()));
    }

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    public static File findFirstThatExist(String... paths) {
        for (String p : paths) {
            if (p != null && new File(p).exists()) return new File(p);
        }
        return null;
    }
}
