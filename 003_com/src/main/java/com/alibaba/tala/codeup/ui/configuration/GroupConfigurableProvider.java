/*
 * Gives the settings framework a new GroupConfigurable for the stored project each time one is
 * requested, so every settings page starts with a fresh panel.
 */
package com.alibaba.tala.codeup.ui.configuration;

import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurableProvider;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.Nullable;

public class GroupConfigurableProvider extends ConfigurableProvider {
    private Project project;

    public GroupConfigurableProvider(Project project) {
        this.project = project;
    }

    @Nullable
    @Override
    public Configurable createConfigurable() {
        return new GroupConfigurable(project);
    }

}
