/*
 * Generate-comment chat action: it reuses the base selection flow with the CODE_GENERATE_COMMENT
 * task. It labels itself from the resource bundle and clears chat context only when the VPC build
 * feature is enabled.
 */
package com.tordenix.intellij.qoder.chat.action;

import com.tordenix.intellij.qoder.chat.enums.ChatTaskEnum;
import com.tordenix.intellij.qoder.common.BuildFeature;
import com.tordenix.intellij.qoder.common.CosyConfig;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.intellij.openapi.actionSystem.AnActionEvent;

import org.jetbrains.annotations.NotNull;

/**
 * @description: generateComment
 */
public class CosyCodeGenerateCommentGenerationAction extends BaseCosySelectGenerationAction {

    @Override
    protected ChatTaskEnum getChatTaskEnum() {
        return ChatTaskEnum.CODE_GENERATE_COMMENT;
    }

    /**
     * Only sets the label, so the action stays visible and enabled everywhere it is placed.
     */
    @Override
    public void update(@NotNull AnActionEvent e) {
        String text = CosyBundle.message("action.TriggerCosyCodeGenerateCommentGenerationAction.text") ;
        e.getPresentation().setText(text);
    }

    @Override
    protected Boolean needClearContext(String chatTask) {
        // Reads the VPC feature flag, defaulting to false when unset, which keeps the existing
        // chat context.
        return CosyConfig.getFeature(BuildFeature.VPC_ENABLED.getKey(), false);
    }
}
