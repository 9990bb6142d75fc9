/*
 * Chat action for the code-comment generation task. It reuses the base flow, sets its menu text
 * from the resource bundle, and asks for the chat context to be cleared only when the VPC build
 * feature is on.
 */
package com.tordenix.intellij.cosy.chat.action;

import com.tordenix.intellij.cosy.chat.enums.ChatTaskEnum;
import com.tordenix.intellij.cosy.common.BuildFeature;
import com.tordenix.intellij.cosy.common.CosyConfig;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.intellij.openapi.actionSystem.AnActionEvent;

import org.jetbrains.annotations.NotNull;

public class CosyCodeGenerateCommentGenerationAction extends BaseCosySelectGenerationAction {

    @Override
    protected ChatTaskEnum getChatTaskEnum() {
        return ChatTaskEnum.CODE_GENERATE_COMMENT;
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
        String text = CosyBundle.message("action.TriggerCosyCodeGenerateCommentGenerationAction.text");
        e.getPresentation().setText(text);
    }

    @Override
    protected Boolean needClearContext(String chatTask) {
        // The VPC_ENABLED feature is read with false as its default, so without that setting the
        // existing chat context is kept.
        return CosyConfig.getFeature(BuildFeature.VPC_ENABLED.getKey(), false);
    }
}
