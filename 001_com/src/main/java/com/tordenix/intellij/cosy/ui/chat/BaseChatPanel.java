/*
 * Base Swing controller for one chat tool-window tab: it builds a scrolling message flow above an
 * input area, sends questions to the chat service, and renders the streamed replies, thinking
 * text, steps and errors into a per-request answer panel. Subclasses supply the session type, tab
 * name, welcome text and scrollbar key. The constructor builds the widgets in a fixed order and
 * then subscribes handlers to project message-bus topics. A question travels triggerAsk →
 * prepareAndAsynchronousChat → prepareAnswer → asynchronousChat → chatAsk on a background task.
 * Replies come back through pushGenerate, pushThinking, processStepCallback and stopGenerate, each
 * of which is matched by request id. Application user-data maps keyed by request id track which
 * requests are answering, and a shared scheduler enforces a response timeout.
 */
package com.tordenix.intellij.cosy.ui.chat;

import com.tordenix.intellij.cosy.ui.search.Constants;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tordenix.intellij.qoder.chat.enums.ChatTaskEnum;
import com.tordenix.intellij.qoder.chat.enums.FilterStatusEnum;
import com.tordenix.intellij.qoder.chat.enums.TaskDefinitionTypeEnum;
import com.tordenix.intellij.qoder.chat.factory.BaseChatContextDtoBuilder;
import com.tordenix.intellij.qoder.chat.factory.ChatContextDtoBuilderFactory;
import com.tordenix.intellij.qoder.chat.model.AskAnswer;
import com.tordenix.intellij.qoder.chat.model.ChatAskInput;
import com.tordenix.intellij.qoder.chat.model.ChatAskParam;
import com.tordenix.intellij.qoder.chat.model.ChatContext;
import com.tordenix.intellij.qoder.chat.model.ChatHistory;
import com.tordenix.intellij.qoder.chat.model.ChatReplyRequestParam;
import com.tordenix.intellij.qoder.chat.model.ChatStopParam;
import com.tordenix.intellij.qoder.chat.model.ChatSystemEventParam;
import com.tordenix.intellij.qoder.chat.model.StopSessionParam;
import com.tordenix.intellij.qoder.chat.model.result.ChatAskResult;
import com.tordenix.intellij.qoder.chat.model.task.DisplayTask;
import com.tordenix.intellij.qoder.chat.model.task.PluginPayloadConfig;
import com.tordenix.intellij.qoder.chat.model.task.dto.SimpleTextDto;
import com.tordenix.intellij.qoder.chat.model.task.dto.TerminalRelatedDto;
import com.tordenix.intellij.qoder.common.BuildFeature;
import com.tordenix.intellij.qoder.common.CosyConfig;
import com.tordenix.intellij.cosy.constants.ActionConstants;
import com.tordenix.intellij.qoder.constants.CosyKey;
import com.tordenix.intellij.cosy.constants.InputConstants;
import com.tordenix.intellij.cosy.constants.QoderCNUrls;
import com.tordenix.intellij.qoder.core.Cosy;
import com.tordenix.intellij.qoder.core.lsp.LanguageWebSocketService;
import com.tordenix.intellij.qoder.core.lsp.model.model.AuthStateEnum;
import com.tordenix.intellij.qoder.core.lsp.model.model.AuthStatus;
import com.tordenix.intellij.qoder.core.lsp.model.model.AuthWhitelistStatusEnum;
import com.tordenix.intellij.qoder.core.lsp.model.model.ChatRecord;
import com.tordenix.intellij.qoder.core.lsp.model.model.ChatSession;
import com.tordenix.intellij.qoder.core.lsp.model.model.ChatStep;
import com.tordenix.intellij.qoder.core.lsp.model.model.IntentionTypeEnum;
import com.tordenix.intellij.qoder.core.lsp.model.model.UserPlanResult;
import com.tordenix.intellij.qoder.core.lsp.model.params.ChatQueueParams;
import com.tordenix.intellij.qoder.core.lsp.model.params.GetChatSessionParams;
import com.tordenix.intellij.qoder.core.lsp.model.tool.ToolCallSyncResult;
import com.tordenix.intellij.cosy.core.lsp.params.ContextCompactParams;
import com.tordenix.intellij.cosy.core.lsp.result.ContextCompactResult;
import com.tordenix.intellij.qoder.search.enums.TrackEventTypeEnum;
import com.tordenix.intellij.qoder.search.result.SearchContext;
import com.tordenix.intellij.qoder.search.util.BackgroundAdaptUtil;
import com.tordenix.intellij.qoder.service.CosyService;
import com.tordenix.intellij.cosy.service.ErrorCodeTextService;
import com.tordenix.intellij.qoder.service.ModeService;
import com.tordenix.intellij.qoder.service.TelemetryService;
import com.tordenix.intellij.qoder.service.UserAuthService;
import com.tordenix.intellij.qoder.service.impl.CosyServiceImpl;
import com.tordenix.intellij.cosy.ui.components.CompactingMessagePanel;
import com.tordenix.intellij.cosy.ui.components.ContextUsageComponent;
import com.tordenix.intellij.qoder.ui.notifications.GrantAuthorNotification;
import com.tordenix.intellij.qoder.ui.notifications.NotificationFactory;
import com.tordenix.intellij.cosy.ui.search.I18NConstant;
import com.tordenix.intellij.qoder.ui.search.QoderToolWindowPanel;
import com.tordenix.intellij.qoder.ui.search.SearchToolWindowFactory;
import com.tordenix.intellij.qoder.ui.search.SwingManager;
import com.tordenix.intellij.qoder.ui.search.color.CosyColor;
import com.tordenix.intellij.qoder.ui.search.component.ChatViewPanel;
import com.tordenix.intellij.qoder.ui.search.component.RoundRectPanel;
import com.tordenix.intellij.qoder.ui.search.component.SystemMessageCard;
import com.tordenix.intellij.qoder.ui.search.component.WelcomeBgPanel;
import com.tordenix.intellij.cosy.ui.search.component.WorkingSpacePanel;
import com.tordenix.intellij.qoder.ui.search.component.chat.ChatReferenceParser;
import com.tordenix.intellij.qoder.ui.search.enums.ChatMode;
import com.tordenix.intellij.qoder.ui.search.enums.ChatStageParseKey;
import com.tordenix.intellij.qoder.ui.search.enums.ChatStepStatusEnum;
import com.tordenix.intellij.qoder.ui.search.enums.ChatSystemEventEnum;
import com.tordenix.intellij.qoder.ui.search.enums.SessionTypeEnum;
import com.tordenix.intellij.cosy.ui.search.generate.AskInputPanel;
import com.tordenix.intellij.cosy.ui.search.generate.ChatQuestionForm;
import com.tordenix.intellij.cosy.ui.search.generate.GenerateAnswerPanel;
import com.tordenix.intellij.qoder.ui.search.generate.NewFileAction;
import com.tordenix.intellij.qoder.ui.search.generate.ShowDiffAction;
import com.tordenix.intellij.cosy.ui.search.generate.SuggestPromptPopupPanel;
import com.tordenix.intellij.qoder.ui.search.generate.input.ChatContextTagsPanel;
import com.tordenix.intellij.qoder.ui.search.generate.input.ChatInputOperationPanel;
import com.tordenix.intellij.cosy.ui.search.generate.input.ChatInputTextArea;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.qoder.ui.search.model.ChatContextTag;
import com.tordenix.intellij.qoder.ui.search.model.ChatInputElement;
import com.tordenix.intellij.qoder.ui.search.model.ChatReferenceChunk;
import com.tordenix.intellij.qoder.ui.search.model.ChatReferenceItem;
import com.tordenix.intellij.cosy.ui.search.model.ChatReferenceTeamDocsHistory;
import com.tordenix.intellij.qoder.ui.search.model.CodeWithExt;
import com.tordenix.intellij.qoder.ui.search.model.GenerateInput;
import com.tordenix.intellij.qoder.ui.search.model.SuggestPrompt;
import com.tordenix.intellij.qoder.ui.search.model.inputextra.ChatModelConfig;
import com.tordenix.intellij.qoder.ui.search.model.inputextra.ChatTaskExtra;
import com.tordenix.intellij.qoder.ui.search.model.tag.ChatAskTag;
import com.tordenix.intellij.qoder.ui.search.model.tag.TaskChatAskTag;
import com.tordenix.intellij.qoder.ui.search.model.tool.task.TaskItem;
import com.tordenix.intellij.cosy.ui.search.topic.AnsweringStateNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.AuthLoginNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.AuthLogoutNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.AuthStateChangeNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.ChatQueuedNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.ChatThinkingStreamPushNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.LanguageChangedNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.QoderCodeDiffNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.QoderCodeNewFileNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.QoderOpenToolWindowNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.QoderSessionRecoverNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.QoderTabChangeNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.SimpleChatThinkingStreamStopNotifier;
import com.tordenix.intellij.qoder.util.AuthStatusUtil;
import com.tordenix.intellij.qoder.util.ChatAskTagUtil;
import com.tordenix.intellij.qoder.util.ChatSessionUtil;
import com.tordenix.intellij.qoder.util.ChatTaskUtil;
import com.tordenix.intellij.qoder.util.ColorUtil;
import com.tordenix.intellij.qoder.util.EditorUtil;
import com.tordenix.intellij.qoder.util.ErrorMessageHandler;
import com.tordenix.intellij.qoder.util.FileUtil;
import com.tordenix.intellij.qoder.util.LanguageUtil;
import com.tordenix.intellij.qoder.util.LoginUtil;
import com.tordenix.intellij.cosy.util.NumberUtil;
import com.tordenix.intellij.qoder.util.ProjectUtils;
import com.tordenix.intellij.qoder.util.SwingUtil;
import com.tordenix.intellij.qoder.util.ThemeUtil;
import com.tordenix.intellij.qoder.util.ThreadUtil;
import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.ui.VerticalFlowLayout;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.util.messages.MessageBusConnection;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import lombok.Getter;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

public abstract class BaseChatPanel {
    private static final Logger log = Logger.getInstance(BaseChatPanel.class);
    /**
     * Length in seconds. It is used as the delay before the timeout check runs and, multiplied by
     * 1000, as the age in milliseconds that a request's answering timestamp must exceed before the
     * check stops the request.
     */
    protected static final int COSY_AGENT_CHAT_TIMEOUT = 30;
    /**
     * A single scheduler thread, static and therefore shared by every panel instance of every
     * subclass; timeout checks queue on it and run off the UI thread.
     */
    protected static final ScheduledExecutorService SCHEDULED_EXECUTOR = Executors.newSingleThreadScheduledExecutor();
    @Getter
    protected JPanel basePanel;
    protected JBScrollPane scrollPane;
    protected JPanel flowPanel;
    protected Project project;
    @Getter
    protected GenerateAnswerPanel answerPanel;
    protected MessageBusConnection messageBusConnection;
    /**
     * Becomes true when the user turns the wheel away from the bottom of the flow. While it is
     * true, moveScrollToBottom(false) leaves the view where it is. It is reset before each new ask
     * and when the context is cleared.
     */
    protected AtomicBoolean manualScroll;

    /**
     * The session id shown at logout, kept so that the next allowed login can reload that
     * conversation exactly once; null when there is nothing to restore. It is volatile so the
     * value is visible across threads.
     */
    private volatile String lastSessionIdBeforeLogout;
    @Getter
    protected GenerateInput initInput;
    @Getter
    public CosyService cosyService;
    @Getter
    protected AskInputPanel inputPanel;
    protected ChatQuestionForm chatQuestionForm;
    @Getter
    public CodeWithExt questionCodeWithExt;
    @Getter
    protected String sessionType;
    protected ChatViewPanel chatViewPanel;
    @Getter
    protected WorkingSpacePanel workingSpacePanel;
    /**
     * Emptied each time enableSendButton runs.
     */
    protected List<String> applyingFileIds = new ArrayList<>();
    /**
     * Always changed through updateAnswering so that bus listeners hear each change. While it is
     * true, processEnterKey queues new input instead of sending it.
     */
    protected AtomicBoolean isAnswering;
    /**
     * Request id of the last context-usage query. compactContextSession needs it, so compaction is
     * skipped until a query with a non-blank request id has run.
     */
    private volatile String lastContextRequestId;
    /**
     * Status card for context compaction, added to the flow on first use. It is set back to null
     * whenever flowPanel is emptied, so the next compaction adds a new card.
     */
    private CompactingMessagePanel compactingMessagePanel;

    /**
     * The flag is set before the synchronous publish, so a listener that reads it during the
     * notification already sees the new value.
     */
    protected void updateAnswering(boolean answering) {
        this.isAnswering.set(answering);
        project.getMessageBus().syncPublisher(AnsweringStateNotifier.ANSWERING_STATE_NOTIFICATION)
                .onAnsweringStateChange(answering);
    }

    /**
     * The init steps must keep this order. constructPanel adds inputPanel and scrollPane to
     * basePanel, so both must already exist, and setupTextArea and configFlowPanelUI work on the
     * finished tree. Overridden methods called here run before the subclass's own fields are
     * initialised.
     */
    public BaseChatPanel(Project project) {
        this.project = project;
        this.sessionType = getSessionTypeEnum().getType();
        this.initInput = ChatTaskUtil.getInitInput(project, getSessionTab());
        this.cosyService = new CosyServiceImpl();
        this.manualScroll = new AtomicBoolean(false);
        this.isAnswering = new AtomicBoolean(false);

        initBasePanel();
        configScrollAndFlowPanel();
        configInputPanel();
        constructPanel();
        setupTextArea();
        configFlowPanelUI();

        // A wheel turn repaints the input panel and, when a scrollbar is shown, records whether
        // the user has left the bottom. For example, scrolling up mid-answer sets manualScroll, so
        // text streamed in afterwards no longer pulls the view down.
        scrollPane.addMouseWheelListener(e -> {
            if (inputPanel != null) {
                inputPanel.invalidate();
                inputPanel.repaint();
            }
            if (scrollPane.getVerticalScrollBar().isVisible()) {
                manualScroll.getAndSet(!SwingUtil.isScrollBarAtBottom(scrollPane));
            }
        });

        scrollPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        // The scroll pane is registered under the subclass key so it can be looked up by that key.
        SwingManager.INSTANCE.registerComponent(project, getChatMainVerticalScrollbarKey(), scrollPane);

        // Listeners are attached only after every widget exists, because the handlers use
        // inputPanel and flowPanel.
        registerMessageListener();

        // Plain JPanels in the tree get the tool-window background; rounded panels keep their
        // color. The callback returns false for the input, context-tag and working-space panels,
        // which leaves those panels uncolored.
        SwingUtil.foreachChildComponentV2(basePanel, cp -> {
            if (!(cp instanceof AskInputPanel) && !(cp instanceof ChatContextTagsPanel) && !(cp instanceof WorkingSpacePanel)) {
                if (cp instanceof JPanel && !(cp instanceof RoundRectPanel)) {
                    cp.setBackground(ColorUtil.getToolWindowBackgroundColor());
                }
                return true;
            }
            return false;
        });

        BackgroundAdaptUtil.monitorMarkdownPaneColor(flowPanel);
    }

    protected void initBasePanel() {
        basePanel = new JPanel(new BorderLayout());
        basePanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    }

    protected void configScrollAndFlowPanel() {
        flowPanel = new WelcomeBgPanel();
        // There is no horizontal scrollbar, so content in the flow must fit the viewport width.
        scrollPane = new JBScrollPane(flowPanel, JBScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JBScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    }

    protected void configInputPanel() {
        inputPanel = new AskInputPanel(project, this, getSessionTab());
        ChatInputOperationPanel operationPanel = inputPanel.getInputOperationPanel();
        if (operationPanel != null) {
            // The compact action of the context-usage widget is wired to compactContextSession.
            // When the operation panel is null, compaction is not wired at all.
            operationPanel.getContextUsageComponent().setOnCompactSession(this::compactContextSession);
        }
    }

    protected void constructPanel() {
        chatViewPanel = new ChatViewPanel(project, this);
        workingSpacePanel = chatViewPanel.getWorkingSpacePanel();

        JPanel containerPanel = new JPanel(new BorderLayout());

        containerPanel.add(chatViewPanel, BorderLayout.NORTH);
        containerPanel.add(inputPanel, BorderLayout.SOUTH);

        basePanel.add(containerPanel, BorderLayout.SOUTH);
        basePanel.add(scrollPane, BorderLayout.CENTER);

        workingSpacePanel.setVisible(false);
        chatViewPanel.getTodoViewPanel().setVisible(false);
        chatViewPanel.getMessageQueuePanel().setVisible(false);
    }

    protected void configFlowPanelUI() {
        // Arguments are bottom alignment, no horizontal gap, an 8-pixel vertical gap and
        // horizontal fill. A short conversation therefore rests against the input area, and each
        // card spans the full width.
        flowPanel.setLayout(new VerticalFlowLayout(VerticalFlowLayout.BOTTOM, 0, 8, true, false));
        flowPanel.setBorder(BorderFactory.createEmptyBorder(0, 12, 0, 12));
        flowPanel.setBackground(CosyColor.CHAT_QUESTION_BG_COLOR);
    }

    /**
     * Called from the constructor, before subclass fields are initialised.
     */
    protected abstract String getChatMainVerticalScrollbarKey();

    /**
     * Called from the constructor after constructPanel, so inputPanel and basePanel already exist.
     */
    protected abstract void setupTextArea();

    public void switchPanel(QoderToolWindowPanel toolWindowPanel) {
        this.inputPanel.setTextFocus();
    }

    /**
     * Every subscription shares the one connection kept in messageBusConnection, and each topic
     * maps to one handler in this class.
     */
    protected void registerMessageListener() {
        messageBusConnection = project.getMessageBus().connect();
        messageBusConnection.subscribe(ChatThinkingStreamPushNotifier.CHAT_THINKING_PUSH_NOTIFICATION, this::pushThinking);
        messageBusConnection.subscribe(AuthLoginNotifier.AUTH_LOGIN_NOTIFICATION, this::notifyLoginAuth);
        messageBusConnection.subscribe(AuthLogoutNotifier.AUTH_LOGOUT_NOTIFICATION, this::notifyLogoutAuth);
        messageBusConnection.subscribe(AuthStateChangeNotifier.AUTH_CHANGE_NOTIFICATION, this::notifyChangeAuth);
        messageBusConnection.subscribe(QoderOpenToolWindowNotifier.LINGMA_OPEN_TOOL_WINDOW_NOTIFIER_TOPIC,
                this::handleOpenToolWindow);
        messageBusConnection.subscribe(LanguageChangedNotifier.LANGUAGE_CHANGED_NOTIFIER, this::updateUiTexts);
        messageBusConnection.subscribe(QoderCodeNewFileNotifier.LINGMA_CODE_NEW_FILE, this::newFile);
        messageBusConnection.subscribe(QoderCodeDiffNotifier.LINGMA_CODE_DIFF, this::showDiff);
        messageBusConnection.subscribe(ChatQueuedNotifier.CHAT_QUEUED_NOTIFIER, this::showQueuedInfo);
    }

    /**
     * Shows or clears the notice that a request is waiting in a queue. The answer panel and
     * question form take the ids from the first callback when they have none; after that the
     * callback must match both the panel's request id and the tab's session id, or it is ignored.
     */
    private void showQueuedInfo(ChatQueueParams chatQueueParams) {
        if (answerPanel == null) {
            log.warn("Answer panel is not ready when showQueuedInfo");
            return;
        }

        if (chatQueueParams == null) {
            return;
        }

        // Only requests still registered as answering are considered; callbacks for finished or
        // stopped requests are logged and dropped.
        if (!ChatSessionUtil.isRequestAnswering(chatQueueParams.getRequestId())) {
            log.warn("ignore non-answering queued message, requestId=" + chatQueueParams.getRequestId()
                    + ", sessionId=" + chatQueueParams.getSessionId());
            return;
        }

        if (answerPanel.getRequestId() == null || answerPanel.getSessionId() == null) {
            answerPanel.setRequestId(chatQueueParams.getRequestId());
            answerPanel.setSessionId(chatQueueParams.getSessionId());
        }

        if (chatQuestionForm != null) {
            if (chatQuestionForm.getSessionId() == null) {
                chatQuestionForm.setSessionId(chatQueueParams.getSessionId());
            }
        }

        if (answerPanel.getRequestId() != null && !answerPanel.getRequestId().equals(chatQueueParams.getRequestId())) {
            return;
        }

        // A tab whose session id is still null accepts any session here; once a session id is set,
        // a callback for another session is ignored.
        if (initInput.getChatContext().getSessionId() != null
                && !initInput.getChatContext().getSessionId().equals(chatQueueParams.getSessionId())) {
            return;
        }

        ChatSessionUtil.updateAnsweringStatus(chatQueueParams.getRequestId());

        // An explicit false clears the notice. True or null shows the queued text, which is looked
        // up by error code with the bundle string as fallback.
        if (Boolean.FALSE.equals(chatQueueParams.getIsQueued())) {
            answerPanel.clearQueuedInfo();
        } else {
            String message = ErrorCodeTextService.getErrorText(
                    "10605",
                    CosyBundle.message("chat.queued.text.canceled")
            );
            answerPanel.showQueuedInfo(message);
        }

        // In either case the panel goes back to its generating state and the view follows the
        // bottom unless the user scrolled away.
        answerPanel.switchStateToGenerating();
        moveScrollToBottom(false);
    }

    /**
     * Appends one streamed piece of text to the current answer panel. Id adoption works as in
     * showQueuedInfo, but only the request id is matched. overwrite replaces the text and hides
     * the generating indicator, while refresh only clears it. With either flag, generation ends
     * right after the append, which is how one-shot messages such as errors and the help page are
     * shown.
     */
    protected void pushGenerate(
            final String requestId,
            final String sessionId,
            final String value,
            final Boolean overwrite,
            final Boolean refresh,
            final String intentionType,
            final String sessionType
    ) {
        if (answerPanel == null) {
            log.warn("Answer panel is not ready when pushGenerate");
            return;
        }
        answerPanel.setIntentionType(intentionType);
        if (answerPanel.getRequestId() == null || answerPanel.getSessionId() == null) {
            answerPanel.setRequestId(requestId);
            answerPanel.setSessionId(sessionId);
        }

        if (chatQuestionForm != null) {
            if (chatQuestionForm.getSessionId() == null) {
                chatQuestionForm.setSessionId(sessionId);
            }
        }

        // Callbacks for an older request are dropped. The ids were filled in just above, so
        // getRequestId is not null here.
        if (!answerPanel.getRequestId().equals(requestId)) {
            return;
        }

        // Text arriving means the request has left the queue and finished thinking, so both
        // indicators are closed before the text is appended.
        answerPanel.clearQueuedInfo();
        answerPanel.updateGenerateState(CosyBundle.message("chat.answer.btn.generating"));
        answerPanel.doneThinking();
        if (overwrite) {
            answerPanel.clearText();
            answerPanel.hideGenerateStatePanel();
        } else if (BooleanUtils.isTrue(refresh)) {
            answerPanel.clearText();
        }
        answerPanel.appendText(value, false);
        postGenerate();
        moveScrollToBottom(false);
        answerPanel.getComponent().invalidate();
        answerPanel.getComponent().repaint();
        // Non-incremental messages end generation immediately. Ordinary streaming pieces, where
        // both flags are false, leave the panel generating until stopGenerate.
        if (BooleanUtils.isTrue(overwrite) || BooleanUtils.isTrue(refresh)) {
            answerPanel.endGenerate();
        }
    }

    protected void postGenerate() {
    }

    /**
     * flowPanel and the scroll pane are validated first so that the scrollbar maximum includes
     * newly added content; otherwise the bar would stop short of the last lines. forceScroll
     * overrides a manual scroll-away.
     */
    public void moveScrollToBottom(boolean forceScroll) {
        if (Boolean.TRUE.equals(forceScroll) || !manualScroll.get()) {
            flowPanel.validate();
            scrollPane.validate();
            scrollPane.getVerticalScrollBar().setValue(scrollPane.getVerticalScrollBar().getMaximum());
        }
    }

    /**
     * Streams reasoning text. wholeText is the full text so far, not a delta, and done marks its
     * end. Id adoption and the request-id match follow pushGenerate, but without a warning when
     * the panel is missing.
     */
    protected void pushThinking(String requestId, String sessionId, String wholeText, boolean done) {
        if (answerPanel == null) {
            return;
        }
        if (answerPanel.getRequestId() == null || answerPanel.getSessionId() == null) {
            answerPanel.setRequestId(requestId);
            answerPanel.setSessionId(sessionId);
        }

        if (chatQuestionForm != null) {
            if (chatQuestionForm.getSessionId() == null) {
                chatQuestionForm.setSessionId(sessionId);
            }
        }

        if (!answerPanel.getRequestId().equals(requestId)) {
            return;
        }

        answerPanel.updateGenerateState(CosyBundle.message("chat.answer.btn.generating"));
        answerPanel.updateThinkingPanel(wholeText, done, false, null);
        moveScrollToBottom(false);
        answerPanel.getComponent().invalidate();
        answerPanel.getComponent().repaint();
    }

    /**
     * Returns text from the error-code service only for the codes that
     * shouldPreferDynamicQuotaUsageText accepts; other codes, or a code the service has no text
     * for, give null so the caller falls back. For example, 112 looks up "112", and 105 returns
     * null at once.
     */
    protected static String getDynamicQuotaUsageText(Integer code) {
        if (code == null || !shouldPreferDynamicQuotaUsageText(code)) {
            return null;
        }

        return ErrorCodeTextService.getErrorTextOrNull(String.valueOf(code));
    }

    /**
     * Builds the message shown for status 100400. For a reason of {"message":"quota"} the detail
     * is quota, so the bundle text with that detail becomes the fallback and "quota" is passed as
     * the message argument. A blank reason uses the plain unknown-error text.
     */
    protected static String getByokUnknownErrorText(String reason) {
        String detail = extractMessage(reason);

        Map<String, Object> args = new HashMap<>();
        args.put("message", StringUtils.defaultString(detail));

        String fallback = StringUtils.isBlank(detail)
                ? CosyBundle.message("chat.error.byok.unknown")
                : CosyBundle.message("chat.error.byok.unknown.with.detail", detail);

        return ErrorCodeTextService.getErrorText(
                "100400",
                fallback,
                null,
                args
        );
    }

    protected static String getByokUnauthorizedErrorText(String errorCode) {
        return ErrorCodeTextService.getErrorText(errorCode, I18NConstant.BYOK_UNAUTHORIZED_ERROR);
    }

    /**
     * Without an error code the generic compaction-failure text is returned. Otherwise the code's
     * text is used, with the server message as its argument and with markdown links stripped.
     */
    private static String getContextCompactErrorText(ContextCompactResult result) {
        String fallback = CosyBundle.message("context.compact.compacted.error");
        if (result == null || StringUtils.isBlank(result.getErrorCode())) {
            return fallback;
        }

        Map<String, Object> args = new HashMap<>();
        args.put("message", StringUtils.defaultString(result.getErrorMessage()));

        String message = ErrorCodeTextService.getErrorText(result.getErrorCode(), fallback, null, args);
        return ErrorCodeTextService.stripMarkdownLinks(message);
    }

    /**
     * Unwraps at most two nested levels of a message field. For example,
     * {"message":{"message":"bad key"}} gives the inner object as JSON text on the first pass and
     * "bad key" on the second. Text that is not JSON, or JSON without a message key, is returned
     * as it stands, and a null message gives an empty string.
     */
    private static String extractMessage(String reason) {
        if (StringUtils.isBlank(reason)) {
            return "";
        }

        String message = reason;
        // Two passes cover one nested object. Any deeper nesting comes back as JSON text.
        for (int i = 0; i < 2; i++) {
            try {
                JSONObject reasonJson = JSON.parseObject(message);
                if (reasonJson == null || !reasonJson.containsKey("message")) {
                    return message;
                }

                Object messageObj = reasonJson.get("message");
                if (messageObj == null) {
                    return "";
                }
                message = messageObj instanceof JSONObject
                        ? ((JSONObject) messageObj).toJSONString()
                        : messageObj.toString();
            } catch (Exception ignored) {
                return message;
            }
        }

        return message;
    }

    /**
     * Codes 110 and 112 through 119 prefer the service's text; 111 and any other code do not.
     */
    private static boolean shouldPreferDynamicQuotaUsageText(int code) {
        switch (code) {
            case 110:
            case 112:
            case 113:
            case 114:
            case 115:
            case 116:
            case 117:
            case 118:
            case 119:
                return true;
            default:
                return false;
        }
    }

    /**
     * Final callback for a request. It is ignored unless it matches the current panel's request id
     * and the tab's session id, and each check is skipped while that id is still null. Status 200
     * records the answer into history. Every other status, including null, becomes user-visible
     * text through pushGenerate. Common cleanup then ends generation, re-enables the input,
     * refreshes context usage and sends one queued message.
     */
    public void stopGenerate(String requestId, String sessionId, Integer statusCode,
                             String reason, Map<String, Object> extra) {
        if (answerPanel == null) {
            return;
        }

        if (answerPanel.getRequestId() != null && !answerPanel.getRequestId().equals(requestId)) {
            return;
        }

        if (initInput.getChatContext().getSessionId() != null
                && !initInput.getChatContext().getSessionId().equals(sessionId)) {
            return;
        }

        // The intent type from extra decides the agent mode. Agent answers keep their partial text
        // and get the error appended on a new line; other answers have the error overwrite them.
        String intentType = null == extra ? ""
                : com.tordenix.intellij.qoder.util.StringUtils.objectToString(extra.get("intentType"));
        boolean isAgent = IntentionTypeEnum.COMMON_AGENT.getValue().equals(intentType);
        String answerText = answerPanel.getAnswerText();
        List<String> currentSteps = answerPanel.getCurrentSteps();
        // When the service status check fails on a 200, the method returns before the cleanup
        // block below runs.
        if (statusCode != null && statusCode == 200) {
            if (!Cosy.INSTANCE.checkCosy(project, true)) {
                return;
            }
            recordAnswerToHistory(answerText);
        }
        // error
        else {
            // A bottom border closes the step list when steps were shown.
            if (!currentSteps.isEmpty()) {
                answerPanel.appendChatStagePanelBottomBorder();
            }
            log.warn("Abnormal finish chat, code="
                    + (statusCode == null ? "null" : statusCode) + ", reason=" + reason);
            // This status, 500 and the final fallback also drop the request from the
            // request-to-answer map. requireNonNull throws if that map was never installed on the
            // application.
            if (statusCode != null && statusCode == 429) {
                Objects.requireNonNull(ApplicationManager.getApplication()
                        .getUserData(CosyKey.REQUEST_TO_ANSWER_LIST)).remove(requestId);
                // For example, in agent mode with a partial answer "Done step 1", overwrite is
                // false and the message starts with a newline, so the error follows the partial
                // text. In plain chat overwrite is true and the error text replaces the answer.
                boolean overwrite = !isAgent;
                String message = (!overwrite && !StringUtils.isBlank(answerText))
                        ? "\n" + ErrorCodeTextService.getErrorText(
                        "429",
                        I18NConstant.CHAT_TOO_MANY_REQUESTS)
                        : ErrorCodeTextService.getErrorText(
                        "429",
                        I18NConstant.CHAT_TOO_MANY_REQUESTS);
                pushGenerate(requestId, sessionId, message, overwrite, false, intentType, null);
            } else if (statusCode != null && statusCode == 31404) {
                boolean overwrite = !isAgent;
                String message = (!overwrite && !StringUtils.isBlank(answerText))
                        ? "\n" + ErrorCodeTextService.getErrorText(
                        "31404",
                        I18NConstant.DIRECTORY_NOT_EXISTED_ERROR)
                        : ErrorCodeTextService.getErrorText(
                        "31404",
                        I18NConstant.DIRECTORY_NOT_EXISTED_ERROR);
                pushGenerate(requestId, sessionId, message, overwrite, false, intentType, null);
            } else if (statusCode != null && statusCode == 403) {
                // The reason is JSON whose code chooses the text. Server text from
                // getDynamicQuotaUsageText wins; otherwise bundle texts are chosen per code, using
                // pricingUrl and isHighestTier read from a nested message object. An unknown code
                // or an unparsable reason leaves the text empty. The result is appended and never
                // overwrites the answer.
                String text = "";
                try {
                    JSONObject reasonJson = JSON.parseObject(reason);
                    if (null != reasonJson) {
                        Integer code = reasonJson.getInteger("code");
                        if (null != code) {
                            String dynamicText = getDynamicQuotaUsageText(code);
                            if (StringUtils.isNotBlank(dynamicText)) {
                                text = dynamicText;
                            } else if (code == 105) {
                                text = CosyBundle.message("error.login.timeout");
                            } else {
                                String pricingUrl = null;
                                Boolean isHighestTier = null;
                                Object messageObj = reasonJson.get("message");
                                if (messageObj instanceof JSONObject) {
                                    JSONObject message = (JSONObject) messageObj;
                                    pricingUrl = message.getString("pricingUrl");
                                    isHighestTier = message.getBoolean("isHighestTier");
                                }

                                if (code == 112) {
                                    text = Boolean.TRUE.equals(isHighestTier)
                                            ? CosyBundle.message("quota.daily.limit.text.highest", pricingUrl)
                                            : CosyBundle.message("quota.daily.limit.text", pricingUrl);
                                } else if (code == 113) {
                                    // Code 113 makes a synchronous plan query. For a team plan,
                                    // meaning not personal and with an organization, the text
                                    // depends on whether resource packages are enabled and whether
                                    // the user can manage subscriptions. Personal plans, and the
                                    // case with no language service, get the basic daily-limit
                                    // text.
                                    LanguageWebSocketService service = Cosy.INSTANCE.getLanguageService(project);
                                    if (null != service) {
                                        UserPlanResult result = service.queryUserPlan();
                                        if (Boolean.FALSE.equals(result.getIsPersonalVersion()) && null != result.getOrganization()) {
                                            if (Boolean.TRUE.equals(result.getOrganization().getResourcePackageFeatureEnabled())) {
                                                if (Boolean.TRUE.equals(result.getOrganization().getCanManageSubscriptions())) {
                                                    text = CosyBundle.message("quota.teams.resource.enabled.configurable.text", pricingUrl);
                                                } else {
                                                    text = CosyBundle.message("quota.teams.resource.enabled.non.configurable.text");
                                                }
                                            } else {
                                                text = CosyBundle.message("quota.teams.resource.disabled.text", pricingUrl);
                                            }
                                        } else {
                                            text = Boolean.TRUE.equals(isHighestTier)
                                                    ? CosyBundle.message("quota.basic.daily.limit.text.highest", pricingUrl)
                                                    : CosyBundle.message("quota.basic.daily.limit.text.plain", pricingUrl);
                                        }
                                    } else {
                                        log.warn("Failed to get language service");
                                        text = Boolean.TRUE.equals(isHighestTier)
                                                ? CosyBundle.message("quota.basic.daily.limit.text.highest", pricingUrl)
                                                : CosyBundle.message("quota.basic.daily.limit.text.plain", pricingUrl);
                                    }
                                } else if (code == 114) {
                                    text = CosyBundle.message("quota.same.person.text", QoderCNUrls.TROUBLESHOOTING_ACCOUNT_MANAGEMENT.getRealUrl());
                                } else if (code == 115) {
                                    text = CosyBundle.message("quota.monthly.lite.limit.text");
                                } else if (code == 119) {
                                    text = CosyBundle.message("quota.qmodel.free.limit.text", QoderCNUrls.PRICING.getRealUrl());
                                } else if (code == 100403) {
                                    text = ErrorCodeTextService.getErrorText(
                                            "100403",
                                            CosyBundle.message("chat.error.byok.forbidden")
                                    );
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    log.warn("Failed to parse reason to json object: " + reason, e);
                }
                String message = StringUtils.isBlank(answerText)
                        ? text
                        : "\n" + text;
                pushGenerate(requestId, sessionId, message, false, false, intentType, null);
            } else if (statusCode != null && statusCode == 406) {
                boolean overwrite = !isAgent;
                String message = (!overwrite && !StringUtils.isBlank(answerText))
                        ? "\n" + ErrorCodeTextService.getErrorText(
                        "406",
                        CosyBundle.message("net.filter.text"))
                        : ErrorCodeTextService.getErrorText(
                        "406",
                        CosyBundle.message("net.filter.text"));
                pushGenerate(requestId, sessionId, message, overwrite, false, intentType, null);
            } else if (statusCode != null && statusCode == 408) {
                // An empty piece adds nothing, so any partial answer stays as it is and only the
                // cleanup below runs.
                pushGenerate(requestId, sessionId, "", false, false, intentType, null);
            } else if (statusCode != null && statusCode == 409) {
                boolean overwrite = !isAgent;
                String message = (!overwrite && !StringUtils.isBlank(answerText))
                        ? "\n" + ErrorCodeTextService.getErrorText(
                        "409",
                        I18NConstant.CHAT_ERROR_RETRY_NO_HISTORY)
                        : ErrorCodeTextService.getErrorText(
                        "409",
                        I18NConstant.CHAT_ERROR_RETRY_NO_HISTORY);
                pushGenerate(requestId, sessionId, message, overwrite, false, intentType, null);
            } else if (statusCode != null && statusCode == 40505) {
                boolean overwrite = !isAgent;
                String message = (!overwrite && !StringUtils.isBlank(answerText))
                        ? "\n" + ErrorCodeTextService.getErrorText(
                        "40505",
                        I18NConstant.FUNCTION_CALL_UNSUPPORTED_ERROR)
                        : ErrorCodeTextService.getErrorText(
                        "40505",
                        I18NConstant.FUNCTION_CALL_UNSUPPORTED_ERROR);
                pushGenerate(requestId, sessionId, message, overwrite, false, intentType, null);
            } else if (statusCode != null && statusCode == 500) {
                Objects.requireNonNull(ApplicationManager.getApplication()
                        .getUserData(CosyKey.REQUEST_TO_ANSWER_LIST)).remove(requestId);
                boolean overwrite = !isAgent;
                String message = (!overwrite && !StringUtils.isBlank(answerText))
                        ? "\n" + ErrorCodeTextService.getErrorText(
                        "500",
                        I18NConstant.CHAT_INTERNAL_ERROR)
                        : ErrorCodeTextService.getErrorText(
                        "500",
                        I18NConstant.CHAT_INTERNAL_ERROR);
                // Unlike the other branches, this one passes null as the intention type to the
                // panel.
                pushGenerate(requestId, sessionId, message, overwrite, false, null, null);
            } else if (statusCode != null && statusCode == 601) {
                String message = ErrorCodeTextService.getErrorText(
                        "601",
                        I18NConstant.CHAT_BLOCKED_BY_FILTER);
                pushGenerate(requestId, sessionId, message, false, false, intentType, null);
            } else if (statusCode != null && statusCode.equals(602)) {
                boolean overwrite = !isAgent;
                String text = CosyBundle.message("chat.command.not.found");
                String message = (!overwrite && !StringUtils.isBlank(answerText))
                        ? "\n" + text : text;
                pushGenerate(requestId, sessionId, message, overwrite, false, intentType, null);
            } else if (statusCode != null && statusCode.equals(100400)) {
                boolean overwrite = !isAgent;
                String text = getByokUnknownErrorText(reason);
                String message = (!overwrite && !StringUtils.isBlank(answerText))
                        ? "\n" + text : text;
                pushGenerate(requestId, sessionId, message, overwrite, false, intentType, null);
            } else if (statusCode != null && statusCode.equals(400)) {
                boolean overwrite = !isAgent;
                String text = ErrorCodeTextService.getErrorText(
                        "400",
                        I18NConstant.BYOK_BAD_REQUEST_ERROR);
                String message = (!overwrite && !StringUtils.isBlank(answerText))
                        ? "\n" + text : text;
                pushGenerate(requestId, sessionId, message, overwrite, false, intentType, null);
            } else if (statusCode != null && statusCode.equals(100401)) {
                boolean overwrite = !isAgent;
                String text = getByokUnauthorizedErrorText("100401");
                String message = (!overwrite && !StringUtils.isBlank(answerText))
                        ? "\n" + text : text;
                pushGenerate(requestId, sessionId, message, overwrite, false, intentType, null);
            } else if (statusCode != null && statusCode.equals(401)) {
                boolean overwrite = !isAgent;
                String text = getByokUnauthorizedErrorText("401");
                String message = (!overwrite && !StringUtils.isBlank(answerText))
                        ? "\n" + text : text;
                pushGenerate(requestId, sessionId, message, overwrite, false, intentType, null);
            } else if (statusCode != null && statusCode.equals(604)) {
                boolean overwrite = !isAgent;

                // When extra carries a remaining quota, that value is converted to an integer and
                // formatted into the text; otherwise a text without a number is used.
                if (extra != null && extra.containsKey("testAgentMethodRemainQuota")) {
                    String text = String.format(CosyBundle.message("test.agent.method.quota.insufficient.with.remained"),
                            NumberUtil.objectToInteger(extra.get("testAgentMethodRemainQuota")));
                    String message = (!overwrite && !StringUtils.isBlank(answerText))
                            ? "\n" + text : text;
                    pushGenerate(requestId, sessionId, message, overwrite, false, intentType, null);
                } else {
                    String text = CosyBundle.message("test.agent.method.quota.insufficient.without.remained");
                    String message = (!overwrite && !StringUtils.isBlank(answerText))
                            ? "\n" + text : text;
                    pushGenerate(requestId, sessionId, message, overwrite, false, intentType, null);
                }
            } else if (statusCode != null && statusCode.equals(605)) {
                boolean overwrite = !isAgent;
                String text = CosyBundle.message("test.agent.process.exception");
                String message = (!overwrite && !StringUtils.isBlank(answerText))
                        ? "\n" + text : text;
                pushGenerate(requestId, sessionId, message, overwrite, false, intentType, null);
            } else if (statusCode != null && statusCode == 90000) {
                boolean overwrite = !isAgent;
                String text = ErrorCodeTextService.getErrorText(
                        "90000",
                        CosyBundle.message("chat.model.vision.not.support"));
                String message = (!overwrite && !StringUtils.isBlank(answerText))
                        ? "\n" + text : text;
                pushGenerate(requestId, sessionId, message, overwrite, false, intentType, null);
            } else if (statusCode != null && statusCode == 10605) {
                // Overwrites even in agent mode, replacing the answer with the text about the
                // request being canceled from the queue.
                String message = ErrorCodeTextService.getErrorText(
                        "10605",
                        CosyBundle.message("chat.queued.text.canceled"));
                pushGenerate(requestId, sessionId, message, true, false, intentType, null);
            } else {
                // Any other status, including null, is turned into text by ErrorMessageHandler
                // from the raw reason.
                boolean overwrite = !isAgent;
                Objects.requireNonNull(ApplicationManager.getApplication()
                        .getUserData(CosyKey.REQUEST_TO_ANSWER_LIST)).remove(requestId);
                String text = ErrorMessageHandler.convertErrorMessage(project, requestId, reason, null);
                String message = (!overwrite && !StringUtils.isBlank(answerText))
                        ? "\n" + text : text;
                pushGenerate(requestId, sessionId, message, overwrite, false, intentType, null);
            }
        }
        // Cleanup runs for success and for every error branch. updateAnswering(false) comes before
        // the queue is polled, so a queued message sent below starts from an idle state.
        answerPanel.hideBottomPanel();
        answerPanel.stopAllSteps();
        answerPanel.endGenerate();
        enableSendButton();
        project.getMessageBus().syncPublisher(SimpleChatThinkingStreamStopNotifier.SIMPLE_CHAT_THINKING_STOP_NOTIFICATION).stop();
        inputPanel.setTextAreaPlaceholder();
        summaryTodoViewPanel();
        updateAnswering(false);
        // Reads fresh context usage for the finished request, which also records its id for later
        // compaction.
        queryAndUpdateContextUsage(sessionId, requestId);

        // Only one queued message is sent per finished request; the rest wait for the next stop.
        if (chatViewPanel.getMessageQueuePanel().hasMessage()) {
            ChatMessageQueuePanel.ChatMessageItem message = chatViewPanel.getMessageQueuePanel().pollMessage();
            if (null != message) {
                triggerAskWithActionId(message.getText(), message.getActionId(), message.getTags(), message.getChatAskInput());
            }
        }
    }

    private ChatReplyRequestParam getChatReplyRequestParam(String requestId, String sessionId) {
        return ChatReplyRequestParam.builder()
                .requestId(requestId)
                .sessionId(sessionId)
                .build();
    }

    /**
     * With no request id the usage meter is reset to 0/0. Otherwise the id is remembered for
     * compaction and a "query" operation runs on a pooled thread. Only a successful result updates
     * the meter, on the UI thread; failures are logged and leave the meter unchanged.
     */
    private void queryAndUpdateContextUsage(String sessionId, String requestId) {
        if (StringUtils.isBlank(requestId)) {
            if (inputPanel != null && inputPanel.getInputOperationPanel() != null) {
                ApplicationManager.getApplication().invokeLater(() ->
                        inputPanel.getInputOperationPanel().updateContextUsage(0, 0)
                );
            }
            return;
        }
        lastContextRequestId = requestId;
        ApplicationManager.getApplication().executeOnPooledThread(() -> {
            try {
                ContextCompactParams queryParams = buildContextCompactParams(sessionId, requestId, "query");
                ContextCompactResult result = cosyService.contextCompact(project, queryParams);
                if (result != null && result.isSuccess()) {
                    ApplicationManager.getApplication().invokeLater(() -> {
                        if (inputPanel != null && inputPanel.getInputOperationPanel() != null) {
                            inputPanel.getInputOperationPanel().updateContextUsage(
                                    result.getUsedTokens(), result.getLimitTokens()
                            );
                        }
                    });
                }
            } catch (Exception e) {
                log.warn("query context usage failed: " + e.getMessage(), e);
            }
        });
    }

    /**
     * Runs a "compact" operation against the last queried request. The tab is marked as answering
     * and the compacting card is shown first, then the service is called on a pooled thread. On
     * success, on a failed result and on an exception alike, the spinner stops, the answering flag
     * clears and the card shows an outcome, all on the UI thread.
     */
    private void compactContextSession() {
        String sessionId = initInput.getChatContext().getSessionId();
        String requestId = lastContextRequestId;
        if (StringUtils.isBlank(sessionId) || StringUtils.isBlank(requestId)) {
            log.warn("compact context session skipped: sessionId or requestId is blank");
            return;
        }
        updateAnswering(true);
        ContextUsageComponent ctxComp = inputPanel != null && inputPanel.getInputOperationPanel() != null
                ? inputPanel.getInputOperationPanel().getContextUsageComponent()
                : null;
        if (ctxComp != null) {
            ctxComp.startCompacting();
        }
        showCompactingMessage();
        ApplicationManager.getApplication().executeOnPooledThread(() -> {
            try {
                ContextCompactParams params = buildContextCompactParams(sessionId, requestId, "compact");
                ContextCompactResult result = cosyService.contextCompact(project, params);
                // The outcome is captured as an effectively final local for the UI lambda. On
                // success the meter shows the token counts after compaction.
                boolean success = result != null && result.isSuccess();
                ApplicationManager.getApplication().invokeLater(() -> {
                    if (ctxComp != null) {
                        ctxComp.stopCompacting();
                    }
                    updateAnswering(false);
                    if (success) {
                        updateCompactingMessage(CosyBundle.message("context.compact.compacted"), true);
                        if (inputPanel != null && inputPanel.getInputOperationPanel() != null) {
                            inputPanel.getInputOperationPanel().updateContextUsage(
                                    result.getUsedTokens(), result.getLimitTokens()
                            );
                        }
                    } else {
                        updateCompactingMessage(getContextCompactErrorText(result), false);
                    }
                });
            } catch (Exception e) {
                log.warn("compact context session failed: " + e.getMessage(), e);
                ApplicationManager.getApplication().invokeLater(() -> {
                    if (ctxComp != null) {
                        ctxComp.stopCompacting();
                    }
                    updateAnswering(false);
                    updateCompactingMessage(CosyBundle.message("context.compact.compacted.error"), false);
                });
            }
        });
    }

    /**
     * One card is reused per conversation, and its retry action calls compactContextSession again.
     * The scroll is forced so the card is visible even when the user had scrolled up.
     */
    private void showCompactingMessage() {
        if (compactingMessagePanel == null) {
            compactingMessagePanel = new CompactingMessagePanel(this::compactContextSession);
            flowPanel.add(compactingMessagePanel);
        }
        compactingMessagePanel.showCompacting();
        flowPanel.revalidate();
        flowPanel.repaint();
        moveScrollToBottom(true);
    }

    private void updateCompactingMessage(String message, boolean success) {
        if (compactingMessagePanel != null) {
            compactingMessagePanel.showResult(message, success);
        }
    }

    /**
     * Packs a minimal system-command ask: a free-input task, model key "auto" and an empty chat
     * context, together with the operation name. workspacePath is added to extra only when the
     * project has a base directory, and a null chat mode becomes an empty string.
     */
    private ContextCompactParams buildContextCompactParams(String sessionId, String requestId, String operation) {
        ChatTaskExtra chatExtra = new ChatTaskExtra();
        chatExtra.setModelConfig(ChatModelConfig.builder().key("auto").build());

        ChatAskParam chatParams = ChatAskParam.builder()
                .sessionType(getSessionTypeEnum().getType())
                .chatTask(ChatTaskEnum.FREE_INPUT.getName())
                .stream(Boolean.TRUE)
                .isReply(Boolean.FALSE)
                .shellType(CosyKey.PROJECT_SHELL_PATH_MAP.get(project.getBasePath()))
                .extra(chatExtra)
                .source(1)
                .taskDefinitionType(TaskDefinitionTypeEnum.System_COMMAND.getType())
                .pluginPayloadConfig(new PluginPayloadConfig(project))
                .chatContext(new HashMap<>())
                .build();

        Map<String, Object> outerExtra = new HashMap<>();
        String workspacePath = ProjectUtils.getProjectBaseDir(project);
        if (workspacePath != null) {
            outerExtra.put("workspacePath", workspacePath);
        }

        return new ContextCompactParams(sessionId, requestId, operation,
                StringUtils.defaultString(getChatMode()), chatParams, outerExtra);
    }

    /**
     * Fills in the answer of the latest ask, which recordAskToHistory appended when the request
     * started. Nothing is recorded when the history is empty.
     */
    private void recordAnswerToHistory(String answer) {
        List<AskAnswer> askAnswerList = initInput.getChatHistory().getAskAnswerList();
        if (askAnswerList.isEmpty()) {
            log.warn("askAnswerList size is 0");
            return;
        }
        askAnswerList.get(askAnswerList.size() - 1).setAnswer(answer);
    }

    /**
     * The retry marker prompt is recognised by recordAskToHistory, which resends the previous
     * question instead of the marker text.
     */
    protected void showRetryQuickAsk() {
        List<DisplayTask> displayTasks = new ArrayList<>();
        displayTasks.add(DisplayTask.builder()
                .chatTask(ChatTaskEnum.RETRY_TASK.getName())
                .displayText(I18NConstant.CHAT_ERROR_RETRY_TIPS)
                .displayEnText(I18NConstant.CHAT_ERROR_RETRY_TIPS)
                .prompt("<COSY::RETRY>")
                .build());
        answerPanel.showQuickPanel(initInput, displayTasks);
    }

    /**
     * Also re-enables the text area when it is disabled or read-only, so the user can type again
     * after any request ends.
     */
    protected void enableSendButton() {
        inputPanel.enableSendButton();
        applyingFileIds.clear();
        ChatInputTextArea textArea = inputPanel.getChatTextArea();
        if (null != textArea && (!textArea.isEnabled() || !textArea.isEditable())) {
            inputPanel.enableInputPanel();
        }
    }

    /**
     * The send button comes back before the panel checks, so it is re-enabled even for a stale
     * request. The bottom panel is hidden only when the service status check fails.
     */
    protected void pauseGenerate(String requestId, String sessionId) {
        enableSendButton();
        if (answerPanel == null) {
            return;
        }
        if (answerPanel.getRequestId() != null && !answerPanel.getRequestId().equals(requestId)) {
            return;
        }
        answerPanel.hideGenerateStatePanel();
        if (!Cosy.INSTANCE.checkCosy(project, true)) {
            answerPanel.hideBottomPanel();
            moveScrollToBottom(false);
        }
    }

    /**
     * Adds or updates one agent step in the current answer. Unlike pushGenerate, this also gives
     * the question form the request id when it has none.
     */
    protected void processStepCallback(String requestId, String sessionId, ChatStep chatStep) {
        if (answerPanel == null) {
            log.warn("Answer panel is not ready when processStepCallback");
            return;
        }
        if (answerPanel.getRequestId() == null || answerPanel.getSessionId() == null) {
            answerPanel.setRequestId(requestId);
            answerPanel.setSessionId(sessionId);
        }

        if (chatQuestionForm != null) {
            if (chatQuestionForm.getSessionId() == null) {
                chatQuestionForm.setSessionId(sessionId);
            }
            if (chatQuestionForm.getRequestId() == null) {
                chatQuestionForm.setRequestId(requestId);
            }
        }

        if (!answerPanel.getRequestId().equals(requestId)) {
            return;
        }

        answerPanel.addOrUpdateStep(chatStep, false);
        moveScrollToBottom(false);
    }

    protected void notifyLoginAuth(AuthStatus status) {
        GrantAuthorNotification.clearLoginNotificationState(project);
        
        // 如果有登出前保存的sessionId，且当前已登录成功，则恢复该sessionId的对话
        if (status != null && status.isAllow() && lastSessionIdBeforeLogout != null) {
            String sessionId = lastSessionIdBeforeLogout;
            lastSessionIdBeforeLogout = null; // 清空，只恢复一次
            recoverSessionAfterLogin(sessionId);
        } else {
            // 否则显示欢迎界面
            if (needShowSystemMessage()) {
                showWelcomeInfoPanel();
            }
        }
        
        // Input is re-enabled only for an allowed status, while the suggestion chooser is
        // re-initialised on every login notification.
        if (status != null && status.isAllow()) {
            enableInputPanel();
            inputPanel.checkSendButtonState();
        }
        this.inputPanel.getChatInputSuggester().getSuggestPromptPopupPanel().initSuggestPromptChooser();
    }

    protected void notifyLogoutAuth(AuthStatus status) {
        // Save sessionId only when not showing welcome panel to preserve session content before logout
        if (!needShowSystemMessage() && initInput != null && initInput.getChatContext() != null) {
            lastSessionIdBeforeLogout = initInput.getChatContext().getSessionId();
        }
        inputPanel.clearAll();
        // The session id was saved first because showWelcomeInfoPanel replaces initInput and, with
        // it, the session id.
        showWelcomeInfoPanel();
        if (!status.isAllow()) {
            disableInputPanel();
        }
    }

    /**
     * The welcome card is refreshed only when one is already on screen, so an auth change does not
     * replace a running conversation.
     */
    private void notifyChangeAuth(AuthStatus status) {
        if (status.isAllow()) {
            this.enableInputPanel();
            this.enableSendButton();
            this.inputPanel.checkSendButtonState();
        } else {
            GrantAuthorNotification.notifyNeedLogin(project, true);
        }
        if (needShowSystemMessage()) {
            showWelcomeInfoPanel();
        }
    }

    /**
     * Fetches the session on a worker thread with a 5000 ms limit. Only a session that has records
     * is published, on the UI thread and only while the project is open. It goes through the
     * recover topic rather than a direct call to recoverSession.
     */
    private void recoverSessionAfterLogin(String sessionId) {
        ThreadUtil.execute(() -> {
            try {
                LanguageWebSocketService service = Cosy.INSTANCE.getLanguageService(project);
                if (service == null) {
                    return;
                }
                
                GetChatSessionParams params = new GetChatSessionParams(sessionId);
                
                ChatSession session = service.getSessionById(params, 5000L);
                if (session != null && CollectionUtils.isNotEmpty(session.getChatRecords())) {
                    ApplicationManager.getApplication().invokeLater(() -> {
                        if (!project.isDisposed()) {
                            project.getMessageBus()
                                    .syncPublisher(QoderSessionRecoverNotifier.SESSION_RECOVER_NOTIFICATION)
                                    .recoverSession(session);
                        }
                    });
                }
            } catch (Exception e) {
                log.warn("Failed to recover session after login: " + e.getMessage(), e);
            }
        });
    }

    /**
     * True when a welcome card is present in the flow, which means no conversation is shown.
     */
    private boolean needShowSystemMessage() {
        boolean showedMsg = false;
        for (Component component : flowPanel.getComponents()) {
            if (component instanceof SystemMessageCard) {
                showedMsg = true;
                break;
            }
        }
        return showedMsg;
    }

    protected void disableInputPanel() {
        if (inputPanel == null) {
            return;
        }
        inputPanel.disableInputPanel();
    }

    protected void enableInputPanel() {
        inputPanel.enableInputPanel();
    }

    public abstract SessionTypeEnum getSessionTypeEnum();

    public abstract String getSessionTab();

    public abstract String getWelcomeMessage();

    protected String getWelcomeCardTitle() {
        return CosyBundle.message("cosy.plugin.name");
    }

    protected String getNotLoginWelcomeCardTitle() {
        return CosyBundle.message("cosy.plugin.name");
    }

    protected String getNotLoginWelcomeMessage(String message) {
        return message;
    }

    protected void showWelcomeInfoPanel() {
        showWelcomeInfoPanel(false);
    }

    /**
     * Resets the tab to a new session. It clears the flow and the compacting card, picks the
     * welcome text by auth status, adds the card, zeroes the context meter, replaces initInput
     * with a new session and clears the chat view, then reports the new session to telemetry.
     * startup reads a fresh auth status; otherwise the cache-first lookup is used.
     */
    protected void showWelcomeInfoPanel(boolean startup) {
        flowPanel.removeAll();
        compactingMessagePanel = null;
        boolean needLoginOptions = false;
        boolean useWelcomeCardTitle = false;
        boolean useNotLoginWelcomeCardTitle = false;
        AuthStatus status;
        if (startup) {
            status = LoginUtil.getAuthStatus(project);
        } else {
            status = LoginUtil.getAuthStatusCacheFirst(project);
        }
        // A missing status counts as not logged in, and every branch below assigns a message, so
        // the card always has text.
        if (status.getStatus() == null) {
            status.setStatus(AuthStateEnum.NOT_LOGIN.getValue());
        }
        String message;
        // For logged-in users the whitelist value decides. A pass gets the subclass welcome. No
        // licence with an org id, an expired org order, an org member without access, and any
        // other user each get their own access text, filled with the user name and org name.
        if (AuthStateEnum.LOGIN.getValue() == status.getStatus()) {
            if (status.getWhitelist() != null &&
                    AuthWhitelistStatusEnum.PASS.getValue() == status.getWhitelist()) {
                message = getWelcomeMessage();
                useWelcomeCardTitle = true;
            } else if (status.getWhitelist() != null
                    && AuthWhitelistStatusEnum.NO_LICENCE.getValue() == status.getWhitelist()
                    && StringUtils.isNotBlank(status.getOrgId())) {
                message = CosyBundle.messageVpc("message.chat.login.require.licence.access");
            } else if (status.getWhitelist() != null
                    && status.getWhitelist() == AuthWhitelistStatusEnum.ORG_ORDER_EXPIRED.getValue()) {
                message = String.format(CosyBundle.message("message.chat.answer.org.order.expired"), status.getName(), status.getOrgName());
            } else if (StringUtils.isNotBlank(status.getOrgId())) {
                message = String.format(AuthStatusUtil.getNoAccessMessageForOrgMember("message.chat.login.require.org.access"), status.getName(), status.getOrgName());
            } else {
                message = String.format(CosyBundle.messageVpc("message.chat.login.require.access"), status.getName());
            }
        } else if (AuthStateEnum.NETWORK_ERROR.getValue() == status.getStatus()) {
            message = CosyBundle.message("message.chat.quick.network.error");
        } else if (AuthStateEnum.IP_BANNED_ERROR.getValue() == status.getStatus()) {
            message = CosyBundle.message("message.chat.login.ip.whitelist.error");
        } else if (AuthStateEnum.APP_DISABLED_ERROR.getValue() == status.getStatus()) {
            message = CosyBundle.message("message.chat.login.app.disabled.error");
        } else if (CosyConfig.getFeature(BuildFeature.VPC_ENABLED.getKey(), false)) {
            // Not logged in with the VPC build feature enabled gives the plain not-logged-in text;
            // otherwise the card also offers login options.
            message = getNotLoginWelcomeMessage(CosyBundle.message("message.chat.not.login"));
            useNotLoginWelcomeCardTitle = true;
        } else {
            message = getNotLoginWelcomeMessage(CosyBundle.message("message.chat.not.login.before.options"));
            needLoginOptions = true;
            useNotLoginWelcomeCardTitle = true;
        }
        // Title choice: a logged-in pass uses getWelcomeCardTitle, the not-logged-in branches use
        // getNotLoginWelcomeCardTitle, and all other states use the plugin name.
        String cardTitle = useWelcomeCardTitle
                ? getWelcomeCardTitle()
                : (useNotLoginWelcomeCardTitle ? getNotLoginWelcomeCardTitle() : CosyBundle.message("cosy.plugin.name"));
        SystemMessageCard card = new SystemMessageCard(project, message, cardTitle);
        if (needLoginOptions) {
            card.addLoginOptions();
        }
        flowPanel.add(card);
        inputPanel.setState(status);
        ((WelcomeBgPanel) flowPanel).setShowTooltips(true);
        flowPanel.invalidate();
        flowPanel.validate();
        flowPanel.repaint();
        updateAnswering(false);
        if (inputPanel.getInputOperationPanel() != null) {
            inputPanel.getInputOperationPanel().updateContextUsage(0, 0);
        }
        // A new initInput brings a new session id, and that id is the one reported to telemetry
        // below.
        initInput = ChatTaskUtil.getInitInput(project, getSessionTab());
        if (null != chatViewPanel) {
            chatViewPanel.clear();
        }
        TelemetryService.getInstance().telemetrySessionId(project, TrackEventTypeEnum.CHAT_NEW_SESSION, UUID.randomUUID().toString(),
                initInput.getChatContext().getSessionId(), getSessionTypeEnum().getTelemetryType());
    }

    private void handleOpenToolWindow() {
        this.inputPanel.setTextFocus();
    }

    /**
     * Rebuilds the welcome card in the new language by removing it and calling
     * showWelcomeInfoPanel, which also empties the rest of the flow.
     */
    protected void updateUiTexts() {
        inputPanel.setTextAreaPlaceholder();
        flowPanel.updateUI();
        for (Component component : flowPanel.getComponents()) {
            if (component instanceof SystemMessageCard) {
                flowPanel.remove(component);
                showWelcomeInfoPanel();
            }
        }
    }

    /**
     * Starts a new context within the same session. It draws a divider, sends a history-clear
     * event to the service on a worker thread, and archives the current ask/answer list. It then
     * installs a fresh initInput but carries over the session id and the same history object, so
     * the archived entries are kept.
     */
    public void clearChat(String sessionId, String requestId) {
        inputPanel.clearTags();
        // The manual-scroll flag is reset so the new divider scrolls into view.
        manualScroll.getAndSet(false);
        drawClearContextLine(requestId);
        moveScrollToBottom(false);
        ChatSystemEventParam param = ChatSystemEventParam.builder()
                .sessionId(sessionId)
                .requestId(requestId)
                .systemEvent(ChatSystemEventEnum.SESSION_HISTORY_CLEAR.getName())
                .build();
        ThreadUtil.execute(() -> {
            cosyService.chatSystemEvent(project, param);
        });
        AuthStatus status = LoginUtil.getAuthStatusCacheFirst(project);
        inputPanel.setState(status);
        archiveChatHistory();
        ChatHistory chatHistory = initInput.getChatHistory();
        initInput = ChatTaskUtil.getInitInput(project, getSessionTab());
        initInput.getChatContext().setSessionId(sessionId);
        initInput.setChatHistory(chatHistory);
        inputPanel.setTextFocus();
        ChatSessionUtil.updateRequestId(getSessionTypeEnum().getType());
    }

    /**
     * The divider panel is named from the request id; for example, request r1 gives
     * clearContext_r1.
     */
    protected void drawClearContextLine(String requestId) {
        drawLineWithMessage("Clear Context", "clearContext", requestId);
    }

    /**
     * A top matte border with a centred title draws a horizontal rule carrying the label. The
     * panel is named only when both the prefix and the request id are given.
     */
    protected void drawLineWithMessage(String message, String panelName, String requestId) {
        JPanel panel = new JPanel();
        panel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, ColorUtil.getAuxiliaryForegroundColor()),
                message, TitledBorder.CENTER, TitledBorder.DEFAULT_POSITION, null, ColorUtil.getAuxiliaryForegroundColor()));
        if (panelName != null && requestId != null) {
            panel.setName(panelName + "_" + requestId);
        }
        flowPanel.add(panel);
    }

    protected void drawLineWithKey(String key) {
        String message = CosyBundle.message(key);
        drawLineWithMessage(message, null, null);
    }

    /**
     * Moves the active asks into the archive, creating the archive list on first use, and installs
     * a new empty active list. For example, 3 active and 2 archived become 0 active and 5
     * archived. An empty active list leaves the history unchanged.
     */
    private void archiveChatHistory() {
        List<AskAnswer> toArchive = initInput.getChatHistory().getAskAnswerList();
        if (CollectionUtils.isNotEmpty(toArchive)) {
            if (initInput.getChatHistory().getArchivedAskAnswerList() == null) {
                initInput.getChatHistory().setArchivedAskAnswerList(new ArrayList<>());
            }
            initInput.getChatHistory().getArchivedAskAnswerList().addAll(toArchive);
            initInput.getChatHistory().setAskAnswerList(new ArrayList<>());
        }
    }

    /**
     * Builds a help request with no file context and a single /help task tag as its only input
     * element, so the question form shows the tag. chatAsk answers it locally from
     * ThemeUtil.loadHelpContent without calling the service.
     */
    public void showHelpAnswer() {
        inputPanel.clearTags();

        ApplicationManager.getApplication().invokeLater(() -> {
            ChatContext chatContext = ChatContext.builder().fileLanguage(FileUtil.getLanguageFileType(project))
                    .filePath("").sessionId(initInput.getChatContext().getSessionId()).range(null).methodContent(null)
                    .docContent(null).sourceCode(null).inputComplete(false).build();
            GenerateInput genInput = new GenerateInput(I18NConstant.CHAT_HELP_QUESTION, ChatTaskEnum.CHAT_HELP.getName(), chatContext);
            // 封装一个chatInputElement
            ChatAskInput chatAskInput = new ChatAskInput();
            List<ChatInputElement> elements = new ArrayList<>();
            ChatInputElement helpTagElement = new ChatInputElement();
            elements.add(helpTagElement);
            helpTagElement.setType("tag");
            helpTagElement.setTag(new TaskChatAskTag(ChatTaskEnum.CHAT_HELP.getName(), "/help"));
            chatAskInput.setChatInputElements(elements);
            genInput.setChatAskInput(chatAskInput);
            triggerAsk(genInput, ChatSessionUtil.getRequestId(getSessionTypeEnum().getType()));
        });
    }

    /**
     * Opens the tool window when it is hidden and records the session's first task type. For a
     * first-round question that carries code, it appends the code as a fenced block to the
     * displayed text only; the prompt sent stays the bare question. When the tool window is
     * missing, the method returns before the request-id update at the end.
     */
    protected void triggerAsk(GenerateInput input, String requestId) {
        if (project == null || input == null) {
            //do nothing
        } else {
            ToolWindow toolWindow = ToolWindowManager.getInstance(project).getToolWindow(Constants.PLUGIN_NAME);
            if (toolWindow == null) {   // there is no tool window, do nothing
                return;
            }
            if (!toolWindow.isVisible()) { // do show tool window
                SearchToolWindowFactory.showToolWindow(project);
            }
            if (StringUtils.isEmpty(initInput.getChatTask())
                    && StringUtils.isNotEmpty(input.getChatTask())) {
                initInput.setChatTask(input.getChatTask());
            }
            String displayText = input.getQuestion();
            // First round means a non-null history with an empty ask list. A null history does not
            // count here.
            boolean isFirstRoundChat = (input.getChatHistory() != null)
                    && CollectionUtils.isEmpty(input.getChatHistory().getAskAnswerList());
            boolean containsCode = input.getChatContext() != null
                    && StringUtils.isNotBlank(input.getChatContext().getSourceCode())
                    && StringUtils.isNotBlank(input.getChatContext().getFilePath());
            // For example, question "Explain" with code from a.py gives a display text of Explain
            // followed by a fence labelled with the extension that getPathExt returns for a.py.
            if (isFirstRoundChat && containsCode) {
                questionCodeWithExt = CodeWithExt.builder()
                        .content(input.getChatContext().getSourceCode())
                        .filePath(input.getChatContext().getFilePath())
                        .ext(FileUtil.getPathExt(input.getChatContext().getFilePath()))
                        .build();
                displayText = displayText
                        + "\n```" + FileUtil.getPathExt(input.getChatContext().getFilePath())
                        + "\n" + input.getChatContext().getSourceCode() + "\n" + "```";
            }
            prepareAndAsynchronousChat(input, input.getQuestion(), displayText, requestId);
        }
        ChatSessionUtil.updateRequestId(getSessionTypeEnum().getType());
    }

    /**
     * The answering flag is set synchronously, so a second Enter is queued at once. Creating the
     * panels and sending are deferred with invokeLater so layout settles first. prepareAnswer must
     * run before asynchronousChat because the latter uses the answerPanel it creates.
     */
    public void prepareAndAsynchronousChat(GenerateInput input,
                                           String prompt,
                                           String questionText,
                                           String requestId) {
        updateAnswering(true);
        ChatSessionUtil.updateAnsweringStatus(requestId);
        boolean isReply = ChatTaskUtil.isReply(input);
        String chatTask = getChatTaskForAsynchronousChat(input);
        // wait layout ok
        SwingUtilities.invokeLater(() -> {
            // prepare answer panel
            prepareAnswer(input, chatTask, questionText, requestId);
            asynchronousChat(input, isReply, chatTask, prompt, questionText, requestId);
        });
    }

    /**
     * Chooses the task to send; the result also selects the context builder in asynchronousChat. A
     * null result makes asynchronousChat log an error and send nothing.
     */
    protected abstract String getChatTaskForAsynchronousChat(GenerateInput input);

    /**
     * The previous answer's bottom panel is hidden before the new pair is added below it.
     */
    public void prepareAnswer(GenerateInput input, String chatTask, String questionText, String requestId) {
        if (answerPanel != null) {
            answerPanel.hideBottomPanel();
        }
        doPrepareAnswer(input, chatTask, questionText, requestId);
    }

    /**
     * Creates the question form and answer panel for this request, adds both to the flow and makes
     * them the current pair that live callbacks update.
     */
    protected void doPrepareAnswer(GenerateInput input, String chatTask, String questionText, String requestId) {
        ChatAskInput chatAskInput = input.getChatAskInput();
        SessionTypeEnum sessionTypeEnum = getSessionTypeEnum();
        answerPanel = new GenerateAnswerPanel(project, this, basePanel, chatTask, chatAskInput, sessionTypeEnum);
        String extraTextFormChatContext = getExtraTextFormChatContext(input, questionText);
        chatQuestionForm = new ChatQuestionForm(project, basePanel, extraTextFormChatContext, null, chatAskInput, requestId, chatTask, sessionTypeEnum.getType(), answerPanel);
        flowPanel.add(chatQuestionForm.getComponent());
        flowPanel.add(answerPanel.getComponent());
        // Deleting the pair stops the request when it is still in the answering map, removes it
        // from the request maps and re-enables sending. The welcome card is shown once the flow is
        // empty.
        chatQuestionForm.addDeleteListener(flowPanel, chatQuestionForm.getComponent(),
                answerPanel.getComponent(), () -> {
                    String sessionId = answerPanel.getSessionId();
                    Long timestamp = Objects.requireNonNull(ApplicationManager.getApplication()
                            .getUserData(CosyKey.REQUEST_ANSWERING)).get(requestId);
                    if (timestamp != null) {
                        log.warn("Stop chatting. sessionId=" + sessionId + ", requestId=" + requestId);
                        ApplicationManager.getApplication().invokeLater(
                                () -> cosyService.chatStop(project, ChatStopParam.builder().sessionId(sessionId).requestId(requestId).build()));
                        Objects.requireNonNull(ApplicationManager.getApplication()
                                .getUserData(CosyKey.REQUEST_TO_PROJECT)).remove(requestId);
                        Objects.requireNonNull(ApplicationManager.getApplication()
                                .getUserData(CosyKey.REQUEST_ANSWERING)).remove(requestId);
                        pauseGenerate(requestId, sessionId);
                    }
                    if (flowPanel.getComponents() == null || flowPanel.getComponents().length == 0) {
                        showWelcomeInfoPanel();
                    } else {
                        flowPanel.invalidate();
                        flowPanel.validate();
                        flowPanel.repaint();
                    }
                    return true;
                });
        chatQuestionForm.addRestoreListener();
        moveScrollToBottom(false);
    }

    /**
     * Returns the extra text shown with a question. Without structured input, or when the builder
     * produces nothing, it returns the original text. With no task or no builder it returns null.
     * A terminal DTO gives its content as a fence, for example "```\nls output```\n"; any other
     * DTO type gives an empty string.
     */
    protected String getExtraTextFormChatContext(GenerateInput input, String originDisplayText) {
        if (input == null || input.getChatAskInput() == null) {
            return originDisplayText;
        }
        if (input.getChatTask() == null) {
            return null;
        }
        BaseChatContextDtoBuilder builder = ChatContextDtoBuilderFactory.getChatContextDtoBuilder(input.getChatTask());
        if (builder == null) {
            return null;
        }
        Object chatContextObj = builder.build(input, originDisplayText);
        if (chatContextObj == null) {
            return originDisplayText;
        }
        String code = null;
        if (chatContextObj instanceof TerminalRelatedDto) {
            code = ((TerminalRelatedDto) chatContextObj).getTerminalContent();
        }
        StringBuilder textBuilder = new StringBuilder();
        if (StringUtils.isNotBlank(code)) {
            textBuilder.append("```").append("\n");
            textBuilder.append(code);
            textBuilder.append("```").append("\n");
        }
        return textBuilder.toString();
    }

    /**
     * Builds and sends the ask. It returns silently without a chat context and logs an error when
     * no context DTO can be built. The mode comes from the answer panel, but free-ask forces chat
     * and the agent task forces agent. The ask is recorded to history before sending because a
     * retry swaps in the previous question's context and task. The request runs on a background
     * task, and the timeout check is scheduled after queuing.
     */
    public void asynchronousChat(
            GenerateInput input,
            boolean isReply,
            String chatTask,
            String prompt,
            String questionText,
            String requestId
    ) {
        if (input == null || input.getChatContext() == null) {
            return;
        }
        input.setQuestion(prompt);
        Object chatContextDto = null;
        if (chatTask != null) {
            chatContextDto = ChatContextDtoBuilderFactory.getChatContextDtoBuilder(chatTask).build(input, questionText);
        }
        if (chatContextDto == null) {
            log.error("Chat context dto cannot build. Generate input = " + JSON.toJSONString(input));
            return;
        }

        manualScroll.getAndSet(false);
        hideWelcomeInfoPanel();

        log.debug("Chat context = " + JSONObject.toJSONString(chatContextDto));
        // The question text is rebuilt from the input elements and tags to form the display text
        // sent to the service.
        questionText = fillChatAskInputToQuestText(input, questionText);
        SessionTypeEnum sessionTypeEnum = getSessionTypeEnum();
        String chatMode = answerPanel.getChatMode();
        if (ChatTaskEnum.FREE_ASK.getName().equals(chatTask)) {
            chatMode = ChatMode.CHAT.getMode();
        } else if (ChatTaskEnum.AI_ASSISTANT_AGENT_TASK.getName().equals(chatTask)) {
            chatMode = ChatMode.AGENT.getMode();
        }
        // 纯问答模式下，忽略对.amd文件的解析
        if (Objects.equals(chatMode, ChatMode.CHAT.getMode()) && chatContextDto instanceof SimpleTextDto) {
            SimpleTextDto simpleTextDto = (SimpleTextDto) chatContextDto;
            if (simpleTextDto.getActiveFilePath() != null
                    && simpleTextDto.getActiveFilePath().endsWith(".amd")) {
                simpleTextDto.setActiveFilePath(null);
            }
        }
        ChatTaskUtil.configChatTaskExtraModel(project, input, sessionTypeEnum.getType());
        final ChatAskParam chatAskParam = ChatAskParam.builder()
                .chatTask(chatTask)
                .chatContext(chatContextDto)
                .requestId(requestId)
                .isReply(isReply)
                .source(1)
                .sessionId(input.getChatContext().getSessionId() == null
                        ? initInput.getChatContext().getSessionId()
                        : input.getChatContext().getSessionId())
                .codeLanguage(input.getChatContext().getFileLanguage())
                .questionText(questionText)
                .stream(Boolean.TRUE)
                .taskDefinitionType(input.getTaskDefinitionType())
                .extra(input.getExtra())
                .sessionType(sessionTypeEnum.getType())
                .targetAgent(input.getTargetAgent())
                .mode(chatMode)
                .pluginPayloadConfig(new PluginPayloadConfig(project))
                .shellType(CosyKey.PROJECT_SHELL_PATH_MAP.get(project.getBasePath()))
                .customModel(ChatTaskUtil.buildCustomModelParam())
                .build();

        // A missing history is created here so recordAskToHistory has a list to append to.
        if (initInput.getChatHistory() == null) {
            initInput.setChatHistory(new ChatHistory(new ArrayList<>(), new ArrayList<>()));
        }
        // For a retry, the recorded entry carries the earlier question's context and task, and
        // those replace the ones built above.
        AskAnswer askAnswer = recordAskToHistory(requestId, chatTask, input.getQuestion(), chatContextDto);
        if (askAnswer != null) {
            chatAskParam.setChatContext(askAnswer.getQuestionObject());
            chatAskParam.setChatTask(askAnswer.getChatTask());
        }

        // Clear previous round answer text for reuse generate panel
        answerPanel.clearText();
        // AWT moves a component already in the container to the end, so this keeps the answer
        // panel last in the flow.
        flowPanel.add(answerPanel.getComponent());
        answerPanel.setRequestId(requestId);
        answerPanel.setSessionId(chatAskParam.getSessionId());
        if (chatQuestionForm != null) {
            chatQuestionForm.setSessionId(chatAskParam.getSessionId());
        }
        // send query
        new Task.Backgroundable(project, I18NConstant.GENERATE_TIP) {
            // success stays false if chatAsk throws, in which case the panel is not revalidated.
            private boolean success = false;

            @Override
            public void run(@NotNull ProgressIndicator indicator) {
                chatAsk(chatAskParam);
                success = true;
            }

            @Override
            public void onFinished() {
                if (success) {
                    answerPanel.revalidate();
                }
            }
        }.queue();
        // The check runs the timeout constant's number of seconds after queuing, on the shared
        // scheduler.
        scheduleChatTimeout(requestId, input, COSY_AGENT_CHAT_TIMEOUT);
        // After a real ask the placeholder becomes a follow-up hint; a tag-specific placeholder
        // wins over the generic continue text. Help requests keep the current placeholder.
        if (!ChatTaskEnum.CHAT_HELP.getName().equals(chatAskParam.getChatTask())) {
            String placeHolderByTag = ChatAskTagUtil.getPlaceholderByTextArea(inputPanel.getChatTextArea());
            if (StringUtils.isNotBlank(placeHolderByTag)) {
                inputPanel.getChatTextArea().setPlaceholder(placeHolderByTag);
            } else {
                inputPanel.getChatTextArea().setPlaceholder(CosyBundle.message("chat.input.placeholder.normal.continue"));
            }
        }
    }

    /**
     * Returns null until the input panel, its operation panel and the mode chooser all exist;
     * after that, the mode selected in ModeService for this project.
     */
    public String getChatMode() {
        if (null == inputPanel
                || null == inputPanel.getInputOperationPanel()
                || null == inputPanel.getInputOperationPanel().getModeChooser()) {
            return null;
        } else {
            return ModeService.getInstance().getSelectionModeItem(project).getMode();
        }
    }

    /**
     * Removes the welcome card and marks the history as non-empty, so the tab switches from
     * welcome state to conversation state.
     */
    protected void hideWelcomeInfoPanel() {
        for (Component component : flowPanel.getComponents()) {
            if (component instanceof SystemMessageCard) {
                flowPanel.remove(component);
            }
        }
        inputPanel.setIsHistoryEmpty(false);
        ((WelcomeBgPanel) flowPanel).setShowTooltips(false);
    }

    /**
     * Rebuilds the text shown for a question. Text elements are copied as they are and tags are
     * wrapped in spaces. Without elements, the tag texts are joined by spaces and followed by the
     * plain text. Any extra context text is appended after that.
     */
    public String fillChatAskInputToQuestText(GenerateInput input, String questionText) {
        if (input.getChatAskInput() == null) {
            return questionText;
        }
        StringBuilder displayTextBuilder = new StringBuilder();
        ChatAskInput chatAskInput = input.getChatAskInput();
        if (CollectionUtils.isNotEmpty(chatAskInput.getChatInputElements())) {
            for (ChatInputElement element : chatAskInput.getChatInputElements()) {
                if (element.getType().equals("text")) {
                    displayTextBuilder.append(element.getText());
                } else if (element.getType().equals("tag")) {
                    displayTextBuilder.append(" ").append(element.getTag().getText()).append(" ");
                }
            }
        } else {
            if (CollectionUtils.isNotEmpty(chatAskInput.getTags())) {
                StringBuilder tagStrBuilder = new StringBuilder();
                for (ChatAskTag tag : input.getTags()) {
                    if (tagStrBuilder.length() > 0) {
                        tagStrBuilder.append(" ");
                    }
                    tagStrBuilder.append(tag.getText());
                }
                tagStrBuilder.append(" ");
                displayTextBuilder.append(tagStrBuilder);
            }
            if (StringUtils.isNotBlank(chatAskInput.getText())) {
                displayTextBuilder.append(chatAskInput.getText());
            }
        }
        String extraTextFormChatContext = getExtraTextFormChatContext(input, questionText);
        if (StringUtils.isNotBlank(extraTextFormChatContext)) {
            displayTextBuilder.append(extraTextFormChatContext);
        }
        // ignore start of space'/'
        String displayText = displayTextBuilder.toString();
        // A leading space before a slash command is dropped. For example, tag /explain then text
        // foo gives " /explain foo", which becomes "/explain foo".
        if (displayText.startsWith(" /")) {
            displayText = displayText.substring(1);
        }
        return displayText;
    }

    /**
     * Appends the ask for this request. A retry marker with a non-empty history removes the last
     * entry and reuses its question and context with the retry task. Any last entry still lacking
     * an answer is then dropped, so the list ends with at most one unanswered ask. For example,
     * [q1:a1, q2:null] plus q3 gives [q1:a1, q3:null]. A retry with an empty history stores the
     * marker itself.
     */
    private AskAnswer recordAskToHistory(String requestId, String chatTask, String question, Object questionObject) {
        List<AskAnswer> askAnswerList = initInput.getChatHistory().getAskAnswerList();
        // retry task only record once
        if ("<COSY::RETRY>".equals(question) && !askAnswerList.isEmpty()) {    // not first time retry ask
            int toRemove = askAnswerList.size() - 1;
            AskAnswer lastAskAnswer = askAnswerList.remove(toRemove);
            chatTask = ChatTaskEnum.RETRY_TASK.getName();
            question = lastAskAnswer.getQuestion();
            questionObject = lastAskAnswer.getQuestionObject();
        }
        AskAnswer askAnswer = AskAnswer.builder()
                .requestId(requestId)
                .chatTask(chatTask)
                .question(question)
                .questionObject(questionObject)
                .like(0)
                .build();
        if (!askAnswerList.isEmpty() && askAnswerList.get(askAnswerList.size() - 1).getAnswer() == null) {
            askAnswerList.remove(askAnswerList.size() - 1);
        }
        askAnswerList.add(askAnswer);
        return askAnswer;
    }

    /**
     * Runs on the background task thread. Help is answered locally. A failed service check shows a
     * restarting message with a retry of the initial question and clears the active history. A
     * disallowed auth status shows its message with a retry. Only when every check passes are the
     * stop button registered and the ask sent; the answer arrives through the callbacks, not
     * through the return value.
     */
    private void chatAsk(ChatAskParam chatAskParam) {
        // HELP task just show help context
        if (ChatTaskEnum.CHAT_HELP.getName().equals(chatAskParam.getChatTask())) {
            String helpTemplate = ThemeUtil.loadHelpContent();
            pushGenerate(chatAskParam.getRequestId(), chatAskParam.getSessionId(), helpTemplate, true, false, null, null);
            answerPanel.hideBottomPanel();
            updateAnswering(false);
            return;
        }
        // check if cosy status is ok
        if (!Cosy.INSTANCE.checkCosy(project, true)) {
            ApplicationManager.getApplication().invokeLater(() -> {
                pushGenerate(chatAskParam.getRequestId(), chatAskParam.getSessionId(), I18NConstant.COSY_RESTARTING,
                        true, false, null, null);
                initInput.getChatHistory().setAskAnswerList(new ArrayList<>());
                showFirstTimeRetryQuickAsk(initInput, DisplayTask.builder()
                        .displayText(I18NConstant.CHAT_ERROR_RETRY_TIPS)
                        .displayEnText(I18NConstant.CHAT_ERROR_RETRY_TIPS)
                        .prompt(initInput.getQuestion())
                        .build());
                enableSendButton();
                updateAnswering(false);
            });
            return;
        }
        // A fresh auth status is read here, not the cached one.
        AuthStatus status = LoginUtil.getAuthStatus(project);

        // check user status
        if (status != null && !status.isAllow()) {
            if (isNotLogin(status)) {
                log.warn("Not login when chatting, show welcome panel");
                showWelcomeInfoPanel(false);
                // When requireLogin returns false the method ends without a message; otherwise it
                // falls through to show the auth text with a retry.
                if(!UserAuthService.getInstance().requireLogin(project)) {
                    return;
                }
            }

            String message = AuthStatusUtil.generateAuthMessage(status);
            log.warn("Login status not allowed");
            if (StringUtils.isNotBlank(message)) {
                ApplicationManager.getApplication().invokeLater(() -> {
                    pushGenerate(chatAskParam.getRequestId(), chatAskParam.getSessionId(), message, true, false, null, null);
                    showRetryQuickAsk();
                    enableSendButton();
                });
            }
            return;
        }

        answerPanel.registerStopButton();

        ChatAskResult chatAskResult = cosyService.chatAsk(project, chatAskParam);
        if (chatAskResult != null) {
            log.info(String.format("chat result = %s %s", chatAskResult.getIsSuccess(), chatAskResult.getStatus()));
        }
    }

    /**
     * After the delay, checks whether the request is still answering and older than the timeout.
     * If it is, a stop is sent, the request is removed from all three request maps, the answer
     * panel is removed, a timeout divider is drawn and a retry is offered. A newer request in the
     * panel skips the check.
     */
    protected void scheduleChatTimeout(final String requestId, final GenerateInput input, long timeout) {
        SCHEDULED_EXECUTOR.schedule(() -> {
            if (answerPanel != null) {
                if (answerPanel.getRequestId() != null && !answerPanel.getRequestId().equals(requestId)) {
                    log.info("Answer panel request id not equals, skip timeout");
                    return;
                }
                Long timestamp = Objects.requireNonNull(ApplicationManager.getApplication()
                        .getUserData(CosyKey.REQUEST_ANSWERING)).get(requestId);
                Project project = Objects.requireNonNull(ApplicationManager.getApplication()
                        .getUserData(CosyKey.REQUEST_TO_PROJECT)).get(requestId);
                // project here shadows the field and is null when the request is not tracked. The
                // age test needs strictly more than 30 000 ms since the recorded timestamp.
                if (project != null && timestamp != null && System.currentTimeMillis() - timestamp > COSY_AGENT_CHAT_TIMEOUT * 1000L) {
                    log.info("Plugin chat timeout after " + COSY_AGENT_CHAT_TIMEOUT + "seconds. " +
                            "sessionId=" + answerPanel.getSessionId() + ", requestId=" + answerPanel.getRequestId());
                    // The stop uses the panel's ids as they are when the UI-thread task runs.
                    ApplicationManager.getApplication().invokeLater(
                            () -> cosyService.chatStop(project, ChatStopParam.builder().sessionId(answerPanel.getSessionId())
                                    .requestId(answerPanel.getRequestId()).build()));
                    Objects.requireNonNull(ApplicationManager.getApplication()
                            .getUserData(CosyKey.REQUEST_TO_PROJECT)).remove(requestId);
                    Objects.requireNonNull(ApplicationManager.getApplication()
                            .getUserData(CosyKey.REQUEST_TO_ANSWER_LIST)).remove(requestId);
                    Objects.requireNonNull(ApplicationManager.getApplication()
                            .getUserData(CosyKey.REQUEST_ANSWERING)).remove(requestId);
                    updateAnswering(false);
                    flowPanel.remove(answerPanel.getComponent());
                    drawLineWithKey("line.response.timeout");
                    // just show retry when there are more than one ask
                    if (initInput.getChatHistory().getAskAnswerList() == null
                            || initInput.getChatHistory().getAskAnswerList().size() == 1) {
                        // With one or no asks, the history is emptied and the retry resends the
                        // original question; with more asks, the retry marker is used.
                        initInput.getChatHistory().setAskAnswerList(new ArrayList<>());
                        showFirstTimeRetryQuickAsk(input, DisplayTask.builder()
                                .displayText(I18NConstant.CHAT_ERROR_RETRY_TIPS)
                                .displayEnText(I18NConstant.CHAT_ERROR_RETRY_TIPS)
                                .prompt(input.getQuestion())
                                .build());
                    } else {
                        showRetryQuickAsk();
                    }
                    enableSendButton();
                }
            }
        }, timeout, TimeUnit.SECONDS);
    }

    private void disableSendButton() {
        inputPanel.disableSendButton();
    }

    private void showFirstTimeRetryQuickAsk(GenerateInput input, DisplayTask retryContent) {
        List<DisplayTask> displayTasks = Collections.singletonList(retryContent);
        answerPanel.showQuickPanel(input, displayTasks);
    }

    /**
     * A status counts as not logged in when it has no state, is not-login or login-expired, or has
     * an empty user name. A null status returns false.
     */
    public boolean isNotLogin(AuthStatus status) {
        if (status != null) {
            return (status.getStatus() == null)
                    || (status.getStatus() == AuthStateEnum.NOT_LOGIN.getValue())
                    || (status.getStatus() == AuthStateEnum.LOGIN_EXPIRED.getValue())
                    || (StringUtils.isEmpty(status.getName()));
        }
        return false;
    }

    public abstract String getNewChatText();

    /**
     * The base class throws; subclasses that can scroll to an answer override this.
     */
    public void scrollToAnswerPanel(String requestId) {
        throw new UnsupportedOperationException();
    }

    /**
     * True with no history, an empty ask list, or exactly one ask whether answered or not. Two or
     * more asks give false.
     */
    public boolean isFirstRoundChatProcessing() {
        boolean noChatHistory = (initInput.getChatHistory() == null);
        boolean hasNotAsked = (initInput.getChatHistory() != null
                && CollectionUtils.isEmpty(initInput.getChatHistory().getAskAnswerList()));
        boolean askNotAnswered = (initInput.getChatHistory() != null
                && CollectionUtils.isNotEmpty(initInput.getChatHistory().getAskAnswerList())
                && initInput.getChatHistory().getAskAnswerList().size() == 1);
        return noChatHistory || hasNotAsked || askNotAnswered;
    }

    /**
     * True only for exactly one ask that already has an answer.
     */
    public boolean isFirstRoundChatFinished() {
        return (initInput.getChatHistory() != null
                && CollectionUtils.isNotEmpty(initInput.getChatHistory().getAskAnswerList())
                && initInput.getChatHistory().getAskAnswerList().size() == 1
                && initInput.getChatHistory().getAskAnswerList().get(0).getAnswer() != null);
    }

    public String getFirstRoundTask() {
        return initInput.getChatTask();
    }

    public void recoverSession(ChatSession chatSession) {
        doRecoverSession(chatSession);
        TelemetryService.getInstance().telemetrySessionId(project, TrackEventTypeEnum.CHAT_RECOVER_SESSION,
                UUID.randomUUID().toString(),
                initInput.getChatContext().getSessionId(), this.getSessionTypeEnum().getTelemetryType());
    }

    /**
     * Rebuilds the whole conversation from stored records. It clears request tracking and the
     * flow, then for each record adds a question form and a finished answer panel with references,
     * thinking, tool calls or test steps, and collects the ask/answer pairs. A history-clear
     * record draws the divider and archives the pairs collected so far. Finally the history and a
     * context carrying the session id replace those in initInput, and the meter is refreshed from
     * the last request.
     */
    protected void doRecoverSession(ChatSession chatSession) {
        // in case there are more sessions in one window
        clearProjectToRequest(project);
        flowPanel.removeAll();
        compactingMessagePanel = null;
        initInput = ChatTaskUtil.getInitInput(project, getSessionTab());
        ChatHistory chatHistory = new ChatHistory();
        List<AskAnswer> askAnswerList = new ArrayList<>();
        List<AskAnswer> toArchive = new ArrayList<>();
        String lastRequestId = null;
        ((WelcomeBgPanel) flowPanel).setShowTooltips(false);
        List<ToolCallSyncResult> toolCallInfos = null;
        // Tool calls are fetched once per assistant session, with a 10 000 ms limit, and every
        // record's panel receives the same list.
        if (SessionTypeEnum.ASSISTANT.getType().equals(chatSession.getSessionType())) {
            toolCallInfos = listToolCallInfo(project, chatSession.getSessionId());
        }
        for (ChatRecord chatRecord : chatSession.getChatRecords()) {
            // A history-clear record only draws the divider and archives the pairs collected so
            // far; it adds no panel and does not become the last request.
            if (ChatSystemEventEnum.SESSION_HISTORY_CLEAR.getName()
                    .equalsIgnoreCase(chatRecord.getChatTask())) {
                drawClearContextLine(chatRecord.getRequestId());
                toArchive.addAll(askAnswerList);
                askAnswerList = new ArrayList<>();
                inputPanel.setIsHistoryEmpty(true);
                continue;
            }
            lastRequestId = chatRecord.getRequestId();
            ChatAskInput chatAskInput = ChatSessionUtil.getChatAskInputFromRecord(chatRecord, project);
            String extraText = ChatSessionUtil.getExtraTextFromRecord(chatRecord);
            // This local answerPanel shadows the field, so recovery does not change which panel
            // receives live callbacks.
            GenerateAnswerPanel answerPanel = new GenerateAnswerPanel(project, this, basePanel, chatRecord.getChatTask(), chatAskInput, getSessionTypeEnum());
            answerPanel.setSessionId(chatRecord.getSessionId());
            answerPanel.setRequestId(chatRecord.getRequestId());
            ChatQuestionForm questionForm = new ChatQuestionForm(project, basePanel, extraText, new Date(chatRecord.getGmtCreate()), chatAskInput, chatRecord.getRequestId(), chatRecord.getChatTask(), getSessionTypeEnum().getType(), answerPanel);
            questionForm.setSessionId(chatRecord.getSessionId());
            if (chatRecord.getFilterStatus().equals(FilterStatusEnum.FILTERED.getStatus())) {
                questionForm.showChatFilteredMessage();
            }
            flowPanel.add(questionForm.getComponent());
            initInput.setChatTask(chatRecord.getChatTask());
            String extra = chatRecord.getExtra();
            JSONObject extraObj = null;
            List<ChatStep> testAgentSteps = null;
            if (StringUtils.isNotEmpty(extra)) {
                extraObj = JSON.parseObject(extra);
            }
            if (extraObj != null) {
                // Code-chunk references take priority; team-doc references are read only when the
                // record has no code chunks.
                Object codeChunkObj = extraObj.get(ChatStageParseKey.CODE_CHUNK.getKey());
                ChatReferenceChunk chunk = (ChatReferenceChunk) JSON.parseObject(JSON.toJSONString(codeChunkObj), ChatReferenceChunk.class);
                if (chunk != null && CollectionUtils.isNotEmpty(chunk.getChunks())) {
                    DefaultListModel<ChatReferenceItem> listModel = new DefaultListModel<>();
                    for (ChatReferenceItem item : chunk.getChunks()) {
                        item.setType(ChatStageParseKey.CODE_CHUNK.getKey());
                        listModel.addElement(item);
                    }
                    answerPanel.showReferencePanelForRecoverSession(listModel);
                } else {
                    recoverTeamDocsChunkFromSession(answerPanel, extraObj);
                }
                // 获取测试Agent返回的数据
                if (extraObj.containsKey("testAgentSteps")) {
                    // Saved unit-test agent steps are kept for the replay below.
                    testAgentSteps = extraObj.getJSONArray("testAgentSteps").toJavaList(ChatStep.class);
                }

            }
            if (StringUtils.isNotBlank(chatRecord.getReasoningContent())) {
                answerPanel.updateThinkingPanel(chatRecord.getReasoningContent(), true, true, null);
            }
            answerPanel.appendText(chatRecord.getAnswer(), true);
            // 恢复工具调用结果
            if (SessionTypeEnum.ASSISTANT.getType().equals(chatSession.getSessionType()) && CollectionUtils.isNotEmpty(toolCallInfos)) {
                recoverToolCallListFromSession(answerPanel, toolCallInfos);
            }
            // 恢复测试Agent的返回结果
            if (IntentionTypeEnum.UNITTEST.getValue().equals(chatRecord.getIntentionType()) && CollectionUtils.isNotEmpty(testAgentSteps)) {
                // Unit-test records replay their saved steps, each converted to a final status
                // since the run is over. Other non-chat records with extra data restore a file
                // list instead.
                testAgentSteps.forEach(step -> {
                    step.setStatus(ChatStepStatusEnum.convertToFinalState(step.getStatus()).getKey());
                    answerPanel.addOrUpdateStep(step, true);
                });
            } else if (null != chatRecord.getIntentionType() && !IntentionTypeEnum.CHAT.getValue().equals(chatRecord.getIntentionType()) && extraObj != null) {
                recoverFileListFromSession(answerPanel);
            }

            answerPanel.hideBottomPanel();
            answerPanel.renderLike(chatRecord.getLikeStatus());
            answerPanel.endGenerate();

            flowPanel.add(answerPanel.getComponent());
            questionForm.addDeleteListener(flowPanel, questionForm.getComponent(),
                    answerPanel.getComponent(), () -> {
                        if (flowPanel.getComponents() == null || flowPanel.getComponents().length == 0) {
                            showWelcomeInfoPanel();
                        } else {
                            flowPanel.invalidate();
                            flowPanel.validate();
                            flowPanel.repaint();
                        }
                        return true;
                    });
            questionForm.addRestoreListener();
            // The pair recorded next has no request id, unlike asks made live.
            inputPanel.setIsHistoryEmpty(false);
            // record ask and answer
            askAnswerList.add(AskAnswer.builder()
                    .chatTask(chatRecord.getChatTask())
                    .questionObject(chatRecord.getChatContext())
                    .question(chatRecord.getQuestion())
                    .answer(chatRecord.getAnswer())
                    .like(Integer.valueOf(chatRecord.getLikeStatus()))
                    .build());
        }
        flowPanel.invalidate();
        flowPanel.validate();
        flowPanel.repaint();

        // Archived pairs come before the last history-clear record and active pairs after it; for
        // example, [q1, clear, q2, q3] gives archive [q1] and active [q2, q3].
        chatHistory.setArchivedAskAnswerList(toArchive);
        chatHistory.setAskAnswerList(askAnswerList);
        initInput.setChatHistory(chatHistory);

        // The new context carries only the session id, file language and locale, and replaces the
        // context of the default input.
        ChatContext chatContext = ChatContext.builder()
                .sessionId(chatSession.getSessionId())
                .fileLanguage(FileUtil.getLanguageFileType(project))
                .localeLanguage(Locale.getDefault().getLanguage())
                .build();
        initInput.setChatContext(chatContext);
        updateAnswering(false);
        // lastRequestId is null when the session has only clear records, which resets the meter to
        // 0/0.
        queryAndUpdateContextUsage(chatSession.getSessionId(), lastRequestId);
    }

    /**
     * The base throws. doRecoverSession calls this for non-chat records with extra data, so a
     * subclass whose sessions reach that branch needs an override.
     */
    protected void recoverFileListFromSession(GenerateAnswerPanel answerPanel) {
        throw new UnsupportedOperationException();
    }

    /**
     * The base throws. doRecoverSession calls this for assistant sessions that have tool calls, so
     * subclasses with such sessions need an override.
     */
    protected void recoverToolCallListFromSession(GenerateAnswerPanel answerPanel, List<ToolCallSyncResult> toolCallInfos) {
        throw new UnsupportedOperationException();
    }

    /**
     * Works on the static project-to-request map keyed by project name. An empty map, or one that
     * already holds this project, returns with no change. When the map is non-empty and the lookup
     * finds no set, an empty set is registered and the method returns.
     */
    protected void clearProjectToRequest(Project project) {
        Map<String, String> requestToSessionTypeMap = ApplicationManager.getApplication().getUserData(CosyKey.REQUEST_TO_SESSION_TYPE);

        if (!CosyKey.PROJECT_TO_REQUEST.isEmpty() && !CosyKey.PROJECT_TO_REQUEST.containsKey(project.getName())) {
            Set<String> requestIdSet = CosyKey.PROJECT_TO_REQUEST.get(project.getName());
            if (requestIdSet == null) {
                CosyKey.PROJECT_TO_REQUEST.put(project.getName(), new HashSet<>());
                return;
            }
            // A request is cleared from the project, answer-list and answering maps only when it
            // is tracked and, if session types are recorded, belongs to this tab's session type.
            for (String requestId : requestIdSet) {
                if (ApplicationManager.getApplication().getUserData(CosyKey.REQUEST_TO_PROJECT) != null
                        && Objects.requireNonNull(ApplicationManager.getApplication().getUserData(CosyKey.REQUEST_TO_PROJECT))
                        .containsKey(requestId)) {
                    if (requestToSessionTypeMap != null) {
                        String sessionType = requestToSessionTypeMap.get(requestId);
                        if (!this.getSessionTypeEnum().getType().equals(sessionType)) {
                            continue;
                        }
                    }
                    Objects.requireNonNull(ApplicationManager.getApplication().getUserData(CosyKey.REQUEST_TO_PROJECT))
                            .remove(requestId);
                    Objects.requireNonNull(ApplicationManager.getApplication().getUserData(CosyKey.REQUEST_TO_ANSWER_LIST))
                            .remove(requestId);
                    Objects.requireNonNull(ApplicationManager.getApplication().getUserData(CosyKey.REQUEST_ANSWERING))
                            .remove(requestId);
                }
            }
        }
    }

    /**
     * Reads team_docs from the record's extra. Documents become a reference list; without
     * documents, a non-empty message is shown in the reference area.
     */
    private void recoverTeamDocsChunkFromSession(GenerateAnswerPanel answerPanel, JSONObject extraObj) {
        Object teamDocsObj = extraObj.get("team_docs");
        ChatReferenceTeamDocsHistory teamDocsHistory = (ChatReferenceTeamDocsHistory) JSON.parseObject(JSON.toJSONString(teamDocsObj), ChatReferenceTeamDocsHistory.class);
        if (teamDocsHistory == null) {
            return;
        }
        if (CollectionUtils.isNotEmpty(teamDocsHistory.getDocuments())) {
            DefaultListModel<ChatReferenceItem> listModel = ChatReferenceParser.transferDocItemToReferenceItem(teamDocsHistory.getDocuments());
            answerPanel.showReferencePanelForRecoverSession(listModel);
        } else if (StringUtils.isNotEmpty(teamDocsHistory.getMessage())) {
            answerPanel.showReferencePanelMessageForRecoverSession(teamDocsHistory.getMessage());
        }
    }

    public abstract void createNewTask(QoderToolWindowPanel toolWindowPanel);

    /**
     * The new-chat request of the tool window's title bar; the click location is not used.
     */
    public void createNewTask(QoderToolWindowPanel toolWindowPanel, Point location) {
        createNewTask(toolWindowPanel);
    }

    /**
     * Switches the tool window to this panel before resetting it.
     */
    public void createNewTaskDirectly(QoderToolWindowPanel toolPanel) {
        toolPanel.switchChatPanel(this);
        initFlowPanel();
    }

    /**
     * Resets to a new conversation with a fresh auth check. Tracked requests are dropped, input is
     * re-enabled, and the welcome card starts a new session; text, tags, the answering flag and
     * the meter are then cleared.
     */
    public void initFlowPanel() {
        clearProjectToRequest(project);
        enableInputPanel();
        enableSendButton();
        showWelcomeInfoPanel(true);
        inputPanel.clearTextArea();
        inputPanel.clearTags();
        updateAnswering(false);
        if (inputPanel.getInputOperationPanel() != null) {
            inputPanel.getInputOperationPanel().updateContextUsage(0, 0);
        }
    }

    /**
     * 获取工具调用结果
     *
     * @param project   项目
     * @param sessionId 会话ID
     * @return 工具调用结果列表
     */
    private List<ToolCallSyncResult> listToolCallInfo(Project project, String sessionId) {
        // Null for a blank session id or when the service check fails; otherwise the call waits up
        // to 10 000 ms.
        if (StringUtils.isBlank(sessionId)) {
            return null;
        }
        if (!Cosy.INSTANCE.checkCosy(project)) {
            return null;
        }

        return Cosy.INSTANCE.getLanguageService(project).listToolCallInfo(sessionId, 10000L);
    }

    /**
     * Entry point for asks started outside the input box. While an answer is generating it shows a
     * notice and returns. Otherwise it switches to this tab, clears the context when asked and
     * history exists, saves the editor selection, resets the recent-query index when tags are
     * present or the task has a mapped query text, and sends the ask.
     */
    protected void anyGenerate(SearchContext context, GenerateInput input, String requestId, Boolean clearContext) {
        if (input.getChatContext() == null) {
            log.warn("generate context is null");
            return;
        }
        if (!inputPanel.isSendEnabled()) {
            NotificationFactory.showInfoNotification(project,
                    CosyBundle.message("notifications.ask.when.generating"));
            return;
        }
        // change to target panel if needed
        project.getMessageBus().syncPublisher(QoderTabChangeNotifier.CHANGE_MAIN_TAB_NOTIFICATION)
                .changeTab(getSessionTab());
        // A new random request id labels the clear-context divider; the ask itself keeps the
        // caller's requestId.
        if (BooleanUtils.isTrue(clearContext)
                && CollectionUtils.isNotEmpty(initInput.getChatHistory().getAskAnswerList())) {
            clearChat(initInput.getChatContext().getSessionId(), UUID.randomUUID().toString());
        } else {
            inputPanel.clearTags();
        }
        recordSelectionCode(project);
        if (CollectionUtils.isEmpty(input.getTags())) {
            String text = InputConstants.CHAT_TASK_QUERY_MAP.get(input.getChatTask());
            if (text != null) {
                inputPanel.resetRecentQueryIndex();
            }
        } else {
            inputPanel.resetRecentQueryIndex();
        }
        triggerAsk(input, requestId);
    }

    /**
     * Stores the selected text under the project name in an application-wide map, creating the map
     * on first use; a later selection overwrites the earlier one. Returns the text, or null when
     * there is no editor or selection.
     */
    protected String recordSelectionCode(Project project) {
        Editor editor = EditorUtil.getSelectedEditorSafely(project);
        if (editor == null || editor.getSelectionModel().getSelectedText() == null) {
            return null;
        }
        SelectionModel selectionModel = editor.getSelectionModel();
        String code = selectionModel.getSelectedText();
        if (StringUtils.isEmpty(code)) {
            return null;
        }
        String projectName = project.getName();
        Map<String, String> map = ApplicationManager.getApplication().getUserData(CosyKey.PROJECT_FREE_INPUT_SELECTION_CODE_MAP);
        if (map == null) {
            map = new HashMap<>();
            map.put(projectName, code);
            ApplicationManager.getApplication().putUserData(CosyKey.PROJECT_FREE_INPUT_SELECTION_CODE_MAP, map);
        } else {
            if (!map.containsKey(projectName)) {
                map.put(projectName, code);
            } else {
                map.put(projectName, code);
            }
        }
        return code;
    }

    /**
     * The first task tag decides. Its text maps to a slash action, and an unmapped task tag is
     * treated as a custom command. For example, tags [file, task "/foo" unmapped] give the
     * custom-command action. Without a task tag the result is null.
     */
    protected String getActionId(List<ChatAskTag> tags) {
        String actionId = null;
        if (CollectionUtils.isNotEmpty(tags)) {
            List<ChatAskTag> taskTagList = tags.stream().filter(x -> x.getType().equals("task"))
                    .collect(Collectors.toList());
            if (CollectionUtils.isNotEmpty(taskTagList)) {
                actionId = InputConstants.TASK_SLASH_ACTION_MAP.get(taskTagList.get(0).getText());
                if (actionId == null) {
                    actionId = ActionConstants.TRIGGER_COSY_CUSTOM_COMMAND_ACTION;
                }
            }
        }
        return actionId;
    }

    /**
     * Handles Enter. An empty input is just cleared. An open suggestion takes the key and is
     * applied only if enabled. While the send button is disabled a toast explains why. Otherwise
     * the input is cleared and then queued when an answer is in progress, or sent through
     * triggerAskWithActionId.
     */
    protected void processEnterKey(String text) {
        List<ChatInputElement> elements = ChatTaskUtil.convertTextToElements(inputPanel.getChatTextArea());
        List<ChatAskTag> tags = ChatTaskUtil.getTagsByElements(elements);
        List<ChatContextTag> contextTags = inputPanel.inputTagsPanel.getTags();
        if (CollectionUtils.isEmpty(elements)) {
            inputPanel.clearTextArea();
            inputPanel.clearTags();
            return;
        }
        // trigger suggest prompt
        SuggestPromptPopupPanel suggestPromptPopupPanel = inputPanel.getChatInputSuggester().getSuggestPromptPopupPanel();
        // The suggestion check runs before the send check, so choosing a suggestion works even
        // while an answer is being generated.
        SuggestPrompt suggestPrompt = suggestPromptPopupPanel.chooseSuggestPromptSelection();
        if (suggestPrompt != null) {
            // choose suggestion prompt
            if (suggestPrompt.isEnabled()) {
                suggestPromptPopupPanel.triggerChooseSuggestPrompt(suggestPrompt);
            }
            return;
        }

        if (!inputPanel.isSendEnabled()) {
            // ignore when sending
            log.info("send button is not enabled");
            NotificationFactory.showToast(inputPanel.getInputOperationPanel().getSendLabel(),
                    MessageType.INFO, CosyBundle.message("notifications.send.button.answering"));
            return;
        }
        // Elements and context tags were captured above, so clearing the input here does not empty
        // the ask.
        inputPanel.clearAfterSent();
        ChatAskInput chatAskInput = new ChatAskInput();
        chatAskInput.setChatInputElements(elements);
        chatAskInput.setContextTags(contextTags);
        String actionId = getActionId(tags);
        // Input typed during an answer waits in the message queue, and stopGenerate sends it when
        // the answer ends.
        if (isAnswering.get()) {
            chatViewPanel.getMessageQueuePanel().offerMessage(new ChatMessageQueuePanel.ChatMessageItem(text, actionId, tags, chatAskInput));
        } else {
            triggerAskWithActionId(text, actionId, tags, chatAskInput);
        }
    }

    /**
     * Empty in the base class; subclasses that send typed input override it. stopGenerate calls it
     * for queued messages as well.
     */
    protected void triggerAskWithActionId(String text, String actionId, List<ChatAskTag> tags, ChatAskInput chatAskInput) {
    }

    /**
     * Acts only for this panel's session type, since every chat panel subscribes to the same
     * topic. The extension comes from the markdown language, falling back to the question code's
     * extension. The action runs with an event built on this panel's data context.
     */
    private void newFile(String content, String markdownLanguage, CodeWithExt questionCodeWithExt, Boolean isTestcase,
                         SessionTypeEnum sessionType) {
        if (sessionType == this.getSessionTypeEnum()) {
            String ext = LanguageUtil.guessExtensionByMarkdownLanguage(markdownLanguage);
            if (StringUtils.isBlank(ext) && questionCodeWithExt != null) {
                ext = questionCodeWithExt.getExt();
            }
            String sourceFilePath = null;
            if (questionCodeWithExt != null) {
                sourceFilePath = questionCodeWithExt.getFilePath();
            }
            NewFileAction newFileAction = new NewFileAction(project, content, isTestcase, ext, sourceFilePath);
            DataContext dataContext = DataManager.getInstance().getDataContext(basePanel);
            newFileAction.actionPerformed(new AnActionEvent(null, dataContext,
                    "EditorPopup", new Presentation(), ActionManager.getInstance(), 0));
        }
    }

    /**
     * Uses the same session-type filter and extension rules as newFile. The diff compares the
     * question's code, or empty text when there is none, with the answer code.
     */
    private void showDiff(String answerCode, String markdownLanguage, CodeWithExt questionCodeWithExt,
                          SessionTypeEnum sessionType) {
        if (sessionType == this.getSessionTypeEnum()) {
            String ext = LanguageUtil.guessExtensionByMarkdownLanguage(markdownLanguage);
            if (StringUtils.isBlank(ext) && questionCodeWithExt != null) {
                ext = questionCodeWithExt.getExt();
            }
            String sourceFilePath = null;
            String sourceContent = "";
            if (questionCodeWithExt != null) {
                sourceFilePath = questionCodeWithExt.getFilePath();
                sourceContent = questionCodeWithExt.getContent();
            }
            ShowDiffAction showDiffAction = new ShowDiffAction(project, sourceContent, answerCode, ext,
                    sourceFilePath);
            DataContext dataContext = DataManager.getInstance().getDataContext(basePanel);
            showDiffAction.actionPerformed(new AnActionEvent(null, dataContext,
                    "EditorPopup", new Presentation(), ActionManager.getInstance(), 0));
        }
    }

    /**
     * The current request is stopped only when it is still in the answering map. A stop for the
     * whole session is then requested later on the UI thread whenever the panel has a session id.
     */
    public void stopSessionChat() {
        if (answerPanel != null && answerPanel.getRequestId() != null) {
            Map<String, Long> map = ApplicationManager.getApplication().getUserData(CosyKey.REQUEST_ANSWERING);
            if (map != null) {
                Long answeringRequest = map.get(answerPanel.getRequestId());
                if (answeringRequest != null) {
                    answerPanel.stopChat();
                }
            }
        }
        if (answerPanel != null && answerPanel.getSessionId() != null) {
            StopSessionParam param = StopSessionParam.builder().sessionId(answerPanel.getSessionId()).build();
            ApplicationManager.getApplication().invokeLater(() ->
                    cosyService.stopSession(project, param));
        }
    }

    /**
     * Blocking variant that runs the stops on the caller's thread. requireNonNull throws here when
     * the answering map is absent, whereas stopSessionChat checks that map for null.
     */
    public void stopSessionChatSync() {
        if (answerPanel != null && answerPanel.getRequestId() != null) {
            Long answeringRequest = Objects.requireNonNull(ApplicationManager.getApplication()
                    .getUserData(CosyKey.REQUEST_ANSWERING)).get(answerPanel.getRequestId());
            if (answeringRequest != null) {
                answerPanel.stopChatSync();
            }
        }
        if (answerPanel != null && answerPanel.getSessionId() != null) {
            StopSessionParam param = StopSessionParam.builder().sessionId(answerPanel.getSessionId()).build();
            cosyService.stopSession(project, param);
        }
    }

    public void reloadTodoViewPanel(List<TaskItem> taskItems) {

    }

    /**
     * Empty hook; stopGenerate calls it after each finished request.
     */
    public void summaryTodoViewPanel() {

    }
}
