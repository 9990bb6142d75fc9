/*
 * Sends selected terminal output to the AI for explanation and fixing, through the shared
 * selection-generation base class. It supplies the task type and skips the code check. It builds a
 * context that holds only the raw selected text, and caps the selection at a fixed line count
 * before the request goes out. The presentation text and the AI icon are set on each update.
 */
package com.tordenix.intellij.cosy.chat.action;

import com.tordenix.intellij.qoder.chat.enums.ChatTaskEnum;
import com.tordenix.intellij.qoder.chat.model.Range;
import com.tordenix.intellij.qoder.chat.model.TerminalChatContext;
import com.tordenix.intellij.qoder.common.BuildFeature;
import com.tordenix.intellij.qoder.common.CosyConfig;
import com.tordenix.intellij.qoder.ui.notifications.NotificationFactory;
import com.tordenix.intellij.cosy.ui.search.I18NConstant;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

import icons.CommonIcons;

import org.jetbrains.annotations.NotNull;
import com.tordenix.intellij.qoder.chat.action.BaseCosySelectGenerationAction;

public class CosyTerminalFixAction extends BaseCosySelectGenerationAction {
    /**
     * Upper bound on selected terminal lines; the same value is formatted into the notification
     * message.
     */
    public static final int MAX_SELECTION_INFO_LINES = 500;

    @Override
    protected ChatTaskEnum getChatTaskEnum() {
        return ChatTaskEnum.TERMINAL_EXPLAIN_FIX;
    }

    @Override
    protected boolean needCheckCode() {
        // Terminal output is not source code, so the base class is told not to check it as code.
        return false;
    }

    @Override
    protected TerminalChatContext buildChatContext(
            Project project,
            PsiFile psiFile,
            String code,
            SelectionModel selectionModel,
            Range range) {
        // The project, file, code and range are ignored; only the editor's selected text becomes
        // the terminal content.
        String selectedText = selectionModel.getSelectedText();
        return TerminalChatContext.builder()
                .terminalContent(selectedText).build();
    }

    @Override
    protected boolean checkAndNotifySelectedTextLines(Project project, String selectedContent) {
        // For example, a 501-line selection exceeds 500, shows an info notification and returns
        // true; a selection of exactly 500 lines returns false.
        if (super.getCodeLines(selectedContent) > MAX_SELECTION_INFO_LINES) {
            NotificationFactory.showInfoNotification(project,
                    String.format(I18NConstant.TERMINAL_NOTIFY_SELECTION_LINE_EXCEED, MAX_SELECTION_INFO_LINES));
            return true;
        }
        return false;
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
        // Only the text and icon are set here; the enabled and visible state are left as they are.
        String actionText = CosyBundle.message("terminal.explain.errors");
        e.getPresentation().setText(actionText);
        e.getPresentation().setIcon(CommonIcons.AI);
    }

    @Override
    protected Boolean needClearContext(String chatTask) {
        // The chatTask argument is not consulted; clearing follows the VPC flag alone, which is
        // false when unset.
        return CosyConfig.getFeature(BuildFeature.VPC_ENABLED.getKey(), false);
    }

}
