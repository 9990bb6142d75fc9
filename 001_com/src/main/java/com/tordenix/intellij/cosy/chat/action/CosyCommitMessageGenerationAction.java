package com.tordenix.intellij.cosy.chat.action;

import com.tordenix.intellij.qoder.core.lsp.model.params.GenerateCommitMsgAnswerParams;
import com.tordenix.intellij.qoder.core.lsp.model.params.GenerateCommitMsgFinishParams;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;

import org.jetbrains.annotations.NotNull;

/**
 * The commit message action of the commit dialog: the commit message editor it is invoked in
 * receives the message the language server streams back (commitMsg/answer), until the server
 * reports the end (commitMsg/finish).
 */
public class CosyCommitMessageGenerationAction extends AnAction {
    private static final Logger log = Logger.getInstance(CosyCommitMessageGenerationAction.class);

    private volatile Editor commitMessageEditor;

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        Editor editor = e.getData(CommonDataKeys.EDITOR);
        if (editor == null || e.getProject() == null) {
            return;
        }
        commitMessageEditor = editor;
        WriteCommandAction.runWriteCommandAction(e.getProject(), () -> editor.getDocument().setText(""));
    }

    /** Appends a streamed part of the message; false when no commit message editor waits for it. */
    public Boolean updateAnswer(GenerateCommitMsgAnswerParams params) {
        Editor editor = commitMessageEditor;
        if (editor == null || params.getText() == null) {
            return false;
        }
        ApplicationManager.getApplication().invokeLater(() -> WriteCommandAction.runWriteCommandAction(editor.getProject(), () -> {
            Document document = editor.getDocument();
            document.insertString(document.getTextLength(), params.getText());
        }));
        return true;
    }

    public Boolean finishAnswer(GenerateCommitMsgFinishParams params) {
        log.debug("commit message finished, requestId=" + params.getRequestId() + ", statusCode=" + params.getStatusCode());
        commitMessageEditor = null;
        return true;
    }
}
