// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.libraries.Library;
import com.intellij.util.Processor;

import java.util.Arrays;
import java.util.List;

/** The order entries of modules. A host module's entries are its own output; the host reads no build model, so it lists no libraries. */
public class OrderEnumerator {
    private final List<Module> modules;

    OrderEnumerator(List<Module> modules) {
        this.modules = modules;
    }

    public static OrderEnumerator orderEntries(Project project) {
        return new OrderEnumerator(Arrays.asList(ModuleManager.getInstance(project).getModules()));
    }

    /** Host modules depend on no other module: the entries stay the same. */
    public OrderEnumerator recursively() {
        return this;
    }

    public void forEachLibrary(Processor<? super Library> processor) {
    }

    public OrderRootsEnumerator classes() {
        return new OrderRootsEnumerator(modules);
    }
}
