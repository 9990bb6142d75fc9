/*
 * Editor action that sends the current code selection to the chat tool window. actionPerformed
 * needs an editor and a project, and it checks the cached login status. It builds an
 * ActiveFileInfo from the editor and warns if nothing is selected. Otherwise it looks up, or
 * registers, the plugin tool window. Then, on the UI thread, it publishes the info on the
 * AddToChatNotifier topic, creating the main chat content first when needed. getLingmaToolWindow
 * is public and static.
 */
package com.tordenix.intellij.cosy.ui.action;

import com.tordenix.intellij.cosy.common.CosyCacheKeys;
import com.tordenix.intellij.cosy.completion.action.LingmaAction;
import com.tordenix.intellij.cosy.core.lsp.model.model.AuthStateEnum;
import com.tordenix.intellij.cosy.core.lsp.model.model.AuthStatus;
import com.tordenix.intellij.cosy.ui.notifications.GrantAuthorNotification;
import com.tordenix.intellij.cosy.ui.notifications.NotificationFactory;
import com.tordenix.intellij.cosy.ui.search.Constants;
import com.tordenix.intellij.cosy.ui.search.I18NConstant;
import com.tordenix.intellij.cosy.ui.search.SearchToolWindowFactory;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.cosy.ui.search.model.ActiveFileInfo;
import com.tordenix.intellij.cosy.ui.search.topic.AddToChatNotifier;
import com.tordenix.intellij.cosy.util.LoginUtil;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.actionSystem.UpdateInBackground;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AddToChatAction extends AnAction implements DumbAware, UpdateInBackground, LingmaAction {

    private static final Logger log = Logger.getInstance(AddToChatAction.class);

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
        AuthStatus authStatus = LoginUtil.getAuthStatusCacheFirst(project);
        Integer status = authStatus.getStatus();
        // Only a status equal to the LOGIN value goes on. A null status leads to the login
        // notification.
        if (status != null && status == AuthStateEnum.LOGIN.getValue()) {
            ActiveFileInfo meta = ActiveFileInfo.getFromEditor(editor);
            String selectedCode = meta.getSelectedCode();
            // An empty selection (null or "") stops with a warning notification, and nothing is
            // published.
            if (StringUtils.isEmpty(selectedCode)) {
                NotificationFactory.showWarnNotification(project, I18NConstant.CHAT_NOTIFY_SELECT_CODE);
                return;
            }
            // The window is fetched, and registered if it is missing, before invokeLater, on the
            // thread that runs the action.
            ToolWindow finalToolWindow = getLingmaToolWindow(project);
            ApplicationManager.getApplication().invokeLater(() -> {
                // If registration still produced no window, the queued task does nothing.
                if (finalToolWindow != null) {
                    if (finalToolWindow.getContentManager().findContent(I18NConstant.MAIN_CONTENT_NAME) == null) {
                        // When the main content is absent, the panel is created and the selection
                        // is published through the creation callback, on the project that callback
                        // passes in.
                        SearchToolWindowFactory.createSearchMainPanelAndGenerateContentForm(project, finalToolWindow, (createdProject) -> ((Project) createdProject).getMessageBus().syncPublisher(AddToChatNotifier.ADD_TO_CHAT_NOTIFICATION).addToChat(meta));
                    } else {
                        SearchToolWindowFactory.showToolWindow(project);
                        project.getMessageBus().syncPublisher(AddToChatNotifier.ADD_TO_CHAT_NOTIFICATION).addToChat(meta);
                    }
                }
            });
        } else {
            GrantAuthorNotification.notifyNeedLoginDirectly(project);
        }
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
        // Only the localized text is set; enabled and visible state is left as it is, and a
        // missing editor or selection is handled in actionPerformed.
        String text = CosyBundle.message("action.AddToChat.text");
        e.getPresentation().setText(text);
    }

    @Nullable
    public static ToolWindow getLingmaToolWindow(Project project) {
        ToolWindow toolWindow = ToolWindowManager.getInstance(project).getToolWindow(Constants.PLUGIN_NAME);
        if (toolWindow == null) {
            // When the window is not registered, the welcome-window flag is set on the project
            // before registering, and then the manager is asked again. The result can still be
            // null.
            CosyCacheKeys.NEED_INIT_WELCOME_WINDOW.set(project, true);
            SearchToolWindowFactory.registerToolWindow(project);
            toolWindow = ToolWindowManager.getInstance(project).getToolWindow(Constants.PLUGIN_NAME);
        }

        return toolWindow;
    }
}
