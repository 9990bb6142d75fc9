/*
 * Reads the persisted settings from the EdasStore service, where a module-level connection takes
 * priority over the project-level one.
 */
package com.tordenix.intellij.runner.edas.registry;

import com.tordenix.intellij.config.EdasStore;
import com.tordenix.intellij.model.edas.Pair;
import com.tordenix.intellij.model.edas.config.EdasPreferenceModel;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;

/** Where a run takes its service connect settings from. */
public final class PatchUtils {
    private PatchUtils() {
    }

    /**
     * The enabled connection of one of the project's modules, else the project's connection (null
     * when there is none), with the workspace it belongs to.
     */
    public static Pair<EdasPreferenceModel.WorkSpace, EdasPreferenceModel.EdasServiceConnectModel> getPersistModel(
            RunConfiguration configuration, Project project) {
        EdasPreferenceModel preferenceModel = ServiceManager.getService(EdasStore.class).getModel();
        if (preferenceModel == null) {
            return null;
        }
        String projectName = project.getName();
        if (preferenceModel.getModuleServiceConnectMap() != null) {
            // Modules are tried in ModuleManager's order and the first enabled match wins; a
            // module entry that exists but is disabled is skipped rather than returned.
            for (Module module : ModuleManager.getInstance(project).getModules()) {
                EdasPreferenceModel.EdasServiceConnectModel model = preferenceModel.getModuleServiceConnectMap()
                        .get(EdasPreferenceModel.generateModuleConfigKey(projectName, module.getName()));
                if (model != null && model.featureEnable()) {
                    return new Pair<>(new EdasPreferenceModel.WorkSpace(EdasPreferenceModel.Type.MODULE, module.getName()), model);
                }
            }
        }
        // The project entry is keyed by the project name alone and is returned even when disabled,
        // so callers must still check featureEnable.
        EdasPreferenceModel.EdasServiceConnectModel model = preferenceModel.getServiceConnectMap() == null ? null
                : preferenceModel.getServiceConnectMap().get(projectName);
        // Example: project demo with module api enabled gives (MODULE, api); with no module
        // enabled but a project entry present, it gives (PROJECT, demo).
        return model == null ? null : new Pair<>(new EdasPreferenceModel.WorkSpace(EdasPreferenceModel.Type.PROJECT, projectName), model);
    }
}
