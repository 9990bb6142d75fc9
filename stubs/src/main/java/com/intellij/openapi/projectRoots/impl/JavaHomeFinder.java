// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.projectRoots.impl;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** Finds the Java installations of this machine. */
public final class JavaHomeFinder {
    private JavaHomeFinder() {
    }

    /** JAVA_HOME, the running Java, and the folders under the usual install places that hold bin/java. */
    public static List<String> suggestHomePaths() {
        Set<String> homes = new LinkedHashSet<>();
        String javaHome = System.getenv("JAVA_HOME");
        if (javaHome != null && new File(javaHome, "bin/java").exists()) {
            homes.add(javaHome);
        }
        homes.add(System.getProperty("java.home"));
        for (String root : new String[]{"/usr/lib/jvm", "/Library/Java/JavaVirtualMachines", "C:\\Program Files\\Java"}) {
            File[] children = new File(root).listFiles(File::isDirectory);
            if (children == null) {
                continue;
            }
            for (File child : children) {
                File home = new File(child, "Contents/Home").isDirectory() ? new File(child, "Contents/Home") : child;
                if (new File(home, "bin/java").exists() || new File(home, "bin/java.exe").exists()) {
                    homes.add(home.getPath());
                }
            }
        }
        return new ArrayList<>(homes);
    }
}
