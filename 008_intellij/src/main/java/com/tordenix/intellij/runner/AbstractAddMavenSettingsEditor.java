/*
 * Settings editor base that adds a build step before run the first time a run configuration's
 * editor is reset. It adds a Maven package task when the Maven plugin is enabled and the project
 * is a Maven project; otherwise it adds a Gradle task under the matching Gradle conditions. The
 * deploy model's alreadyReset flag is set on every call, even when neither tool matched, so later
 * resets never add a task.
 */
package com.tordenix.intellij.runner;

import com.tordenix.intellij.model.BaseDeployModel;
import com.tordenix.intellij.util.GradleProjectUtils;
import com.tordenix.intellij.util.MavenProjectUtils;
import com.tordenix.intellij.util.PluginUtils;
import com.intellij.openapi.options.SettingsEditor;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractAddMavenSettingsEditor<T extends AlibabaCloudRunConfigurationBase> extends SettingsEditor<T> {

    @Override
    protected void resetEditorFrom(@NotNull T configuration) {
        BaseDeployModel model = configuration.getDeployModel();
        boolean alreadyReset = model.isAlreadyReset();
        if (!alreadyReset && PluginUtils.pluginIsInstalledAndEnabledById("org.jetbrains.idea.maven")
                && MavenProjectUtils.isMavenProject(configuration.getProject())) {
            MavenProjectUtils.addMavenPackageBeforeRunTask(configuration);
        } else if (!alreadyReset && PluginUtils.pluginIsInstalledAndEnabledById("org.jetbrains.plugins.gradle")
                && GradleProjectUtils.isGradleProject(configuration.getProject())) {
            GradleProjectUtils.addGradleBeforeRunTask(configuration);
        }
        model.setAlreadyReset(true);
    }
}
