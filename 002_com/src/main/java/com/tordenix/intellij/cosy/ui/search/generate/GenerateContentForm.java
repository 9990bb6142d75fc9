/*
 * Chat panel for quick-ask questions in the tool window, built on BaseChatPanel. When it is
 * constructed, it either asks a preset task at once or shows the welcome panel. It listens on the
 * message bus for stream push, stop and pause, step callbacks, state updates, filter timeouts and
 * ask requests. A submitted question goes through triggerAskWithActionId, which picks terminal
 * command generation, a free-input chat or a selection action. Free input can also match a
 * suggested prompt and run a local action, such as adding a tag, clearing history or showing help,
 * instead of asking. All paths share the inherited initInput, inputPanel, answerPanel and
 * isAnswering state.
 */
package com.tordenix.intellij.cosy.ui.search.generate;

import com.tordenix.intellij.qoder.chat.enums.AgentTagEnum;
import com.tordenix.intellij.qoder.chat.enums.ChatTaskEnum;
import com.tordenix.intellij.qoder.chat.enums.TriggerPlaceEnum;
import com.tordenix.intellij.qoder.chat.model.ChatAskInput;
import com.tordenix.intellij.qoder.chat.model.task.dto.SimpleTextDto;
import com.tordenix.intellij.cosy.chat.processor.ActionTriggerHelper;
import com.tordenix.intellij.qoder.common.BuildFeature;
import com.tordenix.intellij.qoder.common.CosyCacheKeys;
import com.tordenix.intellij.qoder.common.CosyConfig;
import com.tordenix.intellij.cosy.constants.ActionConstants;
import com.tordenix.intellij.qoder.constants.CosyKey;
import com.tordenix.intellij.cosy.constants.InputConstants;
import com.tordenix.intellij.qoder.core.lsp.model.model.ChatStep;
import com.tordenix.intellij.qoder.search.enums.TrackEventTypeEnum;
import com.tordenix.intellij.qoder.service.TelemetryService;
import com.tordenix.intellij.qoder.ui.BaseComponent;
import com.tordenix.intellij.cosy.ui.chat.BaseChatPanel;
import com.tordenix.intellij.qoder.ui.search.QoderToolWindowPanel;
import com.tordenix.intellij.qoder.ui.search.component.TabLabel;
import com.tordenix.intellij.qoder.ui.search.enums.SessionTypeEnum;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.qoder.ui.search.model.CodeWithExt;
import com.tordenix.intellij.qoder.ui.search.model.GenerateInput;
import com.tordenix.intellij.qoder.ui.search.model.SuggestPrompt;
import com.tordenix.intellij.qoder.ui.search.model.tag.ChatAskTag;
import com.tordenix.intellij.qoder.ui.search.model.tag.TaskChatAskTag;
import com.tordenix.intellij.qoder.ui.search.topic.AnyGenerateNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.GenerateAskNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.GenerateStateUpdateNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.GenerateStepCallbackNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.GenerateStreamPauseNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.GenerateStreamPushNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.GenerateStreamStopNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.SecurityFilterTimeoutNotifier;
import com.tordenix.intellij.qoder.util.ChatSessionUtil;
import com.tordenix.intellij.qoder.util.ChatTaskUtil;
import com.tordenix.intellij.qoder.util.ColorUtil;
import com.tordenix.intellij.qoder.util.FileUtil;
import com.tordenix.intellij.qoder.util.RecentQueryUtil;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.util.ui.JBUI;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import lombok.Getter;
import lombok.Setter;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class GenerateContentForm extends BaseChatPanel implements BaseComponent, Disposable {
    private static final Logger log = Logger.getInstance(GenerateContentForm.class);

    private static final int EDITOR_MAX_HEIGHT = 320;

    private static final int COSY_GENERATE_TIMEOUT = 30;

    /**
     * Passed to scheduleChatTimeout each time a step callback arrives, so the timeout is scheduled
     * again after every step.
     */
    private static final int COSY_STEP_GENERATE_TIMEOUT = 60;

    @Setter
    @Getter
    private JPanel expandPanel;

    @Setter
    @Getter
    private JLabel expandLabel;

    /**
     * initInput is read after super(project), so the base constructor supplies it. If it carries a
     * chat task, that task is asked at once under the CHAT session's request id. Otherwise the
     * welcome panel is shown unless the project flag is explicitly FALSE; an unset (null) flag
     * also shows it.
     */
    public GenerateContentForm(Project project) {
        super(project);
        if (initInput != null) {
            if (initInput.getChatTask() != null) {
                triggerAsk(initInput, ChatSessionUtil.getRequestId(SessionTypeEnum.CHAT.getType()));
            } else if (!Boolean.FALSE.equals(CosyCacheKeys.NEED_INIT_WELCOME_WINDOW.get(project))) {
                // Deferred with invokeLater so the welcome panel is built on the event thread
                // after construction finishes.
                SwingUtilities.invokeLater(() -> showWelcomeInfoPanel(true));
                CosyCacheKeys.NEED_INIT_WELCOME_WINDOW.set(project, true);
            }
        }
    }

    @Override
    protected String getChatMainVerticalScrollbarKey() {
        // Key under which the base panel stores this panel's main vertical scrollbar.
        return "CHAT_MAIN_VERTICAL_SCROLLBAR_KEY";
    }

    @Override
    protected void registerMessageListener() {
        // Base listeners are registered first. Each subscription below goes through this form's
        // own connection, which dispose disconnects.
        super.registerMessageListener();
        this.messageBusConnection.subscribe(
                GenerateStreamPushNotifier.GENERATE_STREAM_PUSH_NOTIFICATION,
                (GenerateStreamPushNotifier) this::pushGenerate);
        this.messageBusConnection.subscribe(
                GenerateStreamStopNotifier.GENERATE_STREAM_STOP_NOTIFICATION,
                (GenerateStreamStopNotifier) this::stopGenerate);
        this.messageBusConnection.subscribe(
                GenerateStreamPauseNotifier.GENERATE_STREAM_PAUSE_NOTIFICATION,
                (GenerateStreamPauseNotifier) this::pauseGenerate);
        this.messageBusConnection.subscribe(
                SecurityFilterTimeoutNotifier.SECURITY_FILTER_TIMEOUT_NOTIFICATION,
                (SecurityFilterTimeoutNotifier) this::processFilterTimeout);
        this.messageBusConnection.subscribe(
                GenerateStepCallbackNotifier.GENERATE_PROCESS_STEP_CALLBACK_NOTIFICATION,
                (GenerateStepCallbackNotifier) this::processStepCallback);
        this.messageBusConnection.subscribe(
                GenerateStateUpdateNotifier.GENERATE_STATE_UPDATE_NOTIFICATION,
                (GenerateStateUpdateNotifier) this::updateGenerateState);
        this.messageBusConnection.subscribe(
                GenerateAskNotifier.GENERATE_ASK_NOTIFIER,
                (GenerateAskNotifier) this::triggerAsk);

        // The any-generate topic is subscribed only when the VPC build feature is on; the feature
        // defaults to false when it is missing.
        if (CosyConfig.getFeature(BuildFeature.VPC_ENABLED.getKey(), false)) {
            this.messageBusConnection.subscribe(
                    AnyGenerateNotifier.ANY_GENERATE_NOTIFICATION,
                    (AnyGenerateNotifier) this::anyGenerate);
        }
    }

    @Override
    public void switchPanel(QoderToolWindowPanel toolWindowPanel) {
        // After the base switch, the chat tab gets a 2-pixel bottom underline and the AI developer
        // tab gets an empty 2-pixel bottom border, so both tabs keep the same height.
        super.switchPanel(toolWindowPanel);
        ((TabLabel) toolWindowPanel.getChatTabBtn()).setExternBorder(
                JBUI.Borders.customLine(ColorUtil.getTabbedUnderlineColor(), 0, 0, 2, 0));
        ((TabLabel) toolWindowPanel.getAiDeveloperTabBtn()).setExternBorder(JBUI.Borders.emptyBottom(2));
    }

    @Override
    public SessionTypeEnum getSessionTypeEnum() {
        return SessionTypeEnum.CHAT;
    }

    @Override
    public String getSessionTab() {
        return "chat";
    }

    @Override
    public String getWelcomeMessage() {
        // Welcome text comes from the VPC-aware bundle lookup, unlike the new-chat text, which
        // uses the plain message lookup.
        return CosyBundle.messageVpc("message.chat.quick.ask");
    }

    @Override
    protected void processStepCallback(String requestId, String sessionId, ChatStep chatStep) {
        super.processStepCallback(requestId, sessionId, chatStep);
        // After the base handles the step, the timeout is scheduled again with the longer step
        // timeout and the initial input.
        scheduleChatTimeout(requestId, initInput, COSY_STEP_GENERATE_TIMEOUT);
    }

    /**
     * Runs when the security filter times out for a request. It is ignored when no answer panel
     * exists or when the panel belongs to another request; a null request id on the panel counts
     * as a match.
     */
    private void processFilterTimeout(String requestId) {
        if (this.answerPanel == null) {
            return;
        }
        if (this.answerPanel.getRequestId() != null && !this.answerPanel.getRequestId().equals(requestId)) {
            return;
        }
        // Draws the timeout notice line before the pending answer component is removed from the
        // flow.
        drawLineWithKey("line.filter.timeout");
        this.flowPanel.remove(this.answerPanel.getComponent());
        // 将Id直接清空，最终结果到来之后也仍不显示
        this.answerPanel.setRequestId("");
        // Re-enabled so the user can ask again, because the timed-out answer will never finish in
        // this panel.
        enableSendButton();
    }

    @Override
    public void dispose() {
        // The connection is nulled after disconnecting, so a second dispose call does nothing.
        if (this.messageBusConnection != null) {
            this.messageBusConnection.disconnect();
            this.messageBusConnection = null;
        }
    }

    @Override
    protected void setupTextArea() {
        // Enter presses go to processEnterKey. The base setup is not called, so this is the only
        // text-area hook set here.
        inputPanel.addEnterKeyListener(this::processEnterKey);
    }

    @Override
    protected void triggerAskWithActionId(String text, String actionId,
                                          List<ChatAskTag> tags, ChatAskInput chatAskInput) {
        // 加锁
        isAnswering.set(true);
        // With no action id, any tag whose text equals the TERMINAL agent name sends the question
        // down the terminal-command path; otherwise it becomes a free-input ask. tags must not be
        // null here.
        if (StringUtils.isEmpty(actionId)) {
            List<ChatAskTag> terminalTagList = tags.stream().filter(tag -> tag.getText().equals(AgentTagEnum.TERMINAL.getName())).collect(Collectors.toList());
            if (CollectionUtils.isNotEmpty(terminalTagList)) {
                triggerTerminalAsk(initInput, chatAskInput, text);
            } else {
                initInput.setChatAskInput(chatAskInput);
                triggerFreeInput(initInput, text);
            }
        } else {
            String finalActionId = actionId;
            // The query is recorded in recent history before the action runs. The action itself
            // runs later on the event thread, with the ask input panel as its trigger place.
            RecentQueryUtil.addRecentComplexQuery(this.project, chatAskInput);
            SwingUtilities.invokeLater(
                    () -> ActionTriggerHelper.triggerSelectionAction(project, finalActionId, TriggerPlaceEnum.ASK_INPUT_PANEL.getName(), chatAskInput)
            );
        }
    }

    private void triggerFreeInput(GenerateInput input, String text) {
        ChatAskInput chatAskInput = input.getChatAskInput();
        // Blank question text is allowed only when a tag of type "task" or the LINGMA agent tag is
        // present; otherwise the method returns without asking. This check reads the stored
        // input's text, not the text parameter.
        if (org.apache.commons.lang3.StringUtils.isBlank(input.getChatAskInput().getText())) {
            List<ChatAskTag> chatAskTags = chatAskInput.getTags();
            if (CollectionUtils.isEmpty(chatAskTags)) {
                return;
            }
            List<ChatAskTag> tagsAllowTextNull = chatAskTags.stream().filter(chatAskTag -> "task".equals(chatAskTag.getType())
                    || AgentTagEnum.LINGMA.getId().equals(chatAskTag.getId())).collect(Collectors.toList());
            if (CollectionUtils.isEmpty(tagsAllowTextNull)) {
                return;
            }
        }

        // 拆分标签、任务、生成、指令
        List<ChatAskTag> chatAskTags = chatAskInput.getTags();
        // Agent and built-in task tags are collected so the prompt shortcuts below are tried only
        // when neither kind is present.
        List<ChatAskTag> agentTask = chatAskTags.stream().filter(chatAskTag -> "agent".equals(chatAskTag.getType())).collect(Collectors.toList());
        List<ChatAskTag> builtInTask = chatAskTags.stream().filter(chatAskTag -> "task".equals(chatAskTag.getType())).collect(Collectors.toList());
        List<ChatAskTag> scopeTask = chatAskInput.getContextTags().stream().map(ChatAskTag::buildTagFromContext).collect(Collectors.toList());

        if (CollectionUtils.isEmpty(agentTask) && CollectionUtils.isEmpty(builtInTask)) {
            // Shortcut keys are the text without its first character, so "xabc" looks up "abc". A
            // welcome prompt whose command is "action:" plus an id in the selection-code list is
            // not sent. Instead it is added as a task tag to the input, and the method returns.
            if (org.apache.commons.lang3.StringUtils.isNotBlank(text) && InputConstants.WELCOMING_SUGGEST_PROMPT_MAP.containsKey(text.substring(1)) && InputConstants.WELCOMING_SUGGEST_PROMPT_MAP.get(text.substring(1)).getActionCommand().startsWith("action:")) {
                SuggestPrompt suggestPrompt = InputConstants.WELCOMING_SUGGEST_PROMPT_MAP.get(text.substring(1));
                String actionId = suggestPrompt.getActionCommand().substring("action:".length());
                if (ActionConstants.TRIGGER_SELECTION_CODE_ACTION_LIST.contains(actionId)) {
                    inputPanel.addTag(new TaskChatAskTag(suggestPrompt.getId(), suggestPrompt.getText()));
                    return;
                }
            }

            // A context prompt that maps to the clear-history action clears the current session
            // under a fresh random request id, and no chat is sent.
            if (org.apache.commons.lang3.StringUtils.isNotBlank(text) && InputConstants.CONTEXT_SUGGEST_PROMPT_MAP.containsKey(text.substring(1)) && InputConstants.CONTEXT_SUGGEST_PROMPT_MAP.get(text.substring(1)).getActionCommand().startsWith("action:")) {
                String actionId = InputConstants.CONTEXT_SUGGEST_PROMPT_MAP.get(text.substring(1)).getActionCommand().substring("action:".length());
                if (ActionConstants.TRIGGER_COSY_CLEAR_HISTORY_ACTION.equals(actionId)) {
                    clearChat(initInput.getChatContext().getSessionId(), UUID.randomUUID().toString());
                    return;
                }
            }

            // The help prompt shows the built-in help answer and records the query in recent
            // history, and no chat is sent.
            if (org.apache.commons.lang3.StringUtils.isNotBlank(text) && InputConstants.WELCOMING_HELP_MAP.containsKey(text.substring(1)) && InputConstants.WELCOMING_HELP_MAP.get(text.substring(1)).getActionCommand().startsWith("action:")) {
                String actionId = InputConstants.WELCOMING_HELP_MAP.get(text.substring(1)).getActionCommand().substring("action:".length());
                if (ActionConstants.TRIGGER_COSY_HELP_ACTION.equals(actionId)) {
                    showHelpAnswer();
                    inputPanel.resetRecentQueryIndex();
                    RecentQueryUtil.addRecentComplexQuery(this.project, input.getChatAskInput());
                    return;
                }
            }
        }
        // Any input that reaches this point is sent as an ordinary free-input chat.
        input.setChatTask(ChatTaskEnum.FREE_INPUT.name());
        inputPanel.resetRecentQueryIndex();
        RecentQueryUtil.addRecentComplexQuery(this.project, input.getChatAskInput());
        // The current selection is attached only when it differs from the last recorded one. For
        // example, text "why" with language "java" becomes "why", then a fence line "```java",
        // then the code, then a closing fence. If the language is null, the opening fence has no
        // language.
        String code = checkSelectionCodeInclusion(this.project);
        if (code != null) {
            input.getChatContext().setSourceCode(code);
            StringBuilder sb = new StringBuilder();
            String language = input.getChatContext().getFileLanguage();
            sb.append(text)
                    .append("\n```")
                    .append(language != null ? language : "")
                    .append("\n")
                    .append(input.getChatContext().getSourceCode())
                    .append("\n```");
            text = sb.toString();
        }
        input.setQuestion(text);
        SimpleTextDto simpleTextDto = new SimpleTextDto();
        simpleTextDto.setText(text);
        input.setQuestionObject(simpleTextDto);
        // The first round is when a history object exists with no ask/answer pairs. Only then, and
        // only when both code and file path are present, is the question's code kept together with
        // its file extension.
        boolean isFirstRoundChat = input.getChatHistory() != null
                && CollectionUtils.isEmpty(input.getChatHistory().getAskAnswerList());
        boolean containsCode = input.getChatContext() != null
                && org.apache.commons.lang3.StringUtils.isNotBlank(input.getChatContext().getSourceCode())
                && org.apache.commons.lang3.StringUtils.isNotBlank(input.getChatContext().getFilePath());
        if (isFirstRoundChat && containsCode) {
            questionCodeWithExt = CodeWithExt.builder()
                    .content(input.getChatContext().getSourceCode())
                    .filePath(input.getChatContext().getFilePath())
                    .ext(FileUtil.getPathExt(input.getChatContext().getFilePath()))
                    .build();
        }
        // The request id comes from this panel's session type and is updated after the ask starts,
        // so the next free-input ask gets a new id.
        SessionTypeEnum sessionTypeEnum = SessionTypeEnum.getByType(sessionType);
        String requestId = ChatSessionUtil.getRequestId(sessionTypeEnum.getType());
        TelemetryService.getInstance().telemetryChatTask(
                project,
                TrackEventTypeEnum.CHAT_FREE_INPUT,
                requestId,
                input.getChatContext().getSessionId(),
                ChatTaskEnum.FREE_INPUT.getName(),
                input,
                sessionTypeEnum.getTelemetryType());
        prepareAndAsynchronousChat(input, text, text, requestId);
        ChatSessionUtil.updateRequestId(sessionTypeEnum.getType());
    }

    /**
     * Uses the same blank-text guard as free input, but checks the text parameter. It also clears
     * the input panel's tags and uses a random UUID as the request id instead of the session
     * request id.
     */
    private void triggerTerminalAsk(GenerateInput input, ChatAskInput chatAskInput, String text) {
        if (StringUtils.isBlank(text)) {
            List<ChatAskTag> chatAskTags = chatAskInput.getTags();
            if (CollectionUtils.isEmpty(chatAskTags)) {
                return;
            }
            List<ChatAskTag> tagsAllowTextNull = chatAskTags.stream().filter(chatAskTag -> "task".equals(chatAskTag.getType())
                    || AgentTagEnum.LINGMA.getId().equals(chatAskTag.getId())).collect(Collectors.toList());
            if (CollectionUtils.isEmpty(tagsAllowTextNull)) {
                return;
            }
        }
        input.setChatTask(ChatTaskEnum.TERMINAL_COMMAND_GENERATION.name());
        input.setChatAskInput(chatAskInput);
        inputPanel.resetRecentQueryIndex();
        RecentQueryUtil.addRecentComplexQuery(this.project, input.getChatAskInput());
        inputPanel.clearTags();
        input.setQuestion(text);
        SimpleTextDto simpleTextDto = new SimpleTextDto();
        simpleTextDto.setText(text);
        input.setQuestionObject(simpleTextDto);
        String requestId = UUID.randomUUID().toString();
        TelemetryService.getInstance().telemetryChatTask(
                project,
                TrackEventTypeEnum.CHAT_FREE_INPUT,
                requestId,
                input.getChatContext().getSessionId(),
                ChatTaskEnum.TERMINAL_COMMAND_GENERATION.getName(),
                input,
                SessionTypeEnum.getByType(sessionType).getTelemetryType());
        prepareAndAsynchronousChat(input, text, text, requestId);
    }

    /**
     * Looks up the last selection stored for this project in an application-level map keyed by
     * project name; a missing map or entry counts as an empty string. The method returns null when
     * the current selection from recordSelectionCode equals that value, so an unchanged or empty
     * selection is not appended again.
     */
    private String checkSelectionCodeInclusion(Project project) {
        Map<String, String> map = (Map) ApplicationManager.getApplication().getUserData(CosyKey.PROJECT_FREE_INPUT_SELECTION_CODE_MAP);
        String lastSelectionCode = "";
        if (map != null && map.get(project.getName()) != null) {
            lastSelectionCode = map.get(project.getName());
        }
        String code = recordSelectionCode(project);
        if (lastSelectionCode != null && lastSelectionCode.equals(code)) {
            return null;
        } else {
            return code;
        }
    }

    @Override
    protected String getChatTaskForAsynchronousChat(GenerateInput input) {
        // The chat task for asynchronous asks is chosen by the quick-ask rule in ChatTaskUtil.
        return ChatTaskUtil.getQuickAskChatTask(input);
    }

    @Override
    public int getPreferredWidth() {
        // Width and height both return 0, so they give no size hint.
        return 0;
    }

    @Override
    public int getPreferredHeight() {
        return 0;
    }

    @Override
    public JComponent getComponent() {
        // The form is shown through the base panel built by BaseChatPanel.
        return this.basePanel;
    }

    private void updateGenerateState(String state) {
        // State updates that arrive before any answer panel exists are dropped.
        if (answerPanel == null) {
            return;
        }
        answerPanel.updateGenerateState(state);
    }

    @Override
    public String getNewChatText() {
        return CosyBundle.message("main.toolbar.btn.new.chat");
    }

    @Override
    public void createNewTask(QoderToolWindowPanel toolPanel) {
        // The tool window first switches to this panel, then the flow panel is reset to start a
        // new conversation.
        toolPanel.switchChatPanel(this);
        initFlowPanel();
    }
}
