/*
 * Opens an inline chat panel in the current editor, but only for a logged-in user. update enables
 * the action when both a project and an editor are in context. actionPerformed checks those again
 * and also requires the editor's document to be backed by a file. It then reads the auth status
 * and either creates the panel or shows a login notification.
 */
package com.tordenix.intellij.cosy.ui.action;

import com.tordenix.intellij.cosy.completion.action.LingmaAction;
import com.tordenix.intellij.cosy.core.lsp.model.model.AuthStateEnum;
import com.tordenix.intellij.cosy.core.lsp.model.model.AuthStatus;
import com.tordenix.intellij.cosy.ui.chat.inline.InlineChatPanel;
import com.tordenix.intellij.cosy.ui.notifications.GrantAuthorNotification;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.cosy.util.LoginUtil;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.UpdateInBackground;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

public class OpenInlineChatAction extends AnAction implements DumbAware, UpdateInBackground, LingmaAction {

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        Project project = e.getProject();
        if (project == null) {
            return;
        }

        Editor editor = e.getData(CommonDataKeys.EDITOR);
        // An editor whose document has no backing file is skipped. update does not check this, so
        // the action can appear enabled and still do nothing.
        if (editor == null || FileDocumentManager.getInstance().getFile(editor.getDocument()) == null) {
            return;
        }

        AuthStatus finalStatus = LoginUtil.getAuthStatusCacheFirst(project);
        Integer status = finalStatus.getStatus();
        // Only a status equal to AuthStateEnum.LOGIN opens the panel; a null status or any other
        // value leads to the login prompt instead.
        if (status != null && status.intValue() == AuthStateEnum.LOGIN.getValue()) {
            InlineChatPanel.createInlineChatPanel(project, editor);
        } else {
            GrantAuthorNotification.notifyNeedLoginDirectly(project);
        }
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
        Project project = e.getProject();
        Editor editor = e.getData(CommonDataKeys.EDITOR);
        // Enablement looks only at project and editor, not at the login state, so logged-out users
        // can still click the action and get the prompt.
        e.getPresentation().setEnabled(project != null && editor != null);
        String text = CosyBundle.message("action.ShowInlineChatAction.text");
        e.getPresentation().setText(text);
    }
}
