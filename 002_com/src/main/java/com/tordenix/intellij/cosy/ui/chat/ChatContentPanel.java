/*
 * Drives the developer-mode chat tab: it reuses the shared chat panel from BaseChatAgentPanel and
 * adds developer-specific wiring on top. On top of the base subscriptions it routes stream push,
 * stop, pause and step-callback events, workspace file changes and chat deletions to handlers
 * inherited from BaseChatAgentPanel. Pressing Enter reads the text area into input elements and
 * then runs a fixed chain of checks: empty input, an open prompt suggestion, and whether sending
 * is enabled. A message that passes either goes to the agent through the shared initInput, or,
 * when it carries a task tag, is dispatched as an IDE action.
 */
package com.tordenix.intellij.cosy.ui.chat;

import com.tordenix.intellij.qoder.chat.enums.TriggerPlaceEnum;
import com.tordenix.intellij.qoder.chat.model.ChatAskInput;
import com.tordenix.intellij.cosy.chat.processor.ActionTriggerHelper;
import com.tordenix.intellij.cosy.constants.ActionConstants;
import com.tordenix.intellij.cosy.constants.InputConstants;
import com.tordenix.intellij.qoder.ui.notifications.NotificationFactory;
import com.tordenix.intellij.qoder.ui.search.QoderToolWindowPanel;
import com.tordenix.intellij.qoder.ui.search.component.TabLabel;
import com.tordenix.intellij.qoder.ui.search.enums.SessionTypeEnum;
import com.tordenix.intellij.cosy.ui.search.generate.SuggestPromptPopupPanel;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.qoder.ui.search.model.ChatContextTag;
import com.tordenix.intellij.qoder.ui.search.model.ChatInputElement;
import com.tordenix.intellij.qoder.ui.search.model.GenerateInput;
import com.tordenix.intellij.qoder.ui.search.model.SuggestPrompt;
import com.tordenix.intellij.qoder.ui.search.model.tag.ChatAskTag;
import com.tordenix.intellij.qoder.ui.search.topic.AiDeveloperGenerateStepCallbackNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.AiDeveloperGenerateStreamStopNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.AiDeveloperStreamPauseNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.ChatDeleteNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.GenerateStreamPushNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.WorkspaceFileModifiedNotifier;
import com.tordenix.intellij.qoder.util.ChatTaskUtil;
import com.tordenix.intellij.qoder.util.ColorUtil;
import com.tordenix.intellij.qoder.util.RecentQueryUtil;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.MessageType;
import com.intellij.util.ui.JBUI;

import java.util.List;
import java.util.stream.Collectors;

import javax.swing.SwingUtilities;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class ChatContentPanel extends BaseChatAgentPanel {

    private static final Logger log = Logger.getInstance(ChatContentPanel.class);

    public ChatContentPanel(Project project) {
        super(project);
    }

    @Override
    protected String getChatMainVerticalScrollbarKey() {
        return "AI_DEVELOPER_MAIN_VERTICAL_SCROLLBAR_KEY";
    }

    @Override
    protected void registerMessageListener() {
        // The base subscriptions are kept and these are added alongside them; each handler is a
        // method inherited from BaseChatAgentPanel, since none is declared here.
        super.registerMessageListener();

        messageBusConnection.subscribe(GenerateStreamPushNotifier.GENERATE_STREAM_PUSH_NOTIFICATION, this::pushGenerate);
        messageBusConnection.subscribe(AiDeveloperGenerateStreamStopNotifier.AI_DEVELOPER_GENERATE_STREAM_STOP_NOTIFICATION, this::stopGenerate);
        messageBusConnection.subscribe(AiDeveloperStreamPauseNotifier.AI_DEVELOPER_STREAM_PAUSE_NOTIFICATION, this::pauseGenerate);
        messageBusConnection.subscribe(AiDeveloperGenerateStepCallbackNotifier.AI_DEVELOPER_GENERATE_PROCESS_STEP_CALLBACK_NOTIFICATION, this::processStepCallback);
        messageBusConnection.subscribe(WorkspaceFileModifiedNotifier.WORKSPACE_FILE_MODIFIED_NOTIFICATION, this::updateSendButtonByFileStatus);
        messageBusConnection.subscribe(ChatDeleteNotifier.CHAT_DELETE_NOTIFICATION, this::deleteChat);
    }

    @Override
    public void switchPanel(QoderToolWindowPanel toolWindowPanel) {
        super.switchPanel(toolWindowPanel);

        // The active developer tab gets a 2 px bottom underline and the ask tab an empty 2 px
        // bottom border, so both tabs keep the same height when the selection moves.
        TabLabel aiDeveloperTabLabel = (TabLabel) toolWindowPanel.getAiDeveloperTabBtn();
        aiDeveloperTabLabel.setExternBorder(JBUI.Borders.customLine(ColorUtil.getTabbedUnderlineColor(), 0, 0, 2, 0));

        TabLabel askTabLabel = (TabLabel) toolWindowPanel.getChatTabBtn();
        askTabLabel.setExternBorder(JBUI.Borders.emptyBottom(2));
    }

    @Override
    public SessionTypeEnum getSessionTypeEnum() {
        return SessionTypeEnum.DEVELOPER;
    }

    @Override
    public String getSessionTab() {
        return "AiDeveloper";
    }

    @Override
    public String getWelcomeMessage() {
        return CosyBundle.messageVpc("message.developer.quick.ask");
    }

    @Override
    protected void setupTextArea() {
        inputPanel.setTextAreaPlaceholder();

        // Elements, tags and context tags are all read before any check, so they reflect the text
        // exactly as typed at the moment Enter was pressed.
        inputPanel.addEnterKeyListener(text -> {
            List<ChatInputElement> elements = ChatTaskUtil.convertTextToElements(inputPanel.getTextArea());
            List<ChatAskTag> tags = ChatTaskUtil.getTagsByElements(elements);
            List<ChatContextTag> contextTags = inputPanel.inputTagsPanel.getTags();

            // Input that yields no elements, such as blank text, is discarded together with any
            // tags, and nothing is sent.
            if (CollectionUtils.isEmpty(elements)) {
                inputPanel.clearTextArea();
                inputPanel.clearTags();
                return;
            }

            // When a prompt suggestion is highlighted in the popup, Enter picks that suggestion
            // instead of sending.
            SuggestPromptPopupPanel suggestPromptPopupPanel = inputPanel.getChatInputSuggester().getSuggestPromptPopupPanel();
            SuggestPrompt suggestPrompt = suggestPromptPopupPanel.chooseSuggestPromptSelection();
            if (suggestPrompt != null) {
                suggestPromptPopupPanel.triggerChooseSuggestPrompt(suggestPrompt);
                return;
            }

            // While sending is disabled the text stays in the box, because clearAfterSent further
            // down is not reached, and a toast is anchored to the send label.
            if (!inputPanel.isSendEnabled()) {
                log.info("send button is not enabled");
                NotificationFactory.showToast(inputPanel.getInputOperationPanel().getSendLabel(), MessageType.INFO, CosyBundle.message("notifications.send.button.answering"));
                return;
            }

            // Clearing happens only after every check has passed; the elements and tags needed
            // below were captured earlier.
            inputPanel.clearAfterSent();

            String actionId = null;
            // Only the first "task" tag matters. Its text is looked up in TASK_SLASH_ACTION_MAP,
            // and a task tag whose text has no entry falls back to the custom-command action. For
            // example, with two task tags only the first one's text decides the action.
            if (CollectionUtils.isNotEmpty(tags)) {
                List<ChatAskTag> taskTagList = tags.stream().filter(tag -> tag.getType().equals("task")).collect(Collectors.toList());
                if (CollectionUtils.isNotEmpty(taskTagList)) {
                    actionId = InputConstants.TASK_SLASH_ACTION_MAP.get(taskTagList.get(0).getText());
                    if (actionId == null) {
                        actionId = ActionConstants.TRIGGER_COSY_CUSTOM_COMMAND_ACTION;
                    }
                }
            }

            ChatAskInput chatAskInput = new ChatAskInput();
            chatAskInput.setChatInputElements(elements);
            chatAskInput.setContextTags(contextTags);
            // With no action id, the input is stored on the shared initInput and sent to the agent
            // along with the raw text. Otherwise it is recorded as a recent query and the action
            // is triggered on a later event-queue pass.
            if (StringUtils.isEmpty(actionId)) {
                initInput.setChatAskInput(chatAskInput);
                triggerAiDeveloperAsk(initInput, text);
            } else {
                String finalActionId = actionId;
                RecentQueryUtil.addRecentComplexQuery(project, chatAskInput);
                SwingUtilities.invokeLater(() -> ActionTriggerHelper.triggerSelectionAction(project,
                        finalActionId,
                        TriggerPlaceEnum.ASK_INPUT_PANEL.getName(),
                        chatAskInput));
            }
        });
    }

    /**
     * A thin wrapper that passes the input and text unchanged to the inherited triggerAgentAsk.
     */
    private void triggerAiDeveloperAsk(GenerateInput input, String text) {
        triggerAgentAsk(input, text);
    }

    @Override
    public String getNewChatText() {
        return CosyBundle.message("main.toolbar.btn.new.task");
    }
}
