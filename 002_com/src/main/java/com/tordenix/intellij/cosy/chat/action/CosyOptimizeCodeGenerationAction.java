/*
 * Chat action that optimizes selected code under the OPTIMIZE_CODE task, with a localized menu
 * label. It clears chat context only when the VPC feature flag is enabled.
 */
package com.tordenix.intellij.cosy.chat.action;

import com.tordenix.intellij.qoder.chat.enums.ChatTaskEnum;
import com.tordenix.intellij.qoder.common.BuildFeature;
import com.tordenix.intellij.qoder.common.CosyConfig;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.intellij.openapi.actionSystem.AnActionEvent;

import org.jetbrains.annotations.NotNull;
import com.tordenix.intellij.qoder.chat.action.BaseCosySelectGenerationAction;

public class CosyOptimizeCodeGenerationAction extends BaseCosySelectGenerationAction {

    @Override
    protected ChatTaskEnum getChatTaskEnum() {
        return ChatTaskEnum.OPTIMIZE_CODE;
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
        String text = CosyBundle.message("action.TriggerCosyOptimizeCodeGenerationAction.text");
        e.getPresentation().setText(text);
    }

    /**
     * Context is cleared only when the VPC_ENABLED flag is on; an absent flag defaults to false,
     * which keeps the existing context.
     */
    @Override
    protected Boolean needClearContext(String chatTask) {
        return  CosyConfig.getFeature(BuildFeature.VPC_ENABLED.getKey(), false);
    }
}
