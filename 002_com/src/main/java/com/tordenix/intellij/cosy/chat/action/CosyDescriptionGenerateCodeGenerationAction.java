/*
 * Chat action that generates code from a description. It builds a context holding documentation
 * text taken from the selection, the file's language, path and full text, and the selected code,
 * and tags the request as DESCRIPTION_GENERATE_CODE without a code check.
 */
package com.tordenix.intellij.cosy.chat.action;

import com.tordenix.intellij.qoder.chat.enums.ChatTaskEnum;
import com.tordenix.intellij.qoder.chat.model.ChatContext;
import com.tordenix.intellij.qoder.chat.model.Range;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.qoder.util.FileUtil;
import com.tordenix.intellij.qoder.util.PsiUtils;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import com.tordenix.intellij.qoder.chat.action.BaseCosySelectGenerationAction;

public class CosyDescriptionGenerateCodeGenerationAction extends BaseCosySelectGenerationAction {

    @Override
    protected ChatContext buildChatContext(Project project, PsiFile psiFile, String code, SelectionModel selectionModel, Range range) {
        // Doc content is read from the PSI around the current selection.
        String docContent = PsiUtils.getPsiDocContent(project, psiFile, selectionModel);
        // A null file or virtual file leaves the path and file text null. The session id is left
        // unset, and the locale comes from the JVM default, e.g. "en".
        return ChatContext.builder()
                .fileLanguage(FileUtil.getLanguageFileType(project))
                .filePath(psiFile == null || psiFile.getVirtualFile() == null ? null : psiFile.getVirtualFile().getPresentableUrl())
                .fileCode(psiFile == null ? null : psiFile.getText())
                .sessionId(null)
                .range(range)
                .docContent(docContent)
                .sourceCode(code)
                .localeLanguage(Locale.getDefault().getLanguage()).build();
    }

    @Override
    protected ChatTaskEnum getChatTaskEnum() {
        return ChatTaskEnum.DESCRIPTION_GENERATE_CODE;
    }

    @Override
    protected boolean needCheckCode() {
        return false;
    }

    /**
     * Only sets the menu text from the bundle; the enabled and visible state are left unchanged.
     */
    @Override
    public void update(@NotNull AnActionEvent e) {
        String text = CosyBundle.message("action.TriggerCosyDescriptionGenerateCodeGenerationAction.text");
        e.getPresentation().setText(text);
    }
}
