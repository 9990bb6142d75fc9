/*
 * Sends the editor's selected code to the chat tool window. actionPerformed first requires an
 * editor, a project and a logged-in status, then reads the selection; an empty selection only
 * raises a warning. If the tool window was never registered, it is registered here and looked up
 * again. The rest runs later on the event thread: either the main chat content is built with the
 * publish step handed over as a callback, or the window is shown and the selection is published on
 * the project's message bus at once.
 */
package com.tordenix.intellij.qoder.ui.action;

import com.tordenix.intellij.qoder.common.CosyCacheKeys;
import com.tordenix.intellij.qoder.completion.action.QoderAction;
import com.tordenix.intellij.qoder.core.lsp.model.model.AuthStateEnum;
import com.tordenix.intellij.qoder.core.lsp.model.model.AuthStatus;
import com.tordenix.intellij.qoder.icons.CommonIcons;
import com.tordenix.intellij.qoder.ui.notifications.GrantAuthorNotification;
import com.tordenix.intellij.qoder.ui.notifications.NotificationFactory;
import com.tordenix.intellij.cosy.ui.search.Constants;
import com.tordenix.intellij.cosy.ui.search.I18NConstant;
import com.tordenix.intellij.qoder.ui.search.SearchToolWindowFactory;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.qoder.ui.search.model.ActiveFileInfo;
import com.tordenix.intellij.qoder.ui.search.topic.AddToChatNotifier;
import com.tordenix.intellij.qoder.util.LoginUtil;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.actionSystem.UpdateInBackground;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.RegisterToolWindowTask;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowAnchor;
import com.intellij.openapi.wm.ToolWindowManager;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

public class AddToChatAction extends AnAction implements DumbAware, UpdateInBackground, QoderAction {


    private final static Logger log = Logger.getInstance(AddToChatAction.class);

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        Editor editor = e.getData(PlatformDataKeys.EDITOR);
        Project project = e.getProject();
        if (editor == null) {
            log.warn("editor is null");
            return;
        }
        if (project == null) {
            log.warn("project is null");
            return;
        }
        // A null status or any value other than the login state counts as logged out, so the user
        // is prompted to sign in and nothing is sent.
        AuthStatus authStatus = LoginUtil.getAuthStatusCacheFirst(project);
        Integer status = authStatus.getStatus();
        if (status == null || status != AuthStateEnum.LOGIN.getValue()) {
            GrantAuthorNotification.notifyNeedLoginDirectly(project);
            return;
        }
        ActiveFileInfo meta = ActiveFileInfo.getFromEditor(editor);

        // StringUtils.isEmpty is true for both null and empty text, so invoking the action with no
        // selection only shows the select-code warning.
        if (StringUtils.isEmpty(meta.getSelectedCode())) {
            NotificationFactory.showWarnNotification(project, I18NConstant.CHAT_NOTIFY_SELECT_CODE);
            return;
        }
        ToolWindow toolWindow = ToolWindowManager.getInstance(project).getToolWindow(Constants.PLUGIN_NAME);
        // Flags the project for the welcome view before registering, then repeats the lookup so
        // finalToolWindow refers to the newly registered window.
        if (toolWindow == null) {
            // 当没有显示过 ai 侧边栏时，触发主动创建侧边栏动作
            CosyCacheKeys.NEED_INIT_WELCOME_WINDOW.set(project, true);
            ToolWindowManager.getInstance(project).registerToolWindow(
                RegisterToolWindowTask.closable(
                    Constants.PLUGIN_NAME,
                    CommonIcons.AI,
                    ToolWindowAnchor.RIGHT
                )
            );
            toolWindow = ToolWindowManager.getInstance(project).getToolWindow(Constants.PLUGIN_NAME);
        }
        ToolWindow finalToolWindow = toolWindow;
        // The remaining UI work is deferred with invokeLater onto the event dispatch thread, and a
        // null window at that point makes it a no-op.
        ApplicationManager.getApplication().invokeLater(() -> {
            if (finalToolWindow != null) {
                // When the main content is missing, the panel is created first and publishing is
                // passed in as a callback instead of being done here.
                if (finalToolWindow.getContentManager().findContent(I18NConstant.MAIN_CONTENT_NAME) == null) {
                    SearchToolWindowFactory.createSearchMainPanelAndGenerateContentForm(
                        project,
                        finalToolWindow,
                        mainProject -> mainProject.getMessageBus().syncPublisher(AddToChatNotifier.ADD_TO_CHAT_NOTIFICATION).addToChat(meta)
                    );
                } else {
                    // syncPublisher delivers addToChat to the current subscribers on the calling
                    // thread, right after the window is shown.
                    SearchToolWindowFactory.showToolWindow(project);
                    project.getMessageBus().syncPublisher(AddToChatNotifier.ADD_TO_CHAT_NOTIFICATION).addToChat(meta);
                }
            }
        });
    }

    /**
     * Sets the localized label on every update; because the class is UpdateInBackground, this may
     * run off the event thread.
     */
    @Override
    public void update(@NotNull AnActionEvent e) {
        String text = CosyBundle.message("action.AddToChat.text");
        e.getPresentation().setText(text);
    }

}
