/*
 * Opens, hides or switches the plugin's chat tool window when the user invokes chat on selected
 * code. actionPerformed first runs triggerChat, which toggles the window found by the plugin name.
 * It then publishes a main-tab change on the project message bus, to the tab chosen by
 * getTargetTab. The target tab depends only on the VPC feature flag, so both steps agree on the
 * tab name.
 */
package com.tordenix.intellij.cosy.chat.action;

import com.tordenix.intellij.qoder.chat.model.ChatSessionContext;
import com.tordenix.intellij.qoder.common.BuildFeature;
import com.tordenix.intellij.qoder.common.CosyConfig;
import com.tordenix.intellij.qoder.constants.CosyKey;
import com.tordenix.intellij.cosy.ui.search.Constants;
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

/**
 * Invoked When User Select Code and Chat With AI
 */
public class CosySelectionChatAction extends AnAction {

	private static final Logger log = Logger.getInstance(CosySelectionChatAction.class);

	@Override
	public void actionPerformed(@NotNull AnActionEvent anActionEvent) {
		// Get the current project
		Project project = anActionEvent.getProject();
		// Without a project there is no tool window or message bus to use, so the action stops
		// after logging.
		if (null == project) {
			log.warn("project is null, ignore CosySelectionChatAction");
			return;
		}
		this.triggerChat(project);
		// This publish runs after triggerChat on every call, including calls where triggerChat has
		// just hidden the window.
		QoderTabChangeNotifier notifier = project.getMessageBus().syncPublisher(QoderTabChangeNotifier.CHANGE_MAIN_TAB_NOTIFICATION);
		notifier.changeTab(getTargetTab());
	}

	protected String getTargetTab() {
		// The flag defaults to false when unset, so the agent tab is the target unless VPC is
		// enabled.
		return CosyConfig.getFeature(BuildFeature.VPC_ENABLED.getKey(), false) ? "chat" : "AiAssistantAgent";
	}

	public void triggerChat(Project project) {
		if(project == null) return;
		ToolWindow toolWindow = ToolWindowManager.getInstance(project).getToolWindow(Constants.PLUGIN_NAME);
		if (toolWindow == null) {
			return;
		}
		// A hidden window is only shown here; the tab switch comes from the publish that
		// actionPerformed makes afterwards.
		if(!toolWindow.isVisible()){
			SearchToolWindowFactory.showToolWindow(project);
		} else {
			ChatSessionContext context = ApplicationManager.getApplication().getUserData(CosyKey.CHAT_SESSION_CONTEXT);
			String targetTab = getTargetTab();
			// The application-wide session context holds the tab currently showing. With no
			// context, or when that tab is already the target, invoking the action again hides the
			// window, so it works as a toggle.
			if(null == context || targetTab.equals(context.getTabType())) {
				SearchToolWindowFactory.hideToolWindow(project);
			} else {
				QoderTabChangeNotifier notifier = project.getMessageBus().syncPublisher(QoderTabChangeNotifier.CHANGE_MAIN_TAB_NOTIFICATION);
				notifier.changeTab(targetTab);
			}
		}
	}

}
