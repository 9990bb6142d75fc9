// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.compiler;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.roots.CompilerModuleExtension;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.List;

/** The modules' compiler output folders (those that exist). */
public final class CompilerPaths {
    private CompilerPaths() {
    }

    public static String[] getOutputPaths(Module[] modules) {
        List<String> paths = new ArrayList<>();
        for (Module module : modules) {
            VirtualFile output = CompilerModuleExtension.getInstance(module).getCompilerOutputPath();
            if (output != null) paths.add(output.getPath());
        }
        return paths.toArray(new String[0]);
    }
}
