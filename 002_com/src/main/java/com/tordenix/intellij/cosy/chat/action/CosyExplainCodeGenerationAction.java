/*
 * Chat action that explains selected code under the EXPLAIN_CODE task, with a localized menu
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

public class CosyExplainCodeGenerationAction extends BaseCosySelectGenerationAction {

    @Override
    protected ChatTaskEnum getChatTaskEnum() {
        return ChatTaskEnum.EXPLAIN_CODE;
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
        String text = CosyBundle.message("action.TriggerCosyExplainCodeGenerationAction.text");
        e.getPresentation().setText(text);
    }

    /**
     * The VPC_ENABLED feature flag decides whether to clear context; a missing flag counts as
     * false, so context is kept.
     */
    @Override
    protected Boolean needClearContext(String chatTask) {
        return  CosyConfig.getFeature(BuildFeature.VPC_ENABLED.getKey(), false);
    }
}
