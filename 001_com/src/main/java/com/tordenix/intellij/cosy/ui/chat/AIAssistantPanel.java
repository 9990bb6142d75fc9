/*
 * Specializes the shared chat agent panel for the assistant session: it sets the session type and
 * tab id and supplies the welcome, card title and new-chat texts. It also decides how a submitted
 * question is handled. registerMessageListener adds message bus subscriptions on the inherited
 * connection, each routed to a handler from the base panel. Input with no action id goes through
 * the inherited agent ask using the shared initInput. Input with an action id is recorded as a
 * recent query and then handed to ActionTriggerHelper on the Swing event thread.
 */
package com.tordenix.intellij.cosy.ui.chat;

import com.tordenix.intellij.qoder.chat.enums.TriggerPlaceEnum;
import com.tordenix.intellij.qoder.chat.model.ChatAskInput;
import com.tordenix.intellij.cosy.chat.processor.ActionTriggerHelper;
import com.tordenix.intellij.qoder.common.BuildFeature;
import com.tordenix.intellij.qoder.common.CosyConfig;
import com.tordenix.intellij.qoder.ui.search.QoderToolWindowPanel;
import com.tordenix.intellij.qoder.ui.search.component.TabLabel;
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
import com.tordenix.intellij.qoder.util.ColorUtil;
import com.tordenix.intellij.qoder.util.KeyboardUtil;
import com.tordenix.intellij.qoder.util.RecentQueryUtil;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.util.ui.JBUI;

import java.util.List;

import javax.swing.SwingUtilities;

import org.apache.commons.lang3.StringUtils;

/**
 * @description AI Assistant panel
 */
public class AIAssistantPanel extends BaseChatAgentPanel {
    private static final Logger log = Logger.getInstance(AIAssistantPanel.class);

    /**
     * Used as the card title whether or not the user is logged in, and written into welcome texts
     * in place of the plugin name.
     */
    static final String WELCOME_BRAND_NAME = "Qoder";

    public AIAssistantPanel(Project project) {
        super(project);
    }

    @Override
    protected String getChatMainVerticalScrollbarKey() {
        return "AI_COMPOSER_MAIN_VERTICAL_SCROLLBAR_KEY";
    }

    @Override
    protected void registerMessageListener() {
        // The super call comes first so the base panel's own subscriptions stay active alongside
        // the ones added here.
        super.registerMessageListener();
        messageBusConnection.subscribe(GenerateStreamPushNotifier.GENERATE_STREAM_PUSH_NOTIFICATION, this::pushGenerate);
        messageBusConnection.subscribe(AiAssistantGenerateStreamStopNotifier.AI_ASSISTANT_GENERATE_STREAM_STOP_NOTIFICATION, this::stopGenerate);
        messageBusConnection.subscribe(AiAssistantStreamPauseNotifier.AI_ASSISTANT_STREAM_PAUSE_NOTIFICATION, this::pauseGenerate);
        messageBusConnection.subscribe(AiAssistantGenerateStepCallbackNotifier.AI_ASSISTANT_GENERATE_PROCESS_STEP_CALLBACK_NOTIFICATION, this::processStepCallback);
        messageBusConnection.subscribe(WorkspaceFileModifiedNotifier.WORKSPACE_FILE_MODIFIED_NOTIFICATION, this::updateSendButtonByFileStatus);
        messageBusConnection.subscribe(ChatDeleteNotifier.CHAT_DELETE_NOTIFICATION, this::deleteChat);

        // Any notifications are not listened for when VPC is enabled
        if (!CosyConfig.getFeature(BuildFeature.VPC_ENABLED.getKey(), false)) {
            // The key defaults to false when it is absent, so this subscription is skipped only
            // when VPC_ENABLED is explicitly true.
            messageBusConnection.subscribe(AnyGenerateNotifier.ANY_GENERATE_NOTIFICATION, this::anyGenerate);
        }
    }

    @Override
    public void switchPanel(QoderToolWindowPanel toolWindowPanel) {
        // The base switch runs first, then the assistant tab gets a 2-pixel bottom underline; the
        // cast throws ClassCastException if that button is not a TabLabel.
        super.switchPanel(toolWindowPanel);
        ((TabLabel) toolWindowPanel.getAiAssistantTabBtn()).setExternBorder(JBUI.Borders.customLine(ColorUtil.getTabbedUnderlineColor(), 0, 0, 2, 0));
    }

    @Override
    public SessionTypeEnum getSessionTypeEnum() {
        // Together with getSessionTab, this identifies the session to the base panel as ASSISTANT
        // with tab id "AiAssistantAgent".
        return SessionTypeEnum.ASSISTANT;
    }

    @Override
    public String getSessionTab() {
        return "AiAssistantAgent";
    }

    /**
     * Get welcome message
     *
     * @return welcomeMessage
     */
    @Override
    public String getWelcomeMessage() {
        // Only the first mention of the plugin name is rebranded, so later mentions keep the
        // original name.
        return useAssistantWelcomeBrand(CosyBundle.messageVpc("message.assistant.quick.ask"), CosyBundle.message("cosy.plugin.name"));
    }

    @Override
    protected String getWelcomeCardTitle() {
        return WELCOME_BRAND_NAME;
    }

    @Override
    protected String getNotLoginWelcomeCardTitle() {
        return WELCOME_BRAND_NAME;
    }

    @Override
    protected String getNotLoginWelcomeMessage(String message) {
        return useAssistantNotLoginWelcomeBrand(message, CosyBundle.message("cosy.plugin.name"));
    }

    static String useAssistantWelcomeBrand(String message, String pluginName) {
        // replaceOnce swaps only the first match. If the plugin name is "Foo", "Foo helps; ask
        // Foo" becomes "Qoder helps; ask Foo". A null message returns null, and an empty plugin
        // name leaves the message unchanged.
        return StringUtils.replaceOnce(message, pluginName, WELCOME_BRAND_NAME);
    }

    static String useAssistantNotLoginWelcomeBrand(String message, String pluginName) {
        // Unlike the logged-in variant, this replaces every match: "Foo helps; ask Foo" becomes
        // "Qoder helps; ask Qoder".
        return StringUtils.replace(message, pluginName, WELCOME_BRAND_NAME);
    }

    @Override
    protected void setupTextArea() {
        // The placeholder is set before Enter is bound to the inherited processEnterKey handler,
        // which submits the input.
        inputPanel.setTextAreaPlaceholder();
        inputPanel.addEnterKeyListener(this::processEnterKey);
    }

    @Override
    protected void triggerAskWithActionId(String text, String actionId, List<ChatAskTag> tags, ChatAskInput chatAskInput) {
        // A null or empty actionId means a plain question. Its input is stored on the shared
        // initInput, so that field keeps the most recent question's input after the ask.
        if (StringUtils.isEmpty(actionId)) {
            initInput.setChatAskInput(chatAskInput);
            triggerAiAssistantAsk(initInput, text);
        } else {
            String finalActionId = actionId;
            // The recent query is saved at once. The action itself runs later on the Swing event
            // thread, after this method has returned.
            RecentQueryUtil.addRecentComplexQuery(project, chatAskInput);
            SwingUtilities.invokeLater(() -> {
                ActionTriggerHelper.triggerSelectionAction(
                        project,
                        finalActionId,
                        TriggerPlaceEnum.ASK_INPUT_PANEL.getName(),
                        chatAskInput
                );
            });
        }
    }

    private void triggerAiAssistantAsk(GenerateInput input, String text) {
        // Wraps the inherited triggerAgentAsk without adding any behavior of its own.
        triggerAgentAsk(input, text);
    }

    @Override
    public String getNewChatText() {
        // The label is the new-chat text, a space, then the keyboard shortcut bound to
        // "CreateNewChatAction".
        String shortcutText = KeyboardUtil.getShortcutText("CreateNewChatAction");
        return String.format("%s %s", CosyBundle.message("main.toolbar.btn.new.chat"), shortcutText);
    }

    @Override
    protected void showWorkingSpacePanel() {
        // Clearing before showing the panel prevents entries from a previous session from
        // appearing.
        if (needShowWorkingSpacePanel()) {
            workingSpacePanel.clear();
            workingSpacePanel.setVisible(true);
        }
    }

    @Override
    protected void postGenerate() {
        // After each generation, the base check decides again whether the working space panel
        // should appear.
        checkIfNeedShowWorkingSpacePanel();
    }
}
