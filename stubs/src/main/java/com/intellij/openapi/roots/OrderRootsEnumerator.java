// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.List;

/** The class roots of order entries: each module's compiler output. */
public class OrderRootsEnumerator {
    private final List<Module> modules;

    OrderRootsEnumerator(List<Module> modules) {
        this.modules = modules;
    }

    public VirtualFile[] getRoots() {
        List<VirtualFile> roots = new ArrayList<>();
        for (Module module : modules) {
            VirtualFile output = CompilerModuleExtension.getInstance(module).getCompilerOutputPath();
            if (output != null) roots.add(output);
        }
        return roots.toArray(VirtualFile.EMPTY_ARRAY);
    }
}
