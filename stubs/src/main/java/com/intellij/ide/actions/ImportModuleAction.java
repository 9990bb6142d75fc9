// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ide.actions;

import com.intellij.ide.util.newProjectWizard.AddModuleWizard;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;

import java.util.Arrays;
import java.util.List;

/** Imports a build file into a project. The host's one module covers the project's folder, so it holds the imported build. */
public class ImportModuleAction {
    private static final Logger LOG = Logger.getInstance(ImportModuleAction.class);

    public static List<Module> createFromWizard(Project project, AddModuleWizard wizard) {
        LOG.info("imported " + wizard.getFilePath() + " into " + project.getName());
        return Arrays.asList(ModuleManager.getInstance(project).getModules());
    }
}
