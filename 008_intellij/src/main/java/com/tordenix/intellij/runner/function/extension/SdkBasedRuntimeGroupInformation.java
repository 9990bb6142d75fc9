/*
 * Resolves the function Runtime from the SDK set on a project or a module, leaving the
 * SDK-to-runtime choice to subclasses through runtimeForSdk. Both determineRuntime overloads pass
 * the SDK on unchanged, and getModuleType and getIdeSdkType return null here.
 */
package com.tordenix.intellij.runner.function.extension;

import com.tordenix.commons.fc.Runtime;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkType;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.ProjectRootManager;

public abstract  class SdkBasedRuntimeGroupInformation implements RuntimeGroupInformation {

    /**
     * Receives the SDK the root manager reports, which is null when none is configured.
     */
    protected abstract Runtime runtimeForSdk(Sdk sdk);

    @Override
    public Runtime determineRuntime(Project project) {
        final ProjectRootManager projectRootManager = ProjectRootManager.getInstance(project);
        final Sdk projectSdk = projectRootManager.getProjectSdk();
        return runtimeForSdk(projectSdk);
    }

    @Override
    public Runtime determineRuntime(Module module) {
        final ModuleRootManager moduleRootManager = ModuleRootManager.getInstance(module);
        // Uses the module's own SDK rather than the project SDK.
        final Sdk projectSdk = moduleRootManager.getSdk();
        return runtimeForSdk(projectSdk);
    }

    public ModuleType<?> getModuleType() {
        return null;
    }

    public SdkType getIdeSdkType() {
        return null;
    }
}
