/*
 * Action that opens an inline chat panel in the current editor for a signed-in user. update
 * enables it only when both a project and an editor are in context. actionPerformed checks those
 * again, requires the editor's document to be backed by a file, and checks the cached login state
 * before creating the panel.
 */
package com.tordenix.intellij.qoder.ui.action;

import com.tordenix.intellij.qoder.completion.action.QoderAction;
import com.tordenix.intellij.qoder.core.lsp.model.model.AuthStateEnum;
import com.tordenix.intellij.qoder.core.lsp.model.model.AuthStatus;
import com.tordenix.intellij.cosy.ui.chat.inline.InlineChatPanel;
import com.tordenix.intellij.qoder.ui.notifications.GrantAuthorNotification;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.qoder.util.LoginUtil;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.UpdateInBackground;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;

public class OpenInlineChatAction extends AnAction implements DumbAware, UpdateInBackground, QoderAction {
    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        Project project = e.getProject();
        if (project == null) {
            return;
        }
        Editor editor = e.getData(CommonDataKeys.EDITOR);
        if (editor == null) {
            return;
        }
        Document doc = editor.getDocument();
        // When the editor's document has no backing virtual file, the action ends here without any
        // feedback to the user.
        VirtualFile file = FileDocumentManager.getInstance().getFile(doc);
        if (file == null) {
            return;
        }
        // A null status counts the same as any non-login state: the user gets a sign-in
        // notification and no panel is created.
        AuthStatus authStatus = LoginUtil.getAuthStatusCacheFirst(project);
        Integer status = authStatus.getStatus();
        if (status == null || status.intValue() != AuthStateEnum.LOGIN.getValue()) {
            GrantAuthorNotification.notifyNeedLoginDirectly(project);
            return;
        }

        InlineChatPanel.createInlineChatPanel(project, editor);
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
        Project project = e.getProject();
        Editor editor = e.getData(CommonDataKeys.EDITOR);
        // Enablement ignores login and the file check; those are enforced only when the action
        // runs.
        e.getPresentation().setEnabled(project != null && editor != null);
        String text = CosyBundle.message("action.ShowInlineChatAction.text");
        e.getPresentation().setText(text);
    }
}
