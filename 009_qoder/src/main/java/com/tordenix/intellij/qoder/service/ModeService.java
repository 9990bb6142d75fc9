/*
 * Singleton that holds the two fixed chat modes. It resolves which mode a project has selected
 * from the persisted settings, and falls back to a feature default.
 */
package com.tordenix.intellij.qoder.service;

import com.tordenix.intellij.qoder.common.BuildFeature;
import com.tordenix.intellij.qoder.common.CosyConfig;
import com.tordenix.intellij.qoder.common.CosySetting;
import com.tordenix.intellij.qoder.core.lsp.model.model.ChatModeItem;
import com.tordenix.intellij.qoder.service.model.Features;
import com.tordenix.intellij.qoder.ui.config.CosyPersistentSetting;
import com.tordenix.intellij.qoder.ui.search.enums.ChatMode;
import com.intellij.openapi.project.Project;

import java.util.Arrays;
import java.util.List;

import lombok.Getter;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

public class  ModeService {
    private static final ChatModeItem MODE_CHAT = new ChatModeItem(ChatMode.CHAT.getMode());
    private static final ChatModeItem MODE_AGENT = new ChatModeItem(ChatMode.AGENT.getMode());
    /**
     * Fixed-size list shared by every caller of getModeList; adding or removing elements throws.
     */
    private static final List<ChatModeItem> MODES = Arrays.asList(MODE_CHAT, MODE_AGENT);
    @Getter
    private static final ModeService instance = new ModeService();

    private ModeService() {
    }

    public List<ChatModeItem> getModeList() {
        return MODES;
    }

    /**
     * Looks up the mode stored under the project's presentable URL. A null project, missing
     * settings, an empty value or the edit mode all give a new item with
     * Features.COMMON_CHAT_DEFAULT_MODE, so a stored edit selection shows as the default. The
     * result is never null.
     */
    public @NotNull ChatModeItem getSelectionModeItem(Project project) {
        ChatModeItem selectModel = null;
        CosySetting cosySetting = CosyPersistentSetting.getInstance().getState();
        // 在Intellij中EditMode复用ChatMode
        if (cosySetting != null && null != project) {
            String mode = cosySetting.getChatModeSelected().get(project.getPresentableUrl());
            if (StringUtils.isNotEmpty(mode) && !mode.equals(ChatMode.EDIT.getMode())) {
                selectModel = new ChatModeItem(mode);
            }
        }
        return selectModel == null ? new ChatModeItem(Features.COMMON_CHAT_DEFAULT_MODE.stringValue()) : selectModel;
    }

    public String getModeForTelemetry(Project project) {
        // Returns the literal string "null" when the VPC_ENABLED build feature is on (it defaults
        // to off); otherwise returns the selected mode.
        return CosyConfig.getFeature(BuildFeature.VPC_ENABLED.getKey(), false) ? "null" : getSelectionModeItem(project).getMode();
    }
}
