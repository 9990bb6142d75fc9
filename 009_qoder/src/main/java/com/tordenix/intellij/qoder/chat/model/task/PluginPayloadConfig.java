/*
 * Holds plugin settings sent with a chat task payload; the project constructor copies the
 * auto-memory flag from the global configuration.
 */
package com.tordenix.intellij.qoder.chat.model.task;

import com.tordenix.intellij.qoder.core.lsp.model.model.GlobalConfig;
import com.tordenix.intellij.cosy.ui.config.CosyConfigurable;
import com.intellij.openapi.project.Project;

import java.io.Serializable;
import java.util.Optional;

public class PluginPayloadConfig implements Serializable {
    private static final long serialVersionUID = 4010238420805896063L;

    public Boolean isEnableAutoMemory;

    public PluginPayloadConfig() {
    }

    /**
     * Optional.map yields empty when getEnableAutoMemory returns null, so a config whose flag is
     * unset also ends up true.
     */
    public PluginPayloadConfig(Project project) {
        // 未取到全局配置时默认开启
        this.isEnableAutoMemory = Optional.ofNullable(CosyConfigurable.getGlobalConfigDirectly(project))
                .map(GlobalConfig::getEnableAutoMemory)
                .orElse(true);
    }
}
