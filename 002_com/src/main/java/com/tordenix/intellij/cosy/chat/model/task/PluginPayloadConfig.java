/*
 * Carries the auto-memory setting as a serializable object. The no-argument constructor leaves the
 * flag null. The project constructor reads the flag from the global config and uses true when the
 * config or its value is null.
 */
package com.tordenix.intellij.cosy.chat.model.task;

import com.tordenix.intellij.cosy.core.lsp.model.model.GlobalConfig;
import com.tordenix.intellij.cosy.ui.config.CosyConfigurable;
import com.intellij.openapi.project.Project;

import java.io.Serializable;
import java.util.Optional;

public class PluginPayloadConfig implements Serializable {

    private static final long serialVersionUID = 4010238420805896063L;

    public Boolean isEnableAutoMemory;

    public PluginPayloadConfig() {
    }

    public PluginPayloadConfig(Project project) {
        var globalConfig = CosyConfigurable.getGlobalConfigDirectly(project);
        isEnableAutoMemory = Optional.ofNullable(globalConfig)
                .map(GlobalConfig::getIsEnableAutoMemory)
                .orElse(true);
    }
}
