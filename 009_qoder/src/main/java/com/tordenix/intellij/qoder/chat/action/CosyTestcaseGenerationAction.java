/*
 * Starts a unit-test generation chat task from the current editor selection, building on the
 * shared select-and-generate flow of its base action. The request context carries the whole file,
 * the selected text and its range, plus the enclosing method body and class name looked up through
 * the selection model.
 */
package com.tordenix.intellij.qoder.chat.action;

import com.tordenix.intellij.qoder.chat.enums.ChatTaskEnum;
import com.tordenix.intellij.qoder.chat.model.ChatContext;
import com.tordenix.intellij.qoder.chat.model.Range;
import com.tordenix.intellij.qoder.common.BuildFeature;
import com.tordenix.intellij.qoder.common.CosyConfig;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.qoder.util.FileUtil;
import com.tordenix.intellij.qoder.util.PsiUtils;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;

public class CosyTestcaseGenerationAction extends BaseCosySelectGenerationAction {

    /**
     * Either PSI lookup may yield null when the caret is outside a method or class; the builder
     * takes those values as they are, and a null file leaves both path and text null.
     */
    @Override
    protected ChatContext buildChatContext(Project project, PsiFile file, String selectedCode, SelectionModel selectionModel, Range range) {
        String methodContent = PsiUtils.getPsiMethodContent(project, file, selectionModel);
        String className = PsiUtils.getPsiClassName(file, selectionModel);
        return ChatContext.builder()
                .fileLanguage(FileUtil.getLanguageFileType(project) )
                .filePath(file != null && file.getVirtualFile() != null ? file.getVirtualFile().getPresentableUrl() : null)
                .fileCode(file == null ? null : file.getText())
                .sessionId(null)
                .range(range)
                .methodContent(methodContent)
                .className(className)
                .sourceCode(selectedCode)
                .localeLanguage(Locale.getDefault().getLanguage())
                .build();
    }

    @Override
    protected ChatTaskEnum getChatTaskEnum() {
        return ChatTaskEnum.GENERATE_TESTCASE;
    }

    /**
     * Only relabels the action from the localized bundle; it never disables or hides it.
     */
    @Override
    public void update(@NotNull AnActionEvent e) {
        String actionName = CosyBundle.message("action.TriggerCosyTestcaseGenerationAction.text");
        e.getPresentation().setText(actionName);
    }

    /**
     * Whether earlier chat context is cleared depends only on the VPC feature flag, which defaults
     * to false when unset, whatever the trigger action.
     */
    @Override
    protected Boolean needClearContext(String triggerAction) {
        return CosyConfig.getFeature(BuildFeature.VPC_ENABLED.getKey(), false);
    }
}
