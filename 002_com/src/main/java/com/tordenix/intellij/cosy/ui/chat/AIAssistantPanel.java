/*
 * Provides the chat panel for the assistant session type, built on BaseChatAgentPanel. On top of
 * the base listeners, it subscribes to message-bus topics for stream push, stop, pause, step
 * callbacks, workspace file changes and chat deletion. The any-generate topic is added only when
 * the VPC feature is off. Asks from the input area follow one of two paths: with no action id they
 * go to the agent ask, and otherwise they go to a selection action triggered on the event thread.
 * After generation, the panel rechecks whether to show the working-space panel.
 */
package com.tordenix.intellij.cosy.ui.chat;

import com.tordenix.intellij.qoder.chat.enums.TriggerPlaceEnum;
import com.tordenix.intellij.qoder.chat.model.ChatAskInput;
import com.tordenix.intellij.cosy.chat.processor.ActionTriggerHelper;
import com.tordenix.intellij.qoder.common.BuildFeature;
import com.tordenix.intellij.qoder.common.CosyConfig;
import com.tordenix.intellij.qoder.ui.search.QoderToolWindowPanel;
import com.tordenix.intellij.cosy.ui.search.component.TabLabel;
import com.tordenix.intellij.qoder.ui.search.enums.SessionTypeEnum;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.qoder.ui.search.model.GenerateInput;
import com.tordenix.intellij.qoder.ui.search.model.tag.ChatAskTag;
import com.tordenix.intellij.qoder.ui.search.topic.AiAssistantGenerateStepCallbackNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.AiAssistantGenerateStreamStopNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.AiAssistantStreamPauseNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.AnyGenerateNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.ChatDeleteNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.GenerateStreamPushNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.WorkspaceFileModifiedNotifier;
import com.tordenix.intellij.cosy.util.ColorUtil;
import com.tordenix.intellij.cosy.util.KeyboardUtil;
import com.tordenix.intellij.qoder.util.RecentQueryUtil;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.util.ui.JBUI;

import java.util.List;

import javax.swing.SwingUtilities;

import org.apache.commons.lang3.StringUtils;

/**
 * assistant 面板
 *
 */
public class AIAssistantPanel extends BaseChatAgentPanel {
    private static final Logger log = Logger.getInstance(AIAssistantPanel.class);

    public AIAssistantPanel(Project project) {
        super(project);
    }

    @Override
    protected String getChatMainVerticalScrollbarKey() {
        // Key that identifies this panel's main vertical scrollbar, separate from other chat
        // panels.
        return "AI_COMPOSER_MAIN_VERTICAL_SCROLLBAR_KEY";
    }

    @Override
    protected void registerMessageListener() {
        // The base listeners are subscribed first, and the assistant-specific topics are added on
        // the same connection.
        super.registerMessageListener();
        messageBusConnection.subscribe(GenerateStreamPushNotifier.GENERATE_STREAM_PUSH_NOTIFICATION, this::pushGenerate);
        messageBusConnection.subscribe(AiAssistantGenerateStreamStopNotifier.AI_ASSISTANT_GENERATE_STREAM_STOP_NOTIFICATION, this::stopGenerate);
        messageBusConnection.subscribe(AiAssistantStreamPauseNotifier.AI_ASSISTANT_STREAM_PAUSE_NOTIFICATION, this::pauseGenerate);
        messageBusConnection.subscribe(AiAssistantGenerateStepCallbackNotifier.AI_ASSISTANT_GENERATE_PROCESS_STEP_CALLBACK_NOTIFICATION, this::processStepCallback);
        messageBusConnection.subscribe(WorkspaceFileModifiedNotifier.WORKSPACE_FILE_MODIFIED_NOTIFICATION, this::updateSendButtonByFileStatus);
        messageBusConnection.subscribe(ChatDeleteNotifier.CHAT_DELETE_NOTIFICATION, this::deleteChat);
        // The VPC flag defaults to false when it is unset. Without that flag, the panel also
        // listens for any-generate notifications.
        if (!CosyConfig.getFeature(BuildFeature.VPC_ENABLED.getKey(), false)) {
            messageBusConnection.subscribe(AnyGenerateNotifier.ANY_GENERATE_NOTIFICATION, this::anyGenerate);
        }
    }

    @Override
    public void switchPanel(QoderToolWindowPanel toolWindowPanel) {
        // After the base switch, a 2-pixel bottom underline is drawn on the assistant tab button
        // to mark it as the active tab.
        super.switchPanel(toolWindowPanel);
        ((TabLabel) toolWindowPanel.getAiAssistantTabBtn()).setExternBorder(
                JBUI.Borders.customLine(ColorUtil.getTabbedUnderlineColor(), 0, 0, 2, 0));
    }

    @Override
    public SessionTypeEnum getSessionTypeEnum() {
        // Session type and tab name that tag the sessions created from this panel.
        return SessionTypeEnum.ASSISTANT;
    }

    @Override
    public String getSessionTab() {
        return "AiAssistantAgent";
    }

    @Override
    public String getWelcomeMessage() {
        // The welcome text is resolved through the VPC-aware bundle lookup.
        return CosyBundle.messageVpc("message.assistant.quick.ask");
    }

    @Override
    protected void setupTextArea() {
        // Sets the placeholder and routes Enter presses in the input area to processEnterKey.
        inputPanel.setTextAreaPlaceholder();
        inputPanel.addEnterKeyListener(this::processEnterKey);
    }

    @Override
    protected void triggerAskWithActionId(String text, String actionId, List<ChatAskTag> tags, ChatAskInput chatAskInput) {
        // A null or empty actionId means a plain question. The ask input is stored on the shared
        // initInput before the agent ask reads it.
        if (StringUtils.isEmpty(actionId)) {
            initInput.setChatAskInput(chatAskInput);
            triggerAiAssistantAsk(initInput, text);
        } else {
            String finalActionId = actionId;
            // The query is recorded as recent before the action runs, so it appears in the history
            // even though the trigger is deferred.
            RecentQueryUtil.addRecentComplexQuery(project, chatAskInput);
            // invokeLater queues the action trigger on the Swing event thread, so it runs after
            // the current input event has finished.
            SwingUtilities.invokeLater(() ->
                    ActionTriggerHelper.triggerSelectionAction(project, finalActionId, TriggerPlaceEnum.ASK_INPUT_PANEL.getName(), chatAskInput));
        }
    }

    /**
     * Assistant asks go straight to the shared agent-ask path with the prepared input.
     */
    private void triggerAiAssistantAsk(GenerateInput input, String text) {
        triggerAgentAsk(input, text);
    }

    @Override
    public String getNewChatText() {
        // The new-chat label and the shortcut text bound to CreateNewChatAction are joined with a
        // single space.
        String shortcutText = KeyboardUtil.getShortcutText("CreateNewChatAction");
        return String.format("%s %s", CosyBundle.message("main.toolbar.btn.new.chat"), shortcutText);
    }

    @Override
    protected void showWorkingSpacePanel() {
        // The panel is cleared before it is made visible, so entries from an earlier round are not
        // shown.
        if (needShowWorkingSpacePanel()) {
            workingSpacePanel.clear();
            workingSpacePanel.setVisible(true);
        }
    }

    @Override
    protected void postGenerate() {
        // Once generation finishes, the panel rechecks whether the working-space panel should now
        // be shown.
        checkIfNeedShowWorkingSpacePanel();
    }
}
