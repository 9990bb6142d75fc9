/*
 * Singleton that offers the fixed chat-mode choices and works out the mode selected for a project.
 * The selection is read from persisted settings, keyed by the project's presentable URL, and falls
 * back to a feature-configured default.
 */
package com.tordenix.intellij.cosy.service;

import com.tordenix.intellij.cosy.common.BuildFeature;
import com.tordenix.intellij.cosy.common.CosyConfig;
import com.tordenix.intellij.cosy.common.CosySetting;
import com.tordenix.intellij.cosy.core.lsp.model.model.ChatModeItem;
import com.tordenix.intellij.cosy.service.model.Features;
import com.tordenix.intellij.cosy.ui.config.CosyPersistentSetting;
import com.tordenix.intellij.cosy.ui.search.enums.ChatMode;
import com.intellij.openapi.project.Project;

import java.util.Arrays;
import java.util.List;

import lombok.Getter;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

public class ModeService {
    @Getter
    private static final ModeService instance = new ModeService();

    private static final ChatModeItem MODE_CHAT = new ChatModeItem(ChatMode.CHAT.getMode());

    private static final ChatModeItem MODE_AGENT = new ChatModeItem(ChatMode.AGENT.getMode());

    /**
     * Arrays.asList gives a fixed-size list, and getModeList hands out this same instance to every
     * caller.
     */
    private static final List<ChatModeItem> MODES = Arrays.asList(MODE_CHAT, MODE_AGENT);

    private ModeService() {
    }

    public List<ChatModeItem> getModeList() {
        return MODES;
    }

    /**
     * A stored mode is used only when settings exist, the project is non-null, and the value is
     * non-empty and not EDIT. For example, a stored "edit" falls through to the default mode.
     */
    public @NotNull ChatModeItem getSelectionModeItem(Project project) {
        ChatModeItem selectModel = null;
        CosySetting cosySetting = CosyPersistentSetting.getInstance().getState();
        if (cosySetting != null && null != project) {
            String mode = cosySetting.getChatModeSelected()
                    .get(project.getPresentableUrl());
            if (StringUtils.isNotEmpty(mode) && !mode.equals(ChatMode.EDIT.getMode())) {
                selectModel = new ChatModeItem(mode);
            }
        }

        return selectModel == null ? new ChatModeItem(Features.COMMON_CHAT_DEFAULT_MODE.stringValue()) : selectModel;
    }

    public String getModeForTelemetry(Project project) {
        // With the VPC feature on, telemetry gets the literal string "null" instead of the
        // selected mode.
        if (CosyConfig.getFeature(BuildFeature.VPC_ENABLED.getKey(), false)) {
            return "null";
        }
        return getSelectionModeItem(project).getMode();
    }
}
