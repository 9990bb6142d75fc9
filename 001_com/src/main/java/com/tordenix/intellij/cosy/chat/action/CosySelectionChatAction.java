/*
 * Shows, switches or hides the chat tool window from an IDE action. triggerChat does nothing if
 * the window is not registered. It shows the window when it is hidden. When the window is visible,
 * it switches to the target tab if the current session tab differs, and otherwise hides the
 * window. After triggerChat, actionPerformed always publishes a change to the target tab as well,
 * whichever branch ran. getTargetTab is protected, so subclasses can pick another tab.
 */
package com.tordenix.intellij.cosy.chat.action;

import com.tordenix.intellij.cosy.ui.search.Constants;
import com.tordenix.intellij.qoder.chat.model.ChatSessionContext;
import com.tordenix.intellij.qoder.common.BuildFeature;
import com.tordenix.intellij.qoder.common.CosyConfig;
import com.tordenix.intellij.qoder.constants.CosyKey;
import com.tordenix.intellij.qoder.ui.search.SearchToolWindowFactory;
import com.tordenix.intellij.qoder.ui.search.topic.QoderTabChangeNotifier;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;

import org.jetbrains.annotations.NotNull;

public class CosySelectionChatAction extends AnAction {

    private static final Logger log = Logger.getInstance(CosySelectionChatAction.class);

    @Override
    public void actionPerformed(@NotNull AnActionEvent anActionEvent) {
        Project project = anActionEvent.getProject();
        if (null == project) {
            log.warn("project is null, ignore CosySelectionChatAction");
            return;
        }


        triggerChat(project);


        // This publish is unconditional, so it also runs after triggerChat has hidden or only
        // shown the window.
        QoderTabChangeNotifier lingmaTabChangeNotifier = project.getMessageBus().syncPublisher(QoderTabChangeNotifier.CHANGE_MAIN_TAB_NOTIFICATION);

        lingmaTabChangeNotifier.changeTab(getTargetTab());
    }

    protected String getTargetTab() {
        //VPC builds use the plain chat tab
        String chatTabType = "AiAssistantAgent";
        // The feature flag defaults to false when absent, which keeps "AiAssistantAgent" as the
        // target.
        boolean vpcEnable = CosyConfig.getFeature(BuildFeature.VPC_ENABLED.getKey(), false);
        if (vpcEnable) {
            chatTabType = "chat";
        }
        return chatTabType;
    }

    public void triggerChat(Project project) {
        if (project == null) {
            return;
        }
        // Unlike the href actions, this only looks the window up and never registers it, so an
        // unregistered window makes the action do nothing.
        ToolWindow toolWindow = ToolWindowManager.getInstance(project).getToolWindow(Constants.PLUGIN_NAME);
        if (toolWindow == null) {
            return;
        }
        if (!toolWindow.isVisible()) {
            SearchToolWindowFactory.showToolWindow(project);
        } else {
            // The session context is read from application-level user data, not project data. A
            // null context falls through to the hide branch. Example: visible window, tab "chat",
            // target "AiAssistantAgent" switches the tab; tab equal to the target hides the
            // window.
            ChatSessionContext chatSessionContext = ((ChatSessionContext) ApplicationManager.getApplication().getUserData(CosyKey.CHAT_SESSION_CONTEXT));
            String targetTab = getTargetTab();
            // 当前tab不是目标tab时切换过去，否则收起窗口
            if (null != chatSessionContext && !targetTab.equals(chatSessionContext.getTabType())) {
                QoderTabChangeNotifier lingmaTabChangeNotifier = project.getMessageBus().syncPublisher(QoderTabChangeNotifier.CHANGE_MAIN_TAB_NOTIFICATION);
                lingmaTabChangeNotifier.changeTab(targetTab);
            } else {
                SearchToolWindowFactory.hideToolWindow(project);
            }
        }
    }

}
