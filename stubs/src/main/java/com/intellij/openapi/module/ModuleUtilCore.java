// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Set;

public class ModuleUtilCore {
    /** The module and those it depends on; a host module depends on no other. */
    public static void collectModulesDependsOn(Module module, Set<? super Module> result) {
        result.add(module);
    }

    public static Module findModuleForFile(VirtualFile file, Project project) {
        Module[] modules = ModuleManager.getInstance(project).getModules();
        return modules.length > 0 && project.getBasePath() != null && file.getPath().startsWith(project.getBasePath()) ? modules[0] : null;
    }
}
