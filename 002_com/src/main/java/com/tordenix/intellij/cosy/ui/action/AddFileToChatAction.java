/*
 * Context-menu action that sends the selected non-directory files to the chat tool window. update
 * shows the action only when files are selected, and hides it when a single file is binary.
 * actionPerformed checks the cached login state and then works on the UI thread. Either it creates
 * the chat panel and publishes each file once the panel exists, or it shows the existing window
 * and publishes right away. Each non-binary file is wrapped as an ActiveFileInfo and published on
 * the AddToChatNotifier message-bus topic. Users who are not logged in get a login notification
 * instead.
 */
package com.tordenix.intellij.cosy.ui.action;

import com.tordenix.intellij.qoder.completion.action.QoderAction;
import com.tordenix.intellij.qoder.core.lsp.model.model.AuthStateEnum;
import com.tordenix.intellij.qoder.core.lsp.model.model.AuthStatus;
import com.tordenix.intellij.qoder.ui.notifications.GrantAuthorNotification;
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
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.ToolWindow;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import com.tordenix.intellij.qoder.util.IDEUtil;

public class AddFileToChatAction extends AnAction implements DumbAware, UpdateInBackground, QoderAction {

    private static final Logger log = Logger.getInstance(AddFileToChatAction.class);

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        VirtualFile[] virtualFiles = getSelectedFiles(e);
        // getSelectedFiles returns an empty array when only directories were selected, so both
        // null and empty stop here.
        if (virtualFiles == null || virtualFiles.length == 0) {
            log.warn("selected virtual file is null");
            return;
        }
        Project project = e.getProject();
        if (project == null) {
            log.warn("project is null");
            return;
        }
        AuthStatus authStatus = LoginUtil.getAuthStatusCacheFirst(project);
        Integer status = authStatus.getStatus();
        // Only a status equal to the LOGIN value goes on. A null status is handled as not logged
        // in.
        if (status != null && status == AuthStateEnum.LOGIN.getValue()) {
            ToolWindow toolWindow = IDEUtil.getLingmaToolWindow(project);
            if (toolWindow == null) {
                return;
            }
            // Tool-window content is handled inside invokeLater, so it runs later on the UI
            // thread; the lambda captures the files array.
            ApplicationManager.getApplication().invokeLater(() -> {
                // If the main chat content does not exist yet, publishing is moved into the
                // callback passed to panel creation, which hands back the project to publish on.
                if (toolWindow.getContentManager().findContent(I18NConstant.MAIN_CONTENT_NAME) == null) {
                    SearchToolWindowFactory.createSearchMainPanelAndGenerateContentForm(project, toolWindow, (createdProject) -> {
                        for (VirtualFile virtualFile : virtualFiles) {
                            ActiveFileInfo activeFileInfo = ActiveFileInfo.getFromSelectedFile(project, virtualFile);
                            // Binary files are skipped one at a time here, because update checks
                            // the binary flag only for a one-file selection.
                            if (!activeFileInfo.getIsBinary()) {
                                ((Project) createdProject).getMessageBus().syncPublisher(AddToChatNotifier.ADD_TO_CHAT_NOTIFICATION).addToChat(activeFileInfo);
                            }
                        }
                    });
                } else {
                    SearchToolWindowFactory.showToolWindow(project);
                    for (VirtualFile virtualFile : virtualFiles) {
                        ActiveFileInfo activeFileInfo = ActiveFileInfo.getFromSelectedFile(project, virtualFile);
                        if (!activeFileInfo.getIsBinary()) {
                            project.getMessageBus().syncPublisher(AddToChatNotifier.ADD_TO_CHAT_NOTIFICATION).addToChat(activeFileInfo);
                        }
                    }
                }

            });
        } else {
            GrantAuthorNotification.notifyNeedLoginDirectly(project);
        }
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
        String text = CosyBundle.message("action.CosyFileToChatAction.text");
        e.getPresentation().setText(text);
        VirtualFile[] virtualFiles = getSelectedFiles(e);
        if (virtualFiles == null || virtualFiles.length == 0) {
            e.getPresentation().setEnabledAndVisible(false);
        } else {
            boolean isBinary = false;
            // Only a one-file selection is tested. With several files the action stays enabled,
            // and binary ones are filtered out in actionPerformed.
            if (virtualFiles.length == 1) {
                isBinary = virtualFiles[0].getFileType().isBinary();
            }
            e.getPresentation().setEnabledAndVisible(!isBinary);
        }

    }

    private VirtualFile[] getSelectedFiles(AnActionEvent e) {
        // Multi-selection data is tried first and directories are dropped, so selecting only
        // folders gives an empty array.
        VirtualFile[] virtualFiles = e.getData(PlatformDataKeys.VIRTUAL_FILE_ARRAY);
        // 处理多选的场景
        if (virtualFiles != null && virtualFiles.length > 0) {
            return Arrays.stream(virtualFiles).filter(file -> !file.isDirectory()).toArray(VirtualFile[]::new);
        }
        // 处理单选的场景
        VirtualFile virtualFile = e.getData(PlatformDataKeys.VIRTUAL_FILE);
        // When no array is available, the single-file key is wrapped in a one-element array. If
        // that key is also null, the original null or empty array is returned.
        if (virtualFile != null) {
            virtualFiles = new VirtualFile[]{virtualFile};
        }
        return virtualFiles;
    }
}
