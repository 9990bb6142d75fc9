// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

/** A module's compiler output: the build tool's output folder under its root. */
public class CompilerModuleExtension {
    private final Module module;

    private CompilerModuleExtension(Module module) {
        this.module = module;
    }

    public static CompilerModuleExtension getInstance(Module module) {
        return new CompilerModuleExtension(module);
    }

    /** target/classes (Maven), build/classes/java/main (Gradle) or out/production/MODULE under the module's root, or null while it is not made. */
    public VirtualFile getCompilerOutputPath() {
        String url = getCompilerOutputUrl();
        VirtualFile output = url == null ? null : LocalFileSystem.getInstance().findFileByPath(url);
        return output != null && output.isDirectory() ? output : null;
    }

    /** The output folder, made or not: the first of those that exists, else the one of the root's build file (pom.xml, build.gradle(.kts), none). */
    public String getCompilerOutputUrl() {
        for (VirtualFile root : ModuleRootManager.getInstance(module).getContentRoots()) {
            String[] paths = {"target/classes", "build/classes/java/main", "out/production/" + module.getName()};
            for (String path : paths) {
                VirtualFile output = LocalFileSystem.getInstance().findFileByPath(root.getPath() + "/" + path);
                if (output != null && output.isDirectory()) return output.getUrl();
            }
            boolean gradle = root.findChild("build.gradle") != null || root.findChild("build.gradle.kts") != null;
            return root.getUrl() + "/" + paths[root.findChild("pom.xml") != null ? 0 : gradle ? 1 : 2];
        }
        return null;
    }
}
