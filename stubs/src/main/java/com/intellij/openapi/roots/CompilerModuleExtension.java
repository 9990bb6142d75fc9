// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

/** A module's compiler output: the host does not compile, so it is the build tool's output folder that exists. */
public class CompilerModuleExtension {
    private final Module module;

    private CompilerModuleExtension(Module module) {
        this.module = module;
    }

    public static CompilerModuleExtension getInstance(Module module) {
        return new CompilerModuleExtension(module);
    }

    /** target/classes (Maven), build/classes/java/main (Gradle) or out/production/MODULE under the module's root, or null. */
    public VirtualFile getCompilerOutputPath() {
        for (VirtualFile root : ModuleRootManager.getInstance(module).getContentRoots()) {
            for (String path : new String[]{"target/classes", "build/classes/java/main", "out/production/" + module.getName()}) {
                VirtualFile output = LocalFileSystem.getInstance().findFileByPath(root.getPath() + "/" + path);
                if (output != null && output.isDirectory()) return output;
            }
        }
        return null;
    }
}
