/*
 * Asks the AI to generate test cases for the selected code, with the GENERATE_TESTCASE task. The
 * base selection action calls buildChatContext. That method gathers the enclosing method text and
 * class name through PSI helpers, along with the whole file text, its path, the selection range
 * and the user's locale.
 */
package com.tordenix.intellij.cosy.chat.action;

import com.tordenix.intellij.cosy.chat.enums.ChatTaskEnum;
import com.tordenix.intellij.cosy.chat.model.ChatContext;
import com.tordenix.intellij.cosy.chat.model.Range;
import com.tordenix.intellij.cosy.common.BuildFeature;
import com.tordenix.intellij.cosy.common.CosyConfig;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.cosy.util.FileUtil;
import com.tordenix.intellij.cosy.util.PsiUtils;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;

public class CosyTestcaseGenerationAction extends BaseCosySelectGenerationAction {
    @Override
    protected ChatContext buildChatContext(Project project, PsiFile psiFile, String code, SelectionModel selectionModel,
                                           Range range) {
        // Both lookups take the selection model, so they resolve the method and class at the
        // selection rather than across the whole file.
        String methodContent = PsiUtils.getPsiMethodContent(project, psiFile, selectionModel);
        String className = PsiUtils.getPsiClassName(psiFile, selectionModel);
        // A null file, or a file with no virtual file behind it, leaves filePath null; fileCode is
        // null only when the file itself is null. sessionId stays null, and localeLanguage is the
        // JVM default language code, such as "en" for an English locale.
        return ChatContext.builder()
                .fileLanguage(FileUtil.getLanguageFileType(project))
                .filePath(psiFile != null && psiFile.getVirtualFile() != null ? psiFile.getVirtualFile().getPresentableUrl() : null)
                .fileCode(psiFile == null ? null : psiFile.getText())
                .sessionId(null)
                .range(range)
                .methodContent(methodContent)
                .className(className)
                .sourceCode(code)
                .localeLanguage(Locale.getDefault().getLanguage()).build();
    }

    @Override
    protected ChatTaskEnum getChatTaskEnum() {
        return ChatTaskEnum.GENERATE_TESTCASE;
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
        String actionText = CosyBundle.message("action.TriggerCosyTestcaseGenerationAction.text");
        // Only the display text is updated, read from the message bundle.
        e.getPresentation().setText(actionText);
    }

    @Override
    protected Boolean needClearContext(String chatTask) {
        // Clearing the context depends only on the VPC flag and never on the task name; the flag
        // is false when unset.
        return CosyConfig.getFeature(BuildFeature.VPC_ENABLED.getKey(), false);
    }

}
