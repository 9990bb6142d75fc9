/*
 * Runs one chat tab of the tool window: a scrollable flow of question and answer panels above an
 * input area. A question passes through triggerAsk and prepareAndAsynchronousChat. On the event
 * thread these build a new question form and answerPanel, record the ask in initInput's history,
 * and send it from a background task with a scheduled timeout. Streaming callbacks for thinking,
 * text, steps and stop mostly ignore request ids other than the latest answerPanel's. initInput
 * carries the session id and history and is rebuilt by the welcome card, clearChat and session
 * recovery. isAnswering decides whether typed input is sent or queued.
 */
package com.tordenix.intellij.cosy.ui.chat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tordenix.intellij.qoder.chat.enums.ChatTaskEnum;
import com.tordenix.intellij.qoder.chat.enums.FilterStatusEnum;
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
import com.tordenix.intellij.qoder.chat.model.task.dto.TerminalRelatedDto;
import com.tordenix.intellij.qoder.common.BuildFeature;
import com.tordenix.intellij.qoder.common.CosyConfig;
import com.tordenix.intellij.cosy.constants.ActionConstants;
import com.tordenix.intellij.qoder.constants.CosyKey;
import com.tordenix.intellij.cosy.constants.InputConstants;
import com.tordenix.intellij.qoder.constants.QoderUrls;
import com.tordenix.intellij.qoder.core.Cosy;
import com.tordenix.intellij.qoder.core.lsp.LanguageWebSocketService;
import com.tordenix.intellij.qoder.core.lsp.model.model.AuthStateEnum;
import com.tordenix.intellij.qoder.core.lsp.model.model.AuthStatus;
import com.tordenix.intellij.qoder.core.lsp.model.model.AuthWhitelistStatusEnum;
import com.tordenix.intellij.qoder.core.lsp.model.model.ChatRecord;
import com.tordenix.intellij.qoder.core.lsp.model.model.ChatSession;
import com.tordenix.intellij.qoder.core.lsp.model.model.ChatStep;
import com.tordenix.intellij.qoder.core.lsp.model.model.IntentionTypeEnum;
import com.tordenix.intellij.qoder.core.lsp.model.params.GetChatSessionParams;
import com.tordenix.intellij.qoder.core.lsp.model.tool.ToolCallSyncResult;
import com.tordenix.intellij.qoder.search.enums.TrackEventTypeEnum;
import com.tordenix.intellij.qoder.search.result.SearchContext;
import com.tordenix.intellij.qoder.search.util.BackgroundAdaptUtil;
import com.tordenix.intellij.qoder.service.CosyService;
import com.tordenix.intellij.qoder.service.ModeService;
import com.tordenix.intellij.qoder.service.TelemetryService;
import com.tordenix.intellij.qoder.service.UserAuthService;
import com.tordenix.intellij.qoder.service.impl.CosyServiceImpl;
import com.tordenix.intellij.qoder.ui.notifications.GrantAuthorNotification;
import com.tordenix.intellij.qoder.ui.notifications.NotificationFactory;
import com.tordenix.intellij.cosy.ui.search.Constants;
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
import com.tordenix.intellij.qoder.ui.search.model.tag.ChatAskTag;
import com.tordenix.intellij.qoder.ui.search.model.tag.TaskChatAskTag;
import com.tordenix.intellij.qoder.ui.search.model.tool.task.TaskItem;
import com.tordenix.intellij.qoder.ui.search.topic.AuthLoginNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.AuthLogoutNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.AuthStateChangeNotifier;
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
import com.tordenix.intellij.qoder.util.StringUtils;
import com.tordenix.intellij.qoder.util.SwingUtil;
import com.tordenix.intellij.cosy.util.ThemeUtil;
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

import java.awt.Point;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JPanel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

import lombok.Getter;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.jetbrains.annotations.NotNull;

/**
 * 基础聊天面板类
 * 提供所有聊天面板的通用功能实现
 */
public abstract class BaseChatPanel {
    private final static Logger log = Logger.getInstance(BaseChatPanel.class);
    /**
     * Seconds passed by asynchronousChat to scheduleChatTimeout. The timeout task also compares
     * elapsed time against a fixed 30,000 ms. Changing this constant alone therefore moves when
     * the check runs, but not the threshold it applies.
     */
    protected static final int COSY_AGENT_CHAT_TIMEOUT = 30;  // 聊天超时时间（秒）
    /**
     * One static single-thread scheduler shared by every chat panel instance. All timeout checks
     * queue on it and run one after another, off the event thread.
     */
    protected static final ScheduledExecutorService SCHEDULED_EXECUTOR = Executors.newSingleThreadScheduledExecutor();

    /**
     * Root component of the tab. constructPanel puts the message scroll area in its CENTER and a
     * container holding the chat view and the input panel in its SOUTH.
     */
    @Getter
    protected JPanel basePanel;
    /**
     * Scroll area around flowPanel. Vertical bar as needed, no horizontal bar, so entries wrap to
     * the visible width.
     */
    protected JBScrollPane scrollPane;
    /**
     * Holds the conversation in order: system cards, question forms, answer panels and separator
     * lines. It is created as a WelcomeBgPanel, and showWelcomeInfoPanel, hideWelcomeInfoPanel and
     * doRecoverSession cast it back to that type.
     */
    protected JPanel flowPanel;
    protected Project project;
    /**
     * Answer panel of the most recent question. doPrepareAnswer replaces it for each ask, and the
     * streaming callbacks compare request ids against it, so output for superseded requests is
     * dropped.
     */
    @Getter
    protected GenerateAnswerPanel answerPanel;

    // 消息总线连接，用于订阅/发布事件
    protected MessageBusConnection messageBusConnection;
    /**
     * Set to true once the user wheels away from the bottom; moveScrollToBottom then skips
     * auto-scrolling unless forced. It is reset to false on every new ask and on clearChat.
     */
    protected AtomicBoolean manualScroll;

    // 退出登录前的会话ID，用于登录后恢复会话
    private volatile String lastSessionIdBeforeLogout;

    // 初始化的输入内容：问题 + 上下文
    @Getter
    protected GenerateInput initInput;
    /**
     * Service that carries chatAsk, chatStop, stopSession and system events. Each panel creates
     * its own instance in the constructor.
     */
    @Getter
    public CosyService cosyService;
    // 输入面板
    @Getter
    protected AskInputPanel inputPanel;
    /**
     * Question form paired with the current answerPanel. Callbacks fill its session and request
     * ids only while they are still null.
     */
    protected ChatQuestionForm chatQuestionForm;
    // 会话中第一轮聊天上下文代码
    @Getter
    public CodeWithExt questionCodeWithExt;
    /**
     * Type string of getSessionTypeEnum, fixed at construction.
     */
    @Getter
    protected String sessionType;
    protected ChatViewPanel chatViewPanel;
    /**
     * Taken from chatViewPanel in constructPanel, so it is the same component the chat view shows.
     */
    @Getter
    protected WorkingSpacePanel workingSpacePanel;
    /**
     * Ids of files an answer is changing. Every enableSendButton call clears the list.
     */
    protected List<String> applyingFileIds = new ArrayList<>();

    // 是否正在回答
    protected AtomicBoolean isAnswering;

    /**
     * 构造函数，初始化基础聊天面板
     *
     * @param project 项目实例
     */
    public BaseChatPanel(Project project) {
        // The abstract getSessionTypeEnum and getSessionTab are called here, before subclass field
        // initializers run, so overrides must not read subclass instance fields. The setup steps
        // keep a fixed order: configInputPanel must precede constructPanel, which places
        // inputPanel in the layout, and the background pass and message listeners come after all
        // components exist.
        this.project = project;
        this.sessionType = getSessionTypeEnum().getType();
        this.initInput = ChatTaskUtil.getInitInput(project, getSessionTab());
        this.cosyService = new CosyServiceImpl();
        this.manualScroll = new AtomicBoolean(false);
        this.isAnswering = new AtomicBoolean(false);

        // 初始化基础面板
        initBasePanel();

        // 配置滚动面板
        configScrollAndFlowPanel();

        // 配置输入面板
        configInputPanel();

        // 构建面板布局
        constructPanel();

        // 设置文本区域
        setupTextArea();

        // 配置 flowPanel 的 UI
        configFlowPanelUI();

        // 监听鼠标滚轮事件，控制手动滚动标志
        scrollPane.addMouseWheelListener(e -> {
            if (Objects.nonNull(inputPanel)) {
                inputPanel.invalidate();
                inputPanel.repaint();
            }
            // Only applies while the scrollbar is shown. Wheeling up sets manualScroll to true,
            // and reaching the bottom clears it again, so streaming resumes auto-scroll once the
            // user is back at the end.
            if (scrollPane.getVerticalScrollBar().isVisible()) {
                manualScroll.getAndSet(!SwingUtil.isScrollBarAtBottom(scrollPane));
            }
        });

        scrollPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        // 注册滚动条到管理器
        SwingManager.INSTANCE.registerComponent(project, getChatMainVerticalScrollbarKey(), scrollPane);

        // 注册消息总线监听器
        registerMessageListener();

        // Recolors nested JPanels to the tool window background. The callback returns false for
        // the input, context-tag and working-space panels and true for all others, and
        // RoundRectPanel instances keep their own color.
        SwingUtil.foreachChildComponentV2(basePanel, cp -> {
            if (cp instanceof AskInputPanel || cp instanceof ChatContextTagsPanel || cp instanceof WorkingSpacePanel) {
                return false;
            }
            if (cp instanceof JPanel && !(cp instanceof RoundRectPanel)) {
                cp.setBackground(ColorUtil.getToolWindowBackgroundColor());
            }
            return true;
        });

        // Keeps markdown panes inside the flow in step with the background color.
        BackgroundAdaptUtil.monitorMarkdownPaneColor(flowPanel);
    }

    /**
     * 初始化基础面板
     */
    protected void initBasePanel() {
        this.basePanel = new JPanel(new BorderLayout());
        this.basePanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    }

    /**
     * 配置滚动面板和流式面板
     */
    protected void configScrollAndFlowPanel() {
        // 创建带有背景的流式面板
        this.flowPanel = new WelcomeBgPanel();
        // 创建滚动面板
        this.scrollPane =
                new JBScrollPane(this.flowPanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    }

    /**
     * 配置输入面板
     */
    protected void configInputPanel() {
        // Must run before constructPanel, which adds inputPanel to the bottom container. The input
        // panel receives this chat panel and the session tab.
        this.inputPanel = new AskInputPanel(this.project, this, getSessionTab());
    }

    /**
     * 构建面板布局
     */
    protected void constructPanel() {
        // The working-space panel is taken from the chat view rather than created here, so both
        // fields refer to one component.
        this.chatViewPanel = new ChatViewPanel(this.project, this);
        this.workingSpacePanel = chatViewPanel.getWorkingSpacePanel();

        // 创建包含顶部面板和输入面板的容器
        JPanel containerPanel = new JPanel(new BorderLayout());
        // Inside the bottom container the chat view sits above the input panel. The container goes
        // to basePanel's SOUTH, and the scroll pane takes the remaining CENTER space.
        containerPanel.add(chatViewPanel, BorderLayout.NORTH);
        containerPanel.add(inputPanel, BorderLayout.SOUTH);

        // 将输入面板放在底部
        this.basePanel.add(containerPanel, BorderLayout.SOUTH);
        // 将滚动面板放在中间
        this.basePanel.add(scrollPane, BorderLayout.CENTER);

        workingSpacePanel.setVisible(false);
        chatViewPanel.getTodoViewPanel().setVisible(false);
        chatViewPanel.getMessageQueuePanel().setVisible(false);
    }

    /**
     * 配置 flowPanel 的 UI 样式
     */
    protected void configFlowPanelUI() {
        // BOTTOM alignment stacks children against the lower edge, so a short conversation sits
        // just above the input. Entries have an 8 px vertical gap and are stretched to full width
        // but not height; 12 px side padding keeps them off the edges.
        flowPanel.setLayout(new VerticalFlowLayout(VerticalFlowLayout.BOTTOM, 0, 8, true, false));
        flowPanel.setBorder(BorderFactory.createEmptyBorder(0, 12, 0, 12));
        flowPanel.setBackground(CosyColor.CHAT_QUESTION_BG_COLOR);
    }

    /**
     * 获取垂直滚动条的配置键
     *
     * @return 滚动条配置键
     */
    protected abstract String getChatMainVerticalScrollbarKey();

    /**
     * 设置文本区域
     */
    protected abstract void setupTextArea();

    /**
     * 切换面板时的处理
     *
     * @param toolWindowPanel 主面板
     */
    public void switchPanel(QoderToolWindowPanel toolWindowPanel) {
        // Only moves keyboard focus to the input; the tool window panel argument is not used here.
        inputPanel.setTextFocus();
    }

    /**
     * 注册消息监听器
     * 用于监听各种通知事件（如登录、登出、语言切换等）
     */
    protected void registerMessageListener() {
        // One project message bus connection carries all the subscriptions below. Thinking pushes,
        // login, logout and auth changes, tool window opening, language changes, and new-file and
        // diff requests each route to a method of this panel.
        this.messageBusConnection = this.project.getMessageBus().connect();

        // 订阅聊天思考流推送通知
        messageBusConnection.subscribe(ChatThinkingStreamPushNotifier.CHAT_THINKING_PUSH_NOTIFICATION, (ChatThinkingStreamPushNotifier) this::pushThinking);

        // 订阅认证相关通知
        messageBusConnection.subscribe(AuthLoginNotifier.AUTH_LOGIN_NOTIFICATION, (AuthLoginNotifier) this::notifyLoginAuth);
        messageBusConnection.subscribe(AuthLogoutNotifier.AUTH_LOGOUT_NOTIFICATION, (AuthLogoutNotifier) this::notifyLogoutAuth);
        messageBusConnection.subscribe(AuthStateChangeNotifier.AUTH_CHANGE_NOTIFICATION, (AuthStateChangeNotifier) this::notifyChangeAuth);

        // 订阅工具窗口打开通知
        messageBusConnection.subscribe(QoderOpenToolWindowNotifier.LINGMA_OPEN_TOOL_WINDOW_NOTIFIER_TOPIC,
                (QoderOpenToolWindowNotifier) this::handleOpenToolWindow);

        // 订阅语言切换通知
        messageBusConnection.subscribe(LanguageChangedNotifier.LANGUAGE_CHANGED_NOTIFIER, (LanguageChangedNotifier) this::updateUiTexts);

        // 订阅代码新建、差异显示通知
        messageBusConnection.subscribe(QoderCodeNewFileNotifier.LINGMA_CODE_NEW_FILE, (QoderCodeNewFileNotifier) this::newFile);
        // New-file and diff requests reach every subscribed panel. newFile and showDiff drop those
        // whose session type differs from this panel's.
        messageBusConnection.subscribe(QoderCodeDiffNotifier.LINGMA_CODE_DIFF, (QoderCodeDiffNotifier) this::showDiff);
    }

    /**
     * 推送生成内容到回答面板
     *
     * @param requestId    请求ID
     * @param sessionId    会话ID
     * @param value        生成的内容
     * @param overwrite    是否覆盖原有内容
     * @param refresh      是否刷新回答面板
     * @param intentionType 意图类型
     * @param sessionType  会话类型
     */
    protected void pushGenerate(String requestId, String sessionId, String value, Boolean overwrite,
                                Boolean refresh, String intentionType, String sessionType) {
        // Streamed text without an answer panel has nowhere to go, so the chunk is dropped with a
        // warning.
        if (answerPanel == null) {
            log.warn("Answer panel is not ready when pushGenerate");
            return;
        }
        answerPanel.setIntentionType(intentionType);
        // The first callback of a new answer adopts its ids when the panel has none yet. After
        // that the ids stay fixed, and only the matching request is written.
        if (answerPanel.getRequestId() == null
                || answerPanel.getSessionId() == null) {
            answerPanel.setRequestId(requestId);
            answerPanel.setSessionId(sessionId);
        }
        if (chatQuestionForm != null) {
            if (chatQuestionForm.getSessionId() == null) {
                chatQuestionForm.setSessionId(sessionId);
            }
        }
        // Appends value after optional clearing: overwrite clears the text and hides the state
        // panel, refresh only clears it. For example, overwrite=false and refresh=false add
        // another chunk to the existing text. overwrite=true replaces the text, as the help and
        // error messages do. Either flag also ends generation after the write. overwrite is
        // unboxed, so callers pass a non-null value.
        if (answerPanel.getRequestId().equals(requestId)) {
            answerPanel.updateGenerateState(CosyBundle.message("chat.answer.btn.generating"));
            answerPanel.doneThinking();
            if (overwrite) {
                answerPanel.clearText();
                answerPanel.hideGenerateStatePanel();
            } else if (BooleanUtils.isTrue(refresh)) {
                answerPanel.clearText();
            }
            answerPanel.appendText(value, false);
            // postGenerate is an empty hook in this class. It runs after each write to the current
            // answer and before the view scrolls.
            postGenerate();
            moveScrollToBottom(false);
            answerPanel.getComponent().invalidate();
            answerPanel.getComponent().repaint();
            if (BooleanUtils.isTrue(overwrite) || BooleanUtils.isTrue(refresh)) {
                answerPanel.endGenerate();
            }
        }
    }

    /**
     * 生成完成后的处理（子类可重写）
     */
    protected void postGenerate() {
    }

    /**
     * 移动滚动条到底部
     *
     * @param forceScroll 是否强制滚动
     */
    public void moveScrollToBottom(boolean forceScroll) {
        // Validating the flow and the scroll pane first makes the scrollbar maximum include newly
        // added content; without it the jump stops short of the last entry. Skipped while the user
        // has scrolled up, unless forceScroll is true.
        if (Boolean.TRUE.equals(forceScroll) || !manualScroll.get()) {
            this.flowPanel.validate();
            this.scrollPane.validate();
            this.scrollPane.getVerticalScrollBar().setValue(this.scrollPane.getVerticalScrollBar().getMaximum());
        }
    }

    /**
     * 推送思考过程内容
     *
     * @param requestId 请求ID
     * @param sessionId 会话ID
     * @param wholeText 完整文本
     * @param done      是否完成
     */
    protected void pushThinking(String requestId, String sessionId, String wholeText, boolean done) {
        // Same id adoption and matching as pushGenerate. The difference is that the thinking panel
        // receives the whole text so far instead of an appended chunk, and done marks the thinking
        // as complete.
        if (answerPanel == null) {
            return;
        }
        if (answerPanel.getRequestId() == null
                || answerPanel.getSessionId() == null) {
            answerPanel.setRequestId(requestId);
            answerPanel.setSessionId(sessionId);
        }
        if (chatQuestionForm != null) {
            if (chatQuestionForm.getSessionId() == null) {
                chatQuestionForm.setSessionId(sessionId);
            }
        }
        if (answerPanel.getRequestId().equals(requestId)) {
            answerPanel.updateGenerateState(CosyBundle.message("chat.answer.btn.generating"));
            answerPanel.updateThinkingPanel(wholeText, done, false, null);
            moveScrollToBottom(false);
            answerPanel.getComponent().invalidate();
            answerPanel.getComponent().repaint();
        }
    }

    /**
     * 停止生成，处理各种错误情况
     *
     * @param requestId   请求ID
     * @param sessionId   会话ID
     * @param statusCode  状态码
     * @param reason      原因
     * @param extra       额外信息
     */
    public void stopGenerate(String requestId, String sessionId, Integer statusCode, String reason,
                             Map<String, Object> extra) {
        // Final callback for a request. Status 200 stores the answer text in history, and any
        // other code writes a message into the answer. Both paths then share the cleanup at the
        // end, except when the Cosy check fails on success.
        if (answerPanel == null) {
            return;
        }
        // 如果请求ID不匹配，直接返回
        if (answerPanel.getRequestId() != null && !answerPanel.getRequestId().equals(requestId)) {
            return;
        }
        // 如果会话ID不匹配，直接返回
        if (initInput.getChatContext().getSessionId() != null && !initInput.getChatContext().getSessionId().equals(sessionId)) {
            return;
        }

        // intentType from extra decides overwrite. For the common agent intent, error text is
        // appended to what was already streamed; for every other intent it replaces it. Example:
        // an agent answer reading 'Done so far' with code 429 becomes 'Done so far', a newline and
        // the too-many-requests text. A non-agent answer shows only the message.
        String intentType = null == extra ? "" : StringUtils.objectToString(extra.get("intentType"));
        boolean isAgent = IntentionTypeEnum.COMMON_AGENT.getValue().equals(intentType);

        // Text and steps are read before any error text is pushed, so the blank checks and the
        // step border refer only to the streamed content.
        String answerText = answerPanel.getAnswerText();
        List<String> currentSteps = answerPanel.getCurrentSteps();
        // 根据状态码处理不同的情况
        if (statusCode != null && statusCode == 200) {
            // 正常完成
            if (!Cosy.INSTANCE.checkCosy(project, true)) {
                // Returning here skips the cleanup below, so the send button and isAnswering stay
                // as they were.
                return;
            }
            // Fills the answer of the last history entry, which asynchronousChat appended when
            // this ask was sent.
            recordAnswerToHistory(answerText);
        } else {
            // Closes the step area with a border before the error text is added, but only if steps
            // were shown.
            if (!currentSteps.isEmpty()) {
                answerPanel.appendChatStagePanelBottomBorder();
            }

            log.warn("Abnormal finish chat, code=" + (statusCode == null ? "null" : statusCode) + ", reason=" + reason);
            if (statusCode != null && statusCode == 429) {
                // 请求过多
                Objects.requireNonNull((Map<String, String>) ApplicationManager.getApplication().getUserData(CosyKey.REQUEST_TO_ANSWER_LIST)).remove(requestId);
                boolean overwrite = !isAgent;
                String message =
                        !overwrite && !org.apache.commons.lang3.StringUtils.isBlank(answerText) ? "\n" + I18NConstant.CHAT_TOO_MANY_REQUESTS
                                : I18NConstant.CHAT_TOO_MANY_REQUESTS;
                pushGenerate(requestId, sessionId, message, overwrite, false, intentType, null);
            } else if (statusCode != null && statusCode == 31404) {
                // 目录不存在错误
                boolean overwrite = !isAgent;
                String message = !overwrite && !org.apache.commons.lang3.StringUtils.isBlank(answerText) ? "\n"
                        + I18NConstant.DIRECTORY_NOT_EXISTED_ERROR : I18NConstant.DIRECTORY_NOT_EXISTED_ERROR;
                pushGenerate(requestId, sessionId, message, overwrite, false, intentType, null);
            } else if (statusCode != null && statusCode == 403) {
                // 权限错误
                String text = "";
                try {
                    // reason is parsed as JSON carrying an integer code. Codes 105 and 110 use
                    // fixed message keys. Codes 112 and 113 pick a highest-tier or plain variant
                    // from message.isHighestTier and insert message.pricingUrl, and 114 inserts a
                    // troubleshooting link. Unparseable reasons are logged and leave the text
                    // empty.
                    JSONObject reasonJson = JSON.parseObject(reason);
                    if (null != reasonJson) {
                        Integer code = reasonJson.getInteger("code");
                        if (null != code) {
                            if (code == 105) {
                                text = CosyBundle.message("error.login.timeout");
                            } else if (code == 110) {
                                text = CosyBundle.message("quota.daily.exceed.text");
                            } else {
                                String pricingUrl = null;
                                Boolean isHighestTier = null;
                                JSONObject message = reasonJson.getJSONObject("message");
                                if (null != message) {
                                    pricingUrl = message.getString("pricingUrl");
                                    isHighestTier = message.getBoolean("isHighestTier");
                                }
                                if (code == 112) {
                                    text = Boolean.TRUE.equals(isHighestTier)
                                            ? CosyBundle.message("quota.daily.limit.text.highest", pricingUrl)
                                            : CosyBundle.message("quota.daily.limit.text", pricingUrl);
                                } else if (code == 113) {
                                    text = Boolean.TRUE.equals(isHighestTier)
                                            ? CosyBundle.message("quota.basic.daily.limit.text.highest", pricingUrl)
                                            : CosyBundle.message("quota.basic.daily.limit.text.plain", pricingUrl);
                                } else if (code == 114) {
                                    text = CosyBundle.message("quota.same.person.text",
                                            QoderUrls.TROUBLESHOOTING_ACCOUNT_MANAGEMENT.getRealUrl());
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    log.warn("Failed to parse reason to json object: " + reason, e);
                }
                // Unlike most branches, this always appends with overwrite false, adding a newline
                // first when some answer text already exists.
                String message = org.apache.commons.lang3.StringUtils.isBlank(answerText) ? text : "\n" + text;
                pushGenerate(requestId, sessionId, message,
                        false, false, intentType, null);
            } else if (statusCode != null && statusCode == 406) {
                // 网络过滤
                boolean overwrite = !isAgent;
                String message = !overwrite && !org.apache.commons.lang3.StringUtils.isBlank(answerText) ? "\n" +
                        CosyBundle.message("net.filter.text") : CosyBundle.message("net.filter.text");
                pushGenerate(requestId, sessionId, message,
                        overwrite, false, intentType, null);
            } else if (statusCode != null && statusCode == 408) {
                // An empty chunk is pushed, so nothing visible is added beyond the common cleanup.
                pushGenerate(requestId, sessionId, "", false, false, intentType, null);
            } else if (statusCode != null && statusCode == 409) {
                // 重试错误
                boolean overwrite = !isAgent;
                String message = !overwrite && !org.apache.commons.lang3.StringUtils.isBlank(answerText) ? "\n" +
                        I18NConstant.CHAT_ERROR_RETRY_NO_HISTORY : I18NConstant.CHAT_ERROR_RETRY_NO_HISTORY;
                pushGenerate(requestId, sessionId, message,
                        overwrite, false, intentType, null);
            } else if (statusCode != null && statusCode == 40505) {
                // 功能调用不支持
                boolean overwrite = !isAgent;
                String message = !overwrite && !org.apache.commons.lang3.StringUtils.isBlank(answerText) ? "\n"
                        + I18NConstant.FUNCTION_CALL_UNSUPPORTED_ERROR : I18NConstant.FUNCTION_CALL_UNSUPPORTED_ERROR;
                pushGenerate(requestId, sessionId, message, overwrite, false, intentType, null);
            } else if (statusCode != null && statusCode == 500) {
                // 内部错误
                Objects.requireNonNull((Map<String, String>) ApplicationManager.getApplication().getUserData(CosyKey.REQUEST_TO_ANSWER_LIST)).remove(requestId);
                boolean overwrite = !isAgent;
                String message = !overwrite && !org.apache.commons.lang3.StringUtils.isBlank(answerText) ? "\n" +
                        I18NConstant.CHAT_INTERNAL_ERROR : I18NConstant.CHAT_INTERNAL_ERROR;
                pushGenerate(requestId, sessionId, message, overwrite, false, null, null);
            } else if (statusCode != null && statusCode == 601) {
                // 请求被拦截
                pushGenerate(requestId, sessionId, I18NConstant.CHAT_BLOCKED_BY_FILTER, false, false,
                        intentType, null);
            } else if (statusCode != null && statusCode.equals(Integer.valueOf("602"))) {
                // 命令未找到
                boolean overwrite = !isAgent;
                String text = CosyBundle.message("chat.command.not.found");
                String message = !overwrite && !org.apache.commons.lang3.StringUtils.isBlank(answerText) ? "\n" + text : text;
                pushGenerate(requestId, sessionId, message,
                        overwrite, false, intentType, null);
            } else if (statusCode != null && statusCode.equals(Integer.valueOf("400"))) {
                // 请求参数错误
                boolean overwrite = !isAgent;
                String message =
                        !overwrite && !org.apache.commons.lang3.StringUtils.isBlank(answerText) ? "\n" + I18NConstant.BYOK_BAD_REQUEST_ERROR
                                : I18NConstant.BYOK_BAD_REQUEST_ERROR;
                pushGenerate(requestId, sessionId, message, overwrite, false, intentType, null);
            } else if (statusCode != null && statusCode.equals(Integer.valueOf("401"))) {
                // 未授权
                boolean overwrite = !isAgent;
                String message =
                        !overwrite && !org.apache.commons.lang3.StringUtils.isBlank(answerText) ? "\n" + I18NConstant.BYOK_UNAUTHORIZED_ERROR
                                : I18NConstant.BYOK_UNAUTHORIZED_ERROR;
                pushGenerate(requestId, sessionId, message, overwrite, false, intentType, null);
            } else if (statusCode != null && statusCode.equals(Integer.valueOf("604"))) {
                // 测试代理方法配额不足
                boolean overwrite = !isAgent;
                // When extra holds testAgentMethodRemainQuota, the value is converted to an
                // integer and formatted into the message; otherwise a fixed text is used.
                if (extra != null && extra.containsKey("testAgentMethodRemainQuota")) {
                    String text = String.format(CosyBundle.message("test.agent.method.quota.insufficient.with.remained"),
                            NumberUtil.objectToInteger(extra.get("testAgentMethodRemainQuota")));
                    String message = !overwrite && !org.apache.commons.lang3.StringUtils.isBlank(answerText) ? "\n" + text : text;
                    pushGenerate(requestId, sessionId, message, overwrite, false, intentType, null);
                } else {
                    String text = CosyBundle.message("test.agent.method.quota.insufficient.without.remained");
                    String message = !overwrite && !org.apache.commons.lang3.StringUtils.isBlank(answerText) ? "\n" + text : text;
                    pushGenerate(requestId, sessionId, message, overwrite, false, intentType, null);
                }
            } else if (statusCode != null && statusCode.equals(Integer.valueOf("605"))) {
                // 测试代理过程异常
                boolean overwrite = !isAgent;
                String text = CosyBundle.message("test.agent.process.exception");
                String message = !overwrite && !org.apache.commons.lang3.StringUtils.isBlank(answerText) ? "\n" + text : text;
                pushGenerate(requestId, sessionId, message, overwrite, false, intentType, null);
            } else if (statusCode != null && statusCode == 90000) {
                boolean overwrite = !isAgent;
                String text = CosyBundle.message("chat.model.vision.not.support");
                String message = !overwrite && !org.apache.commons.lang3.StringUtils.isBlank(answerText) ? "\n" + text : text;
                pushGenerate(requestId, sessionId, message, overwrite, false, intentType, null);
            } else {
                boolean overwrite = !isAgent;
                Objects.requireNonNull((Map<String, String>) ApplicationManager.getApplication().getUserData(CosyKey.REQUEST_TO_ANSWER_LIST)).remove(requestId);
                // Any other code goes to ErrorMessageHandler, which turns the reason into the
                // displayed text.
                String text = ErrorMessageHandler.convertErrorMessage(project, requestId, reason, null);
                String message =
                        !overwrite && !org.apache.commons.lang3.StringUtils.isBlank(answerText) ? "\n" + text : text;
                pushGenerate(requestId, sessionId, message, overwrite, false, intentType, null);
            }
        }

        // 隐藏底部面板，停止所有步骤，结束生成
        answerPanel.hideBottomPanel();
        answerPanel.stopAllSteps();
        answerPanel.endGenerate();
        // 重新启用发送按钮
        enableSendButton();
        project.getMessageBus().syncPublisher(SimpleChatThinkingStreamStopNotifier.SIMPLE_CHAT_THINKING_STOP_NOTIFICATION).stop();
        inputPanel.setTextAreaPlaceholder();
        summaryTodoViewPanel();
        // isAnswering is cleared before polling, so the queue drains one message per finished
        // answer; the remaining messages wait for the next stop.
        isAnswering.set(false);
        if (chatViewPanel.getMessageQueuePanel().hasMessage()) {
            // In this class triggerAskWithActionId is empty, so sending the polled message depends
            // on a subclass override.
            ChatMessageQueuePanel.ChatMessageItem message = chatViewPanel.getMessageQueuePanel().pollMessage();
            if (null != message) {
                triggerAskWithActionId(message.getText(), message.getActionId(), message.getTags(), message.getChatAskInput());
            }
        }
    }

    /**
     * Builds a reply request carrying only the request and session ids.
     */
    private ChatReplyRequestParam getChatReplyRequestParam(String requestId, String sessionId) {
        ChatReplyRequestParam replyRequestParam = ChatReplyRequestParam.builder()
            .requestId(requestId)
            .sessionId(sessionId)
            .build();
        return replyRequestParam;
    }

    /**
     * 记录回答到历史记录
     *
     * @param answer 回答内容
     */
    private void recordAnswerToHistory(String answer) {
        // An empty list means no ask was recorded for this answer, so nothing is stored. Otherwise
        // the last entry receives the answer, which relies on recordAskToHistory having appended
        // the current ask last.
        List<AskAnswer> askAnswerList = initInput.getChatHistory().getAskAnswerList();
        if (askAnswerList.isEmpty()) {
            log.warn("askAnswerList size is 0");
            return;
        }
        AskAnswer lastAskAnswer = askAnswerList.get(askAnswerList.size() - 1);
        lastAskAnswer.setAnswer(answer);
    }

    /**
     * 显示重试快速提问
     */
    protected void showRetryQuickAsk() {
        // Offers one quick action whose prompt is the literal '<COSY::RETRY>'. recordAskToHistory
        // treats the same literal as a retry of the last entry when it arrives as the question.
        List<DisplayTask> displayTasks = new ArrayList<>();
        DisplayTask retryDisplayTask = DisplayTask.builder()
                .chatTask(ChatTaskEnum.RETRY_TASK.getName())
                .displayText(I18NConstant.CHAT_ERROR_RETRY_TIPS)
                .displayEnText(I18NConstant.CHAT_ERROR_RETRY_TIPS)
                .prompt("<COSY::RETRY>")
                .build();
        displayTasks.add(retryDisplayTask);
        answerPanel.showQuickPanel(initInput, displayTasks);
    }

    /**
     * 启用发送按钮
     */
    protected void enableSendButton() {
        // Besides re-enabling the button, the file id list is cleared and a disabled or read-only
        // text area is switched back on; an input that is already editable is left alone.
        inputPanel.enableSendButton();
        // 清空正在应用修改的文件ID
        applyingFileIds.clear();
        ChatInputTextArea textArea = inputPanel.getTextArea();
        if (null != textArea && (!textArea.isEnabled() || !textArea.isEditable())) {
            inputPanel.enableInputPanel();
        }
    }

    /**
     * 暂停生成
     *
     * @param requestId 请求ID
     * @param sessionId 会话ID
     */
    protected void pauseGenerate(String requestId, String sessionId) {
        // 启用发送按钮
        enableSendButton();
        // enableSendButton has already run by this point, so the send button comes back even when
        // no panel exists or the request id differs.
        if (answerPanel == null) {
            return;
        }
        // 如果请求ID不匹配，直接返回
        if (answerPanel.getRequestId() != null && !answerPanel.getRequestId().equals(requestId)) {
            return;
        }
        // 隐藏生成状态面板
        answerPanel.hideGenerateStatePanel();
        // 检查Cosy状态，如果异常则隐藏底部面板并滚动到底部
        if (!Cosy.INSTANCE.checkCosy(project, true)) {
            // When the Cosy check fails, the bottom panel is also hidden and the view follows the
            // end, unless the user has scrolled up.
            answerPanel.hideBottomPanel();
            moveScrollToBottom(false);
        }
    }

    /**
     * 处理步骤回调
     *
     * @param requestId 请求ID
     * @param sessionId 会话ID
     * @param chatStep  聊天步骤
     */
    protected void processStepCallback(String requestId, String sessionId, ChatStep chatStep) {
        // Unlike pushGenerate, this also fills a missing request id on the question form. Steps
        // for other requests are ignored; matching steps are added, or updated in place, with
        // auto-scroll.
        if (answerPanel != null) {
            if (answerPanel.getRequestId() == null
                    || answerPanel.getSessionId() == null) {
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
            // 如果请求ID不匹配，直接返回
            if (!answerPanel.getRequestId().equals(requestId)) {
                return;
            }
            answerPanel.addOrUpdateStep(chatStep, false);
            moveScrollToBottom(false);
        } else {
            log.warn("Answer panel is not ready when processStepCallback");
        }
    }

    /**
     * 处理登录认证通知
     *
     * @param status 认证状态
     */
    protected void notifyLoginAuth(AuthStatus status) {
        // 清除登录通知状态
        GrantAuthorNotification.clearLoginNotificationState(project);

        // 优先恢复退出登录前保存的会话
        if (status != null && status.isAllow() && lastSessionIdBeforeLogout != null) {
            // The saved id is cleared before recovery starts, so a later login event does not
            // recover the same session again. Recovery runs only for an allowed status; otherwise
            // a welcome card already on screen is refreshed.
            String sessionId = lastSessionIdBeforeLogout;
            lastSessionIdBeforeLogout = null;
            recoverSessionAfterLogin(sessionId);
        } else if (needShowSystemMessage()) {
            // 当前正显示系统消息时，刷新欢迎消息
            showWelcomeInfoPanel();
        }

        // 如果认证通过，启用输入面板
        if (status != null && status.isAllow()) {
            // Input is enabled and the send button state rechecked only for an allowed status. The
            // suggest prompt chooser below is reinitialised in every case.
            enableInputPanel();
            // 检查发送按钮状态，是否可以启用
            inputPanel.checkSendButtonState();
        }

        // 初始化建议提示选择器
        inputPanel.getChatInputSuggester().getSuggestPromptPopupPanel().initSuggestPromptChooser();
    }

    /**
     * The session id is saved only when a conversation is shown rather than the welcome card, so
     * that notifyLoginAuth can recover it. The input is cleared and the welcome card shown in
     * every case. Input is disabled only when the new status disallows use, and status must not be
     * null.
     */
    protected void notifyLogoutAuth(AuthStatus status) {
        // 登出前保存当前会话 ID
        if (!needShowSystemMessage() && initInput != null && initInput.getChatContext() != null) {
            lastSessionIdBeforeLogout = initInput.getChatContext().getSessionId();
        }

        inputPanel.clearAll();
        // 显示欢迎页面
        showWelcomeInfoPanel();

        // 如果认证不通过，禁用输入面板
        if (!status.isAllow()) {
            disableInputPanel();
        }
    }

    /**
     * An allowed status turns input and sending back on; otherwise a login notification is raised.
     * A welcome card already on screen is rebuilt so its text matches the new status.
     */
    private void notifyChangeAuth(AuthStatus status) {
        if (status.isAllow()) {
            enableInputPanel();
            enableSendButton();
            // 检查发送按钮状态
            inputPanel.checkSendButtonState();
        } else {
            // 未登录时显示登录提示
            GrantAuthorNotification.notifyNeedLogin(project, true);
        }
        if (needShowSystemMessage()) {
            showWelcomeInfoPanel();
        }
    }

    /**
     * 登录后恢复会话
     *
     * @param sessionId 会话ID
     */
    private void recoverSessionAfterLogin(String sessionId) {
        // Fetches the session on a pool thread with a 5,000 ms limit, then returns to the event
        // thread to publish a recover notification. Publishing is skipped if the project was
        // disposed in between. Sessions without records are not recovered, and failures are only
        // logged.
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
                        if (project.isDisposed()) {
                            return;
                        }
                        project.getMessageBus()
                                .syncPublisher(QoderSessionRecoverNotifier.SESSION_RECOVER_NOTIFICATION)
                                .recoverSession(session);
                    });
                }
            } catch (Exception e) {
                log.warn("Failed to recover session after login: " + e.getMessage(), e);
            }
        });
    }

    /**
     * 判断当前是否正在显示系统消息（欢迎消息）
     *
     * @return true 如果流式面板中存在系统消息
     */
    private boolean needShowSystemMessage() {
        // True when any SystemMessageCard is in the flow. The login, logout and auth handlers
        // treat that state as the welcome screen rather than a conversation.
        boolean showedMsg = false;
        for (Component component : flowPanel.getComponents()) {
            if (component instanceof SystemMessageCard) {
                showedMsg = true;
                break;
            }
        }
        return showedMsg;
    }

    /**
     * 禁用输入面板
     */
    protected void disableInputPanel() {
        if (Objects.isNull(inputPanel)) {
            return;
        }
        inputPanel.disableInputPanel();
    }

    /**
     * 启用输入面板
     */
    protected void enableInputPanel() {
        inputPanel.enableInputPanel();
    }

    /**
     * 获取会话类型枚举
     *
     * @return 会话类型枚举
     */
    public abstract SessionTypeEnum getSessionTypeEnum();

    /**
     * 获取会话标签
     *
     * @return 会话标签字符串
     */
    public abstract String getSessionTab();

    /**
     * 获取欢迎消息（子类必须实现）
     *
     * @return 欢迎消息字符串
     */
    public abstract String getWelcomeMessage();

    /**
     * 显示欢迎信息面板
     */
    protected void showWelcomeInfoPanel() {
        showWelcomeInfoPanel(false);
    }

    /**
     * 显示欢迎信息面板
     *
     * @param startup 是否是启动时调用
     */
    protected void showWelcomeInfoPanel(boolean startup) {
        // Replaces everything in the flow with one system card. At startup a fresh auth status is
        // fetched; otherwise the cached status is used first. A null status code is treated as not
        // logged in.
        flowPanel.removeAll();
        // 获取认证状态
        AuthStatus status;
        boolean needLoginOptions = false;
        if (startup) {
            status = LoginUtil.getAuthStatus(project);
        } else {
            status = LoginUtil.getAuthStatusCacheFirst(project);
        }
        if (status.getStatus() == null) {
            status.setStatus(AuthStateEnum.NOT_LOGIN.getValue());
        }
        String message;
        // For a logged-in user the whitelist value decides. PASS shows the subclass welcome text.
        // NO_LICENCE with an org id, an expired org order, org membership and a plain user each
        // get their own access message, filled with the user and org names.
        if (AuthStateEnum.LOGIN.getValue() == status.getStatus().intValue()) {
            // 已登录状态处理
            if (status.getWhitelist() != null && AuthWhitelistStatusEnum.PASS.getValue() == status.getWhitelist().intValue()) {
                message = getWelcomeMessage();
            } else if (status.getWhitelist() != null && AuthWhitelistStatusEnum.NO_LICENCE.getValue() == status.getWhitelist().intValue() && org.apache.commons.lang3.StringUtils.isNotBlank(status.getOrgId())) {
                message = CosyBundle.messageVpc("message.chat.login.require.licence.access");
            } else if (status.getWhitelist() != null && status.getWhitelist().intValue() == AuthWhitelistStatusEnum.ORG_ORDER_EXPIRED.getValue()) {
                message = String.format(CosyBundle.message("message.chat.answer.org.order.expired"), status.getName(), status.getOrgName());
            } else if (org.apache.commons.lang3.StringUtils.isNotBlank(status.getOrgId())) {
                message = String.format(AuthStatusUtil.getNoAccessMessageForOrgMember("message.chat.login.require.org.access"),
                        status.getName(), status.getOrgName());
            } else {
                message = String.format(CosyBundle.messageVpc("message.chat.login.require.access"), status.getName());
            }
        } else if (AuthStateEnum.NETWORK_ERROR.getValue() == status.getStatus().intValue()) {
            message = CosyBundle.message("message.chat.quick.network.error");
        } else if (AuthStateEnum.IP_BANNED_ERROR.getValue() == status.getStatus().intValue()) {
            message = CosyBundle.message("message.chat.login.ip.whitelist.error");
        } else if (AuthStateEnum.APP_DISABLED_ERROR.getValue() == status.getStatus().intValue()) {
            message = CosyBundle.message("message.chat.login.app.disabled.error");
        } else {
            // 未登录/登录过期状态 - 显示登录提示和方式选择
            if (CosyConfig.getFeature(BuildFeature.VPC_ENABLED.getKey(), false)) {
                // Not logged in or expired: login option buttons are added only when the VPC build
                // feature is off.
                message = CosyBundle.message("message.chat.not.login");
            } else {
                message = CosyBundle.message("message.chat.not.login.before.options");
                needLoginOptions = true;
            }
        }
        SystemMessageCard card = new SystemMessageCard(project, message);
        if (needLoginOptions) {
            card.addLoginOptions();
        }
        flowPanel.add(card);
        // 设置输入面板状态
        inputPanel.setState(status);

        ((WelcomeBgPanel) flowPanel).setShowTooltips(true);

        flowPanel.invalidate();
        flowPanel.validate();
        flowPanel.repaint();
        // Showing the welcome card starts a new conversation. isAnswering is cleared, initInput is
        // rebuilt with a fresh history and session, and the chat view is cleared. A new-session
        // telemetry event is then sent with a random event id.
        isAnswering.set(false);
        // 重置初始输入
        initInput = ChatTaskUtil.getInitInput(project, getSessionTab());
        if (null != chatViewPanel) {
            chatViewPanel.clear();
        }
        // 上报新会话事件
        TelemetryService.getInstance().telemetrySessionId(project,
                TrackEventTypeEnum.CHAT_NEW_SESSION,
                UUID.randomUUID().toString(), initInput.getChatContext().getSessionId(), getSessionTypeEnum().getTelemetryType());
    }

    /**
     * 处理打开工具窗口事件
     */
    private void handleOpenToolWindow() {
        inputPanel.setTextFocus();
    }

    /**
     * 更新 UI 文本（用于国际化）
     */
    protected void updateUiTexts() {
        // On a language change the placeholder and flow UI are refreshed, and a welcome card, if
        // present, is rebuilt in the new language. getComponents returns an array, so removing
        // inside the loop does not disturb the iteration; showWelcomeInfoPanel then clears and
        // refills the flow.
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
     * 清空聊天内容
     *
     * @param sessionId  会话ID
     * @param requestId  请求ID
     */
    public void clearChat(String sessionId, String requestId) {
        // Starts a new context without a new session. A separator is drawn, and the server
        // receives a history-clear event on a pool thread. Active history entries then move to the
        // archive, and initInput is rebuilt but keeps the session id and the history object.
        inputPanel.clearTags();
        manualScroll.getAndSet(false);
        drawClearContextLine(requestId);
        moveScrollToBottom(false);

        // 发送会话历史清空事件
        ChatSystemEventParam chatSystemEventParam = ChatSystemEventParam.builder()
                .sessionId(sessionId)
                .requestId(requestId)
                .systemEvent(ChatSystemEventEnum.SESSION_HISTORY_CLEAR.getName())
                .build();
        ThreadUtil.execute(() -> cosyService.chatSystemEvent(project, chatSystemEventParam));

        AuthStatus status = LoginUtil.getAuthStatusCacheFirst(project);
        inputPanel.setState(status);
        // archiveChatHistory must run before the history is captured, so the carried-over history
        // has an empty active list. Example: active [A, B] with no archive becomes archive [A, B]
        // and active []. The next ask then starts a fresh context, while A and B stay archived.
        archiveChatHistory();
        // 保留聊天历史和会话ID
        ChatHistory chatHistory = initInput.getChatHistory();
        initInput = ChatTaskUtil.getInitInput(project, getSessionTab());
        initInput.getChatContext().setSessionId(sessionId);
        initInput.setChatHistory(chatHistory);
        inputPanel.setTextFocus();
        // Updates the request id that ChatSessionUtil keeps for this session type.
        ChatSessionUtil.updateRequestId(getSessionTypeEnum().getType());
    }

    /**
     * 绘制清空上下文线
     *
     * @param requestId 请求ID
     */
    protected void drawClearContextLine(String requestId) {
        // The line is named 'clearContext_' plus the request id, for example 'clearContext_r1'.
        drawLineWithMessage("Clear Context", "clearContext", requestId);
    }

    /**
     * 绘制带消息的分隔线
     *
     * @param message 消息内容
     * @param panelName 面板名称
     * @param requestId 请求ID
     */
    protected void drawLineWithMessage(String message, String panelName, String requestId) {
        // A top-only matte line with the message as a centered title: justification 2 is
        // TitledBorder.CENTER and position 0 the default. A name is set only when both panelName
        // and requestId are given.
        JPanel panel = new JPanel();
        panel.setBorder(BorderFactory.createTitledBorder(
                BorderFactory.createMatteBorder(1, 0, 0, 0, ColorUtil.getAuxiliaryForegroundColor()), message, 2, 0, null,
                ColorUtil.getAuxiliaryForegroundColor()));
        // clearContext_requestId
        if (panelName != null && requestId != null) {
            panel.setName(panelName + "_" + requestId);
        }
        flowPanel.add(panel);
    }

    /**
     * 使用键绘制分隔线
     *
     * @param key 国际化键
     */
    protected void drawLineWithKey(String key) {
        // The message is looked up by bundle key, and these lines get no name.
        String message = CosyBundle.message(key);
        drawLineWithMessage(message, null, null);
    }

    /**
     * 归档聊天历史
     * 将当前的问答历史移动到归档列表中
     */
    private void archiveChatHistory() {
        // Creates the archive list on first use, appends the active entries after any earlier
        // archived ones, and starts a new empty active list. An empty active list leaves
        // everything unchanged.
        List<AskAnswer> toArchive = initInput.getChatHistory().getAskAnswerList();
        if (CollectionUtils.isNotEmpty(toArchive)) {
            if (Objects.isNull(initInput.getChatHistory().getArchivedAskAnswerList())) {
                initInput.getChatHistory().setArchivedAskAnswerList(new ArrayList<>());
            }
            initInput.getChatHistory().getArchivedAskAnswerList().addAll(toArchive);
            initInput.getChatHistory().setAskAnswerList(new ArrayList<>());
        }
    }

    /**
     * 显示帮助回答
     */
    public void showHelpAnswer() {
        // Builds the help question on the event thread with the current session id, no code
        // context and a single '/help' task tag element, then sends it through triggerAsk. chatAsk
        // later answers it from the help template instead of calling the service.
        inputPanel.clearTags();
        ApplicationManager.getApplication().invokeLater(() -> {
            ChatContext chatContext = ChatContext.builder()
                    .fileLanguage(FileUtil.getLanguageFileType(project))
                    .filePath("")
                    .sessionId(initInput.getChatContext().getSessionId())
                    .range(null)
                    .methodContent(null)
                    .docContent(null)
                    .sourceCode(null)
                    .inputComplete(false)
                    .build();
            GenerateInput genInput = new GenerateInput(I18NConstant.CHAT_HELP_QUESTION, ChatTaskEnum.CHAT_HELP.getName(), chatContext);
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
     * 触发询问
     *
     * @param input     生成输入
     * @param requestId 请求ID
     */
    protected void triggerAsk(GenerateInput input, String requestId) {
        // Does nothing without a project, an input or the plugin tool window. A hidden tool window
        // is opened first so the answer is visible.
        if (this.project != null && input != null) {
            ToolWindow toolWindow =
                    ToolWindowManager.getInstance(project).getToolWindow(Constants.PLUGIN_NAME);
            if (toolWindow == null) {
                return;
            }

            if (!toolWindow.isVisible()) {
                SearchToolWindowFactory.showToolWindow(project); // 确保插件工具窗口展开
            }

            // The first task of the conversation is kept in initInput, and getFirstRoundTask
            // returns it later.
            if (org.apache.commons.lang3.StringUtils.isEmpty(initInput.getChatTask()) && org.apache.commons.lang3.StringUtils.isNotEmpty(input.getChatTask())) {
                initInput.setChatTask(input.getChatTask());
            }

            String displayText = input.getQuestion();
            // First round means the input carries a history whose active list is empty; a null
            // history does not count.
            boolean isFirstRoundChat =
                    input.getChatHistory() != null && CollectionUtils.isEmpty(input.getChatHistory().getAskAnswerList());
            boolean containsCode = input.getChatContext() != null
                    && org.apache.commons.lang3.StringUtils.isNotBlank(input.getChatContext().getSourceCode())
                    && org.apache.commons.lang3.StringUtils.isNotBlank(input.getChatContext().getFilePath());
            // The code is appended to the displayed question as a fenced block tagged with the
            // extension from FileUtil.getPathExt. Example: question 'Explain' with code 'int x;'
            // from a file path yields 'Explain', a newline, an opening fence with the extension,
            // 'int x;' and a closing fence. The raw question, not this text, is sent as the
            // prompt.
            if (isFirstRoundChat && containsCode) {
                // 首轮对话中携带了代码，将代码作为问题的附属信息
                questionCodeWithExt =
                        CodeWithExt.builder().content(input.getChatContext().getSourceCode()).filePath(input.getChatContext().getFilePath())
                                .ext(FileUtil.getPathExt(input.getChatContext().getFilePath())).build();
                displayText = displayText + "\n```" + FileUtil.getPathExt(input.getChatContext().getFilePath()) + "\n"
                        + input.getChatContext().getSourceCode() + "\n```";
            }

            prepareAndAsynchronousChat(input, input.getQuestion(), displayText, requestId);
        }

        // Runs even when nothing was sent, so the stored request id for this session type is
        // updated on every call.
        ChatSessionUtil.updateRequestId(getSessionTypeEnum().getType());
    }

    /**
     * 准备并异步回答
     *
     * @param input       生成输入
     * @param prompt      提示语
     * @param questionText 问题文本
     * @param requestId   请求ID
     */
    public void prepareAndAsynchronousChat(GenerateInput input, String prompt, String questionText, String requestId) {
        // isAnswering is set on the caller's thread, so input arriving in the meantime is queued
        // by processEnterKey. Both steps run in one event-thread task, in this order, because
        // asynchronousChat reads the answerPanel that prepareAnswer creates.
        isAnswering.set(true);
        boolean isReply = ChatTaskUtil.isReply(input);

        String chatTask = getChatTaskForAsynchronousChat(input);
        // 在事件线程中先构建回答面板，再发起异步聊天
        SwingUtilities.invokeLater(() -> {
            prepareAnswer(input, chatTask, questionText, requestId);
            asynchronousChat(input, isReply, chatTask, prompt, questionText, requestId);
        });
    }

    /**
     * 获取异步聊天的任务类型（子类必须实现）
     *
     * @param input 生成输入
     * @return 任务类型字符串
     */
    protected abstract String getChatTaskForAsynchronousChat(GenerateInput input);

    /**
     * 准备回答
     *
     * @param input       生成输入
     * @param chatTask    聊天任务
     * @param displayText 显示文本
     * @param requestId   请求ID
     */
    public void prepareAnswer(GenerateInput input, String chatTask, String displayText, String requestId) {
        // 隐藏之前的底部面板
        if (answerPanel != null) {
            // Hides the bottom panel of the previous answer before a new one replaces the field.
            answerPanel.hideBottomPanel();
        }

        // 执行准备回答的具体操作
        doPrepareAnswer(input, chatTask, displayText, requestId);
    }

    /**
     * 执行具体的回答准备逻辑
     *
     * @param input       生成输入
     * @param chatTask    聊天任务
     * @param displayText 显示文本
     * @param requestId   请求ID
     */
    protected void doPrepareAnswer(GenerateInput input, String chatTask, String displayText, String requestId) {
        // Creates a new answer panel and question form for this request and appends both to the
        // flow. The field answerPanel now points at the new panel, so later callbacks for older
        // requests fail the id checks.
        ChatAskInput chatAskInput = input.getChatAskInput();
        SessionTypeEnum sessionTypeEnum = getSessionTypeEnum();
        answerPanel =
                new GenerateAnswerPanel(project, this, basePanel, chatTask, chatAskInput, sessionTypeEnum);

        String extraTextFormChatContext = getExtraTextFormChatContext(input, displayText);

        // 创建表单面板
        chatQuestionForm =
                new ChatQuestionForm(project, basePanel, extraTextFormChatContext, null, chatAskInput, requestId, chatTask, sessionTypeEnum.getType(), answerPanel);
        // 添加表单和回答面板到流式布局
        flowPanel.add(chatQuestionForm.getComponent());
        flowPanel.add(answerPanel.getComponent());
        // 为表单添加删除监听器
        chatQuestionForm.addDeleteListener(flowPanel, chatQuestionForm.getComponent(), answerPanel.getComponent(),
                () -> {
                    // 如果该请求仍在回答中，停止回答
                    String sessionId = answerPanel.getSessionId();
                    // Deleting the pair stops the request only if REQUEST_ANSWERING still holds a
                    // start time for it. In that case chatStop is sent on the event thread, the
                    // request's map entries are removed, and pauseGenerate restores the input.
                    // Once the flow is empty, the welcome card is shown.
                    Long timestamp =
                            (Long) Objects.requireNonNull((Map<String, Long>) ApplicationManager.getApplication().getUserData(CosyKey.REQUEST_ANSWERING)).get(requestId);
                    if (timestamp != null) {
                        log.warn("Stop chatting. sessionId=" + sessionId + ", requestId=" + requestId);
                        // 调用停止服务
                        ApplicationManager.getApplication().invokeLater(() -> cosyService.chatStop(project,
                                ChatStopParam.builder().sessionId(sessionId).requestId(requestId).build()));
                        Objects.requireNonNull((Map<String, Project>) ApplicationManager.getApplication().getUserData(CosyKey.REQUEST_TO_PROJECT)).remove(requestId);
                        Objects.requireNonNull((Map<String, Long>) ApplicationManager.getApplication().getUserData(CosyKey.REQUEST_ANSWERING)).remove(requestId);
                        // 暂停生成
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
        // 滚动面板到底部
        moveScrollToBottom(false);
    }

    /**
     * 从聊天上下文获取额外文本
     *
     * @param input          生成输入
     * @param originDisplayText 原始显示文本
     * @return 额外文本
     */
    protected String getExtraTextFormChatContext(GenerateInput input, String originDisplayText) {
        // With a chat ask input, the DTO built for the task decides the extra text: a
        // TerminalRelatedDto adds its terminal content as a fenced block, and any other DTO gives
        // an empty string. Without an ask input, or when no DTO is built, the original text is
        // returned. Example: terminal content 'ls -l' plus a newline becomes a fence, that content
        // and a closing fence.
        if (input != null && input.getChatAskInput() != null) {
            Object chatContextObj = ChatContextDtoBuilderFactory.getChatContextDtoBuilder(input.getChatTask()).build(input,
                    originDisplayText);
            if (chatContextObj == null) {
                return originDisplayText;
            }
            String code = null;
            if (chatContextObj instanceof TerminalRelatedDto) {
                code = ((TerminalRelatedDto) chatContextObj).getTerminalContent();
            }
            StringBuilder textBuilder = new StringBuilder();
            // 终端内容以代码块形式附加
            if (org.apache.commons.lang3.StringUtils.isNotBlank(code)) {
                textBuilder.append("```\n");
                textBuilder.append(code);
                textBuilder.append("```\n");
            }
            return textBuilder.toString();
        }
        return originDisplayText;
    }

    /**
     * 异步聊天请求
     *
     * @param input          生成输入
     * @param isReply        是否为回复
     * @param chatTask       聊天任务类型
     * @param prompt         提示内容
     * @param questionText   问题文本
     * @param requestId      请求ID
     */
    public void asynchronousChat(GenerateInput input, boolean isReply, String chatTask, String prompt,
                                 String questionText, String requestId) {
        // Returns without sending when there is no chat context, or when no DTO can be built for
        // the task.
        if (input == null || input.getChatContext() == null) {
            return;
        }

        // The question is replaced by the prompt before the DTO is built and before
        // recordAskToHistory reads it.
        input.setQuestion(prompt);

        Object dto = null;
        if (chatTask != null) {
            dto = ChatContextDtoBuilderFactory.getChatContextDtoBuilder(chatTask).build(input, questionText);
        }

        if (dto == null) {
            log.error("Chat context dto cannot build. Generate input = " + JSON.toJSONString(input));
            return;
        }

        // Sending a new question resumes auto-scroll and removes the welcome card.
        manualScroll.getAndSet(false);
        hideWelcomeInfoPanel();

        log.debug("Chat context = " + JSONObject.toJSONString(dto));
        // 将聊天输入填充到问题文本中
        questionText = fillChatAskInputToQuestText(input, questionText);

        // By this point the question text has been rebuilt from the ask input's elements or tags.
        // The session type feeds both the task configuration and the request parameters below.
        SessionTypeEnum sessionTypeEnum = getSessionTypeEnum();
        ChatTaskUtil.configChatTaskExtraModel(project, input, sessionTypeEnum.getType());

        // 构建聊天请求参数
        ChatAskParam chatAskParam = ChatAskParam.builder()
                .chatTask(chatTask)
                .chatContext(dto)
                .requestId(requestId)
                .isReply(isReply)
                .source(1)
                .sessionId(input.getChatContext().getSessionId() == null ?
                        initInput.getChatContext().getSessionId()
                        : input.getChatContext().getSessionId())
                .codeLanguage(input.getChatContext().getFileLanguage())
                .questionText(questionText)
                .stream(true)
                .taskDefinitionType(input.getTaskDefinitionType())
                .extra(input.getExtra())
                .sessionType(sessionTypeEnum.getType())
                .targetAgent(input.getTargetAgent())
                .mode(answerPanel.getChatMode())
                .pluginPayloadConfig(new PluginPayloadConfig(project))
                .shellType(CosyKey.PROJECT_SHELL_PATH_MAP.get(project.getBasePath()))
                .customModel(ChatTaskUtil.buildCustomModelParam())
                .build();

        // A missing history is created with empty active and archived lists before the ask is
        // recorded.
        if (initInput.getChatHistory() == null) {
            initInput.setChatHistory(new ChatHistory(new ArrayList<>(), new ArrayList<>()));
        }
        // 记录请求到历史记录
        AskAnswer askAnswer = recordAskToHistory(requestId, chatTask, input.getQuestion(), dto);
        // For a retry, recordAskToHistory returns the previous question's context and the retry
        // task. These replace the values built for this call.
        if (askAnswer != null) {
            chatAskParam.setChatContext(askAnswer.getQuestionObject());
            chatAskParam.setChatTask(askAnswer.getChatTask());
        }

        // Clearing the text and adding the component again moves the answer to the end of the
        // flow, because Container.add first removes a component from its current parent.
        answerPanel.clearText();
        flowPanel.add(answerPanel.getComponent());
        // 更新回答面板的会话ID和请求ID
        answerPanel.setRequestId(requestId);
        // Ids are set here directly, so streaming callbacks match this request from the first
        // chunk. The session id is the input's own, or the one in initInput when that is null.
        answerPanel.setSessionId(chatAskParam.getSessionId());
        if (chatQuestionForm != null) {
            chatQuestionForm.setSessionId(chatAskParam.getSessionId());
        }

        // 在后台任务中执行聊天请求
        ChatAskParam finalChatAskParam = chatAskParam;
        // chatAsk runs off the event thread under a progress indicator. onFinished runs on the
        // event thread and revalidates the answer only when chatAsk returned without throwing.
        new Task.Backgroundable(project, I18NConstant.GENERATE_TIP) {
            private boolean success = false;

            @Override
            public void run(@NotNull ProgressIndicator indicator) {
                chatAsk(finalChatAskParam);
                success = true;
            }

            @Override
            public void onFinished() {
                if (success) {
                    answerPanel.revalidate();
                }
            }
        }.queue();

        // 调度聊天超时任务
        scheduleChatTimeout(requestId, input, COSY_AGENT_CHAT_TIMEOUT);

        // After a normal ask the placeholder switches to a tag-specific hint, or to the
        // continue-chat text when the tags give none. The help task leaves it unchanged.
        if (!ChatTaskEnum.CHAT_HELP.getName().equals(chatAskParam.getChatTask())) {
            String placeHolderByTag = ChatAskTagUtil.getPlaceholderByTextArea(inputPanel.textArea);
            if (org.apache.commons.lang3.StringUtils.isNotBlank(placeHolderByTag)) {
                inputPanel.textArea.setPlaceholder(placeHolderByTag);
            } else {
                inputPanel.textArea.setPlaceholder(CosyBundle.message("chat.input.placeholder.normal.continue"));
            }
        }
    }

    /**
     * 获取当前聊天模式
     *
     * @return 聊天模式字符串
     */
    public String getChatMode() {
        // Returns null until the input panel, its operation panel and its mode chooser all exist.
        // After that the selected mode comes from ModeService for this project.
        if (Objects.isNull(this.inputPanel) || Objects.isNull(this.inputPanel.getInputOperationPanel()) || Objects.isNull(this.inputPanel.getInputOperationPanel().getModeChooser())) {
            return null;
        }
        return ModeService.getInstance().getSelectionModeItem(project).getMode();
    }

    /**
     * 隐藏欢迎信息面板
     */
    protected void hideWelcomeInfoPanel() {
        // Removes every system card, tells the input the history is no longer empty, and turns off
        // the background tooltips.
        for (Component component : flowPanel.getComponents()) {
            if (component instanceof SystemMessageCard) {
                flowPanel.remove(component);
            }
        }
        inputPanel.setIsHistoryEmpty(false);
        ((WelcomeBgPanel) flowPanel).setShowTooltips(false);
    }

    /**
     * 将聊天输入填充到问题文本中
     *
     * @param input          生成输入
     * @param questionText   问题文本
     * @return 填充后的问题文本
     */
    private String fillChatAskInputToQuestText(GenerateInput input, String questionText) {
        // Without an ask input the text is returned unchanged. Otherwise the question text is
        // rebuilt from scratch, and the passed text contributes only through the extra-context
        // step at the end.
        if (input.getChatAskInput() == null) {
            return questionText;
        }

        StringBuilder displayTextBuilder = new StringBuilder();
        ChatAskInput chatAskInput = input.getChatAskInput();

        if (CollectionUtils.isNotEmpty(chatAskInput.getChatInputElements())) {
            // Elements keep their order: text is copied as is, and each tag is padded with spaces.
            // Example: text 'fix ', tag '/test', text 'this' gives 'fix  /test this'.
            for (ChatInputElement element : chatAskInput.getChatInputElements()) {
                if (element.getType().equals("text")) {
                    displayTextBuilder.append(element.getText());
                } else if (element.getType().equals("tag")) {
                    displayTextBuilder.append(" ").append(element.getTag().getText()).append(" ");
                }
            }
        } else {
            // Without elements, the input's tags are joined by single spaces with one trailing
            // space, and the plain text follows. Example: tags '/a' and '/b' with text 'go' give
            // '/a /b go'.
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
            if (org.apache.commons.lang3.StringUtils.isNotBlank(chatAskInput.getText())) {
                displayTextBuilder.append(chatAskInput.getText());
            }
        }

        // Terminal content, when present, is appended after the text as a fenced block.
        String extraTextFormChatContext = getExtraTextFormChatContext(input, questionText);
        if (org.apache.commons.lang3.StringUtils.isNotBlank(extraTextFormChatContext)) {
            displayTextBuilder.append(extraTextFormChatContext);
        }
        return displayTextBuilder.toString();
    }

    /**
     * 记录请求到历史记录
     *
     * @param requestId      请求ID
     * @param chatTask       聊天任务
     * @param question       问题
     * @param questionObject 问题对象
     * @return 记录的AskAnswer对象
     */
    private AskAnswer recordAskToHistory(String requestId, String chatTask, String question, Object questionObject) {
        // Appends the new ask as the last active entry, with like 0 and no answer yet.
        // stopGenerate later fills in the answer through recordAnswerToHistory.
        List<AskAnswer> askAnswerList = initInput.getChatHistory().getAskAnswerList();

        // 处理重试任务
        if ("<COSY::RETRY>".equals(question) && !askAnswerList.isEmpty()) {
            // A retry pops the last entry, reuses its question and question object, and switches
            // the task to RETRY_TASK. With an empty list the literal is recorded as an ordinary
            // question.
            int toRemove = askAnswerList.size() - 1;
            AskAnswer lastAskAnswer = askAnswerList.remove(toRemove);
            chatTask = ChatTaskEnum.RETRY_TASK.getName();
            question = lastAskAnswer.getQuestion();
            questionObject = lastAskAnswer.getQuestionObject();
        }

        // 构建新的问答记录
        AskAnswer askAnswer = AskAnswer.builder()
                .requestId(requestId)
                .chatTask(chatTask)
                .question(question)
                .questionObject(questionObject)
                .like(0)
                .build();

        // 移除最后一个未回答的问题
        if (!askAnswerList.isEmpty()) {
            // A trailing entry without an answer is dropped before appending, so an unanswered ask
            // is replaced by the next one. Example: [A answered, B unanswered] plus C gives [A,
            // C]. A retry on [A unanswered, B] removes B, then A, and leaves only the retried B
            // question.
            if (askAnswerList.get(askAnswerList.size() - 1).getAnswer() == null) {
                askAnswerList.remove(askAnswerList.size() - 1);
            }
        }

        askAnswerList.add(askAnswer);
        return askAnswer;
    }

    /**
     * 执行聊天询问
     *
     * @param chatAskParam 聊天请求参数
     */
    private void chatAsk(ChatAskParam chatAskParam) {
        // 处理帮助任务
        if (ChatTaskEnum.CHAT_HELP.getName().equals(chatAskParam.getChatTask())) {
            // The help task never reaches the service. The bundled help content replaces the
            // answer, the bottom panel is hidden, and isAnswering is cleared immediately.
            String helpTemplate = ThemeUtil.loadHelpContent();
            pushGenerate(chatAskParam.getRequestId(), chatAskParam.getSessionId(), helpTemplate,
                    true, false, null, null);
            answerPanel.hideBottomPanel();
            isAnswering.set(false);
            return;
        }

        // 检查Cosy状态
        if (!Cosy.INSTANCE.checkCosy(project, true)) {
            // When the Cosy check fails, the following happens on the event thread. A restarting
            // message replaces the answer, the active history is emptied, a first-time retry
            // action offering initInput's question is shown, and sending is re-enabled.
            ApplicationManager.getApplication().invokeLater(() -> {
                pushGenerate(chatAskParam.getRequestId(), chatAskParam.getSessionId(),
                        I18NConstant.COSY_RESTARTING, true, false, null, null);
                initInput.getChatHistory().setAskAnswerList(new ArrayList<>());
                showFirstTimeRetryQuickAsk(initInput,
                        DisplayTask.builder()
                                .displayText(I18NConstant.CHAT_ERROR_RETRY_TIPS)
                                .displayEnText(I18NConstant.CHAT_ERROR_RETRY_TIPS)
                                .prompt(initInput.getQuestion())
                                .build());
                // 重新启用发送按钮
                enableSendButton();
                isAnswering.set(false);
            });
            return;
        }
        // 获取认证状态
        AuthStatus status = LoginUtil.getAuthStatus(project);
        // 检查是否允许继续
        if (status != null && !status.isAllow()) {
            // A disallowed status that counts as not logged in first shows the welcome card, which
            // also rebuilds initInput. If requireLogin then returns false, the method stops
            // without a message. Otherwise a non-blank auth message replaces the answer and a
            // retry action is offered.
            if (isNotLogin(status)) {
                log.warn("Not login when chatting, show welcome panel");
                showWelcomeInfoPanel(false);
                if (!UserAuthService.getInstance().requireLogin(project)) {
                    return;
                }
            }
            String message = AuthStatusUtil.generateAuthMessage(status);
            log.warn("Login status not allowed");
            if (org.apache.commons.lang3.StringUtils.isNotBlank(message)) {
                ApplicationManager.getApplication().invokeLater(() -> {
                    pushGenerate(chatAskParam.getRequestId(), chatAskParam.getSessionId(),
                            message, true, false, null, null);
                    // 显示重试快速提问
                    showRetryQuickAsk();
                    // 启用发送按钮
                    enableSendButton();
                });
            }
            return;
        }

        // 执行聊天询问
        answerPanel.registerStopButton();
        // The stop button is registered before the blocking call. The result is only logged; this
        // method displays none of it.
        ChatAskResult chatAskResult = cosyService.chatAsk(project, chatAskParam);
        if (chatAskResult != null) {
            log.info(String.format("chat result = %s %s", chatAskResult.getIsSuccess(),
                    chatAskResult.getStatus()));
        }
    }

    /**
     * 调度聊天超时任务
     *
     * @param requestId 请求ID
     * @param input     生成输入
     * @param timeout   超时时间（秒）
     */
    protected void scheduleChatTimeout(String requestId, GenerateInput input, long timeout) {
        // 创建定时任务，指定超时时间后执行
        SCHEDULED_EXECUTOR.schedule(
                () -> {
                    // 检查回答面板是否存在
                    if (answerPanel != null) {
                        // 如果请求ID不匹配，直接返回
                        if (answerPanel.getRequestId() != null
                                && !answerPanel.getRequestId().equals(requestId)) {
                            // Runs once, timeout seconds after sending, on the scheduler thread. A
                            // different request id on the current answer panel means this request
                            // was superseded, so nothing is done.
                            log.info("Answer panel request id not equals, skip timeout");
                            return;
                        }
                        // 获取请求开始时间和所属项目
                        Long timestamp =
                                (Long) Objects.requireNonNull(
                                                (Map<String, Long>)
                                                        ApplicationManager.getApplication().getUserData(CosyKey.REQUEST_ANSWERING))
                                        .get(requestId);
                        // While a request is streaming, REQUEST_ANSWERING holds its start time and
                        // REQUEST_TO_PROJECT its project. When either entry is gone the timeout
                        // does nothing. Both maps must exist in the application user data, or
                        // requireNonNull throws.
                        Project project =
                                (Project)
                                        Objects.requireNonNull(
                                                (Map<?, ?>)
                                                        ApplicationManager.getApplication()
                                                                .getUserData(CosyKey.REQUEST_TO_PROJECT))
                                        .get(requestId);
                        // 检查请求是否超时
                        if (project != null
                                && timestamp != null
                                && System.currentTimeMillis() - timestamp
                                > 30 * 1000) {
                            // Acts only when more than 30,000 ms have passed since the recorded
                            // start. Example: started at t=0 and checked at t=30.2 s with the
                            // entries still present, chatStop is sent and the request is removed
                            // from all three maps.
                            log.info(
                                    "Plugin chat timeout after 30seconds. sessionId="
                                            + answerPanel.getSessionId()
                                            + ", requestId="
                                            + answerPanel.getRequestId());
                            // 发送停止回答请求
                            ApplicationManager.getApplication()
                                    .invokeLater(
                                            () ->
                                                    cosyService.chatStop(
                                                            project,
                                                            ChatStopParam.builder()
                                                                    .sessionId(answerPanel.getSessionId())
                                                                    .requestId(answerPanel.getRequestId())
                                                                    .build()));
                            // 移除请求相关数据
                            Objects.requireNonNull(
                                            (Map<String, Project>)
                                                    ApplicationManager.getApplication().getUserData(CosyKey.REQUEST_TO_PROJECT))
                                    .remove(requestId);
                            Objects.requireNonNull(
                                            (Map<String, String>)
                                                    ApplicationManager.getApplication()
                                                            .getUserData(CosyKey.REQUEST_TO_ANSWER_LIST))
                                    .remove(requestId);
                            Objects.requireNonNull(
                                            (Map<String, Long>)
                                                    ApplicationManager.getApplication().getUserData(CosyKey.REQUEST_ANSWERING))
                                    .remove(requestId);
                            // 更新状态
                            isAnswering.set(false);
                            // The unanswered panel is removed and a timeout separator line is
                            // drawn in its place.
                            flowPanel.remove(answerPanel.getComponent());
                            drawLineWithKey("line.response.timeout");
                            // The history size picks the retry form. Exactly one entry, the first
                            // round, is cleared and a first-time retry with this input's question
                            // is offered. Any other size gets the standard retry quick action.
                            if (initInput.getChatHistory().getAskAnswerList() != null
                                    && initInput.getChatHistory().getAskAnswerList().size() != 1) {
                                // 在多轮会话中，显示重试快速提问
                                showRetryQuickAsk();
                            } else {
                                // 在首轮会话或无历史记录时，清空历史并显示首次重试
                                initInput.getChatHistory().setAskAnswerList(new ArrayList<>());
                                showFirstTimeRetryQuickAsk(
                                        input,
                                        DisplayTask.builder()
                                                .displayText(I18NConstant.CHAT_ERROR_RETRY_TIPS)
                                                .displayEnText(I18NConstant.CHAT_ERROR_RETRY_TIPS)
                                                .prompt(input.getQuestion())
                                                .build());
                            }
                            enableSendButton();
                        }
                    }
                },
                timeout,
                TimeUnit.SECONDS);
    }

    /**
     * 禁用发送按钮
     */
    private void disableSendButton() {
        inputPanel.disableSendButton();
    }

    /**
     * 显示首次重试快速提问
     *
     * @param input       生成输入
     * @param displayTask 显示任务
     */
    private void showFirstTimeRetryQuickAsk(GenerateInput input, DisplayTask displayTask) {
        // Shows a single quick action on the current answer panel, built from the given input.
        List<DisplayTask> displayTasks = Collections.singletonList(displayTask);
        answerPanel.showQuickPanel(input, displayTasks);
    }

    /**
     * 检查是否未登录
     *
     * @param status 认证状态
     * @return true 如果未登录
     */
    public boolean isNotLogin(AuthStatus status) {
        // Counts as not logged in: a null status code, NOT_LOGIN, LOGIN_EXPIRED, or an empty user
        // name whatever the code. A null status returns false.
        if (status != null) {
            return status.getStatus() == null
                    || status.getStatus().intValue() == AuthStateEnum.NOT_LOGIN.getValue()
                    || status.getStatus().intValue() == AuthStateEnum.LOGIN_EXPIRED.getValue()
                    || org.apache.commons.lang3.StringUtils.isEmpty(status.getName());
        }
        return false;
    }

    public abstract String getNewChatText();

    /**
     * 滚动到回答面板（子类需要重写）
     *
     * @param requestId 请求ID
     */
    public void scrollToAnswerPanel(String requestId) {
        // Throws in this class, so any subclass asked to scroll to an answer must override it.
        throw new UnsupportedOperationException();
    }

    /**
     * 检查首轮对话是否正在处理中
     *
     * @return true 如果首轮对话正在处理中
     */
    public boolean isFirstRoundChatProcessing() {
        // True for no history, an empty active list, or exactly one entry whether answered or not.
        // Example: one answered entry still returns true, while two entries return false.
        boolean noChatHistory = initInput.getChatHistory() == null;

        // 问答列表为空，说明还未进行任何对话
        boolean hasNotAsked = initInput.getChatHistory() != null && CollectionUtils.isEmpty(initInput.getChatHistory().getAskAnswerList());

        // 有历史记录但只有一条，说明正在首轮对话处理中
        boolean askNotAnswered = initInput.getChatHistory() != null && CollectionUtils.isNotEmpty(initInput.getChatHistory().getAskAnswerList()) && initInput.getChatHistory().getAskAnswerList().size() == 1;

        return noChatHistory || hasNotAsked || askNotAnswered;
    }

    /**
     * 检查首轮对话是否已完成
     *
     * @return true 如果首轮对话已完成
     */
    public boolean isFirstRoundChatFinished() {
        // True only for exactly one active entry that has an answer. Archived entries are not
        // counted, so after clearChat the first ask of the new context is the first round again.
        return initInput.getChatHistory() != null
                && CollectionUtils.isNotEmpty(initInput.getChatHistory().getAskAnswerList())
                && initInput.getChatHistory().getAskAnswerList().size() == 1
                && initInput.getChatHistory().getAskAnswerList().get(0).getAnswer() != null;
    }

    /**
     * 获取首轮对话的任务类型
     *
     * @return 首轮任务类型
     */
    public String getFirstRoundTask() {
        return initInput.getChatTask();
    }

    /**
     * 恢复会话
     *
     * @param chatSession 聊天会话
     */
    public void recoverSession(ChatSession chatSession) {
        // Rebuilds the view first, then reports recovery telemetry with the session id that
        // doRecoverSession placed in initInput.
        doRecoverSession(chatSession);
        TelemetryService.getInstance().telemetrySessionId(project,
                TrackEventTypeEnum.CHAT_RECOVER_SESSION, UUID.randomUUID().toString(), initInput.getChatContext().getSessionId(), getSessionTypeEnum().getTelemetryType());
    }

    /**
     * 执行会话恢复的具体逻辑
     *
     * @param chatSession 聊天会话
     */
    protected void doRecoverSession(ChatSession chatSession) {
        // This project's pending request entries are dropped, and the flow and initInput are
        // reset, before the records are replayed in order.
        clearProjectToRequest(project);
        flowPanel.removeAll();
        initInput = ChatTaskUtil.getInitInput(project, getSessionTab());
        ChatHistory chatHistory = new ChatHistory();
        List<AskAnswer> askAnswerList = new ArrayList<>();
        List<AskAnswer> toArchive = new ArrayList<>();
        ((WelcomeBgPanel) flowPanel).setShowTooltips(false);
        List<ToolCallSyncResult> toolCallInfos = null;
        // Tool call info is fetched once per session and only for ASSISTANT sessions; every
        // record's panel then receives the same list.
        if (SessionTypeEnum.ASSISTANT.getType().equals(chatSession.getSessionType())) {
            toolCallInfos = listToolCallInfo(project, chatSession.getSessionId());
        }
        for (ChatRecord chatRecord : chatSession.getChatRecords()) {
            // A history-clear record becomes a separator, and the entries so far move to the
            // archive, matching what clearChat does live. Example: records Q1, Q2, clear, Q3 give
            // archive [Q1, Q2] and active [Q3].
            if (ChatSystemEventEnum.SESSION_HISTORY_CLEAR.getName().equalsIgnoreCase(chatRecord.getChatTask())) {
                drawClearContextLine(chatRecord.getRequestId());
                toArchive.addAll(askAnswerList);
                askAnswerList = new ArrayList<>();
                inputPanel.setIsHistoryEmpty(true);
                continue;
            }
            ChatAskInput chatAskInput = ChatSessionUtil.getChatAskInputFromRecord(chatRecord, project);
            String extraText = ChatSessionUtil.getExtraTextFromRecord(chatRecord);
            // This local answerPanel shadows the field, so the field keeps the panel from before
            // the recovery.
            GenerateAnswerPanel answerPanel =
                    new GenerateAnswerPanel(this.project, this, basePanel, chatRecord.getChatTask(), chatAskInput, getSessionTypeEnum());
            answerPanel.setSessionId(chatRecord.getSessionId());
            answerPanel.setRequestId(chatRecord.getRequestId());
            ChatQuestionForm questionForm =
                    new ChatQuestionForm(this.project, basePanel, extraText, new Date(chatRecord.getGmtCreate()), chatAskInput,
                            chatRecord.getRequestId(), chatRecord.getChatTask(), getSessionTypeEnum().getType(), answerPanel);
            questionForm.setSessionId(chatRecord.getSessionId());
            // filterStatus is called with equals, so every record must carry a non-null filter
            // status.
            if (chatRecord.getFilterStatus().equals(FilterStatusEnum.FILTERED.getStatus())) {
                questionForm.showChatFilteredMessage();
            }
            flowPanel.add(questionForm.getComponent());
            initInput.setChatTask(chatRecord.getChatTask());
            String extra = chatRecord.getExtra();
            JSONObject extraObj = null;
            List<ChatStep> testAgentSteps = null;
            if (org.apache.commons.lang3.StringUtils.isNotEmpty(extra)) {
                extraObj = JSON.parseObject(extra);
            }
            if (extraObj != null) {
                // extra is a JSON string. A code chunk entry fills the reference list with items
                // typed as code chunks; otherwise team_docs references are tried. testAgentSteps,
                // when present, are read as chat steps.
                Object codeChunkObj = extraObj.get(ChatStageParseKey.CODE_CHUNK.getKey());
                ChatReferenceChunk chunk = JSON.parseObject(JSON.toJSONString(codeChunkObj), ChatReferenceChunk.class);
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
                if (extraObj.containsKey("testAgentSteps")) {
                    testAgentSteps = extraObj.getJSONArray("testAgentSteps").toJavaList(ChatStep.class);
                }
            }
            // Stored reasoning is shown as a finished thinking panel before the answer text is
            // appended.
            if (org.apache.commons.lang3.StringUtils.isNotBlank(chatRecord.getReasoningContent())) {
                answerPanel.updateThinkingPanel(chatRecord.getReasoningContent(), true, true, null);
            }
            answerPanel.appendText(chatRecord.getAnswer(), true);
            if (SessionTypeEnum.ASSISTANT.getType().equals(chatSession.getSessionType()) && CollectionUtils.isNotEmpty(toolCallInfos)) {
                recoverToolCallListFromSession(answerPanel, toolCallInfos);
            }
            // Unit-test records replay their saved steps with each status converted to its final
            // state. Other non-chat records with extra data restore a file list, which throws in
            // this class unless overridden.
            if (IntentionTypeEnum.UNITTEST.getValue().equals(chatRecord.getIntentionType()) && CollectionUtils.isNotEmpty(testAgentSteps)) {
                testAgentSteps.forEach(step -> {
                    step.setStatus(ChatStepStatusEnum.convertToFinalState(step.getStatus()).getKey());
                    answerPanel.addOrUpdateStep(step, true);
                });
            } else if (null != chatRecord.getIntentionType() && !IntentionTypeEnum.CHAT.getValue().equals(chatRecord.getIntentionType()) && extraObj != null) {
                // 非聊天意图且包含额外信息时，恢复文件列表
                recoverFileListFromSession(answerPanel);
            }
            // Each recovered answer is finalized: the bottom panel is hidden, the like state
            // shown, and generation ended.
            answerPanel.hideBottomPanel();
            answerPanel.renderLike(chatRecord.getLikeStatus());
            answerPanel.endGenerate();
            flowPanel.add(answerPanel.getComponent());
            // Deleting a recovered pair sends no stop request; the welcome card returns only when
            // the flow becomes empty.
            questionForm.addDeleteListener(flowPanel, questionForm.getComponent(), answerPanel.getComponent(),
                    () -> {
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
            inputPanel.setIsHistoryEmpty(false);
            // Rebuilt entries carry task, context, question, answer and like status, but no
            // request id.
            askAnswerList.add(AskAnswer.builder().chatTask(chatRecord.getChatTask()).questionObject(chatRecord.getChatContext())
                    .question(chatRecord.getQuestion())
                    .answer(chatRecord.getAnswer()).like(Integer.valueOf(chatRecord.getLikeStatus())).build());
        }
        flowPanel.invalidate();
        flowPanel.validate();
        flowPanel.repaint();
        chatHistory.setArchivedAskAnswerList(toArchive);
        chatHistory.setAskAnswerList(askAnswerList);
        initInput.setChatHistory(chatHistory);
        // A new chat context keeps the recovered session id, the project's file language and the
        // JVM default locale language, so the next ask continues that session.
        ChatContext chatContext =
                ChatContext.builder().sessionId(chatSession.getSessionId()).fileLanguage(FileUtil.getLanguageFileType(project)).localeLanguage(Locale.getDefault().getLanguage()).build();
        initInput.setChatContext(chatContext);
        isAnswering.set(false);
    }

    /**
     * 从会话恢复文件列表（子类重写）
     *
     * @param answerPanel 回答面板
     */
    protected void recoverFileListFromSession(GenerateAnswerPanel answerPanel) {
        // Throws here, so subclasses that recover non-chat records carrying extra data must
        // override it.
        throw new UnsupportedOperationException();
    }

    /**
     * 从会话恢复工具调用列表（子类重写）
     *
     * @param answerPanel    回答面板
     * @param toolCallInfos  工具调用信息列表
     */
    protected void recoverToolCallListFromSession(GenerateAnswerPanel answerPanel, List<ToolCallSyncResult> toolCallInfos) {
        // Throws here, so subclasses that recover ASSISTANT sessions with tool calls must override
        // it.
        throw new UnsupportedOperationException();
    }

    /**
     * 清空项目与请求的映射关系
     *
     * @param project 项目实例
     */
    protected void clearProjectToRequest(Project project) {
        // The request-to-session-type map lets requests of other session types be skipped. When
        // PROJECT_TO_REQUEST is non-empty and has no key for this project name, an empty set is
        // registered and the method returns. Each listed request still in REQUEST_TO_PROJECT is
        // removed from the three request maps, unless its recorded type differs from this panel's.
        Map<String, String> requestToSessionTypeMap = (Map<String, String>) ApplicationManager.getApplication().getUserData(CosyKey.REQUEST_TO_SESSION_TYPE);
        if (!CosyKey.PROJECT_TO_REQUEST.isEmpty() && !CosyKey.PROJECT_TO_REQUEST.containsKey(project.getName())) {
            Set<String> requestIdSet = CosyKey.PROJECT_TO_REQUEST.get(project.getName());
            if (requestIdSet == null) {
                CosyKey.PROJECT_TO_REQUEST.put(project.getName(), new HashSet<>());
                return;
            }

            for (String requestId : requestIdSet) {
                if (ApplicationManager.getApplication().getUserData(CosyKey.REQUEST_TO_PROJECT) != null
                        && Objects.requireNonNull((Map<String, Project>) ApplicationManager.getApplication().getUserData(CosyKey.REQUEST_TO_PROJECT)).containsKey(requestId)) {
                    if (requestToSessionTypeMap != null) {
                        String sessionType = requestToSessionTypeMap.get(requestId);
                        if (!getSessionTypeEnum().getType().equals(sessionType)) {
                            continue;
                        }
                    }
                    Objects.requireNonNull((Map<String, Project>) ApplicationManager.getApplication().getUserData(CosyKey.REQUEST_TO_PROJECT)).remove(requestId);
                    Objects.requireNonNull((Map<String, String>) ApplicationManager.getApplication().getUserData(CosyKey.REQUEST_TO_ANSWER_LIST)).remove(requestId);
                    Objects.requireNonNull((Map<String, Long>) ApplicationManager.getApplication().getUserData(CosyKey.REQUEST_ANSWERING)).remove(requestId);
                }
            }
        }
    }

    /**
     * 从会话恢复团队文档块
     *
     * @param answerPanel 回答面板
     * @param extraObj    额外信息对象
     */
    private void recoverTeamDocsChunkFromSession(GenerateAnswerPanel answerPanel, JSONObject extraObj) {
        // Converts the team_docs entry into the history type by a JSON round trip. Documents
        // become reference items; with no documents, a non-empty message is shown instead. A
        // missing entry shows nothing.
        Object teamDocsObj = extraObj.get("team_docs");
        ChatReferenceTeamDocsHistory teamDocsHistory = JSON.parseObject(JSON.toJSONString(teamDocsObj),
                ChatReferenceTeamDocsHistory.class);
        if (teamDocsHistory == null) {
            return;
        }
        if (CollectionUtils.isNotEmpty(teamDocsHistory.getDocuments())) {
            DefaultListModel<ChatReferenceItem> listModel =
                    ChatReferenceParser.transferDocItemToReferenceItem(teamDocsHistory.getDocuments());
            answerPanel.showReferencePanelForRecoverSession(listModel);
        } else if (org.apache.commons.lang3.StringUtils.isNotEmpty(teamDocsHistory.getMessage())) {
            answerPanel.showReferencePanelMessageForRecoverSession(teamDocsHistory.getMessage());
        }
    }

    /**
     * 创建新任务（子类必须实现）
     *
     * @param toolWindowPanel 主面板
     */
    public abstract void createNewTask(QoderToolWindowPanel toolWindowPanel);

    /**
     * The new-chat request of the tool window's title bar; the click location is not used.
     */
    public void createNewTask(QoderToolWindowPanel toolWindowPanel, Point location) {
        createNewTask(toolWindowPanel);
    }

    /**
     * 直接创建新任务
     *
     * @param toolPanel 主面板
     */
    public void createNewTaskDirectly(QoderToolWindowPanel toolPanel) {
        // Switches the tool window to this panel first, then resets the flow.
        toolPanel.switchChatPanel(this);
        initFlowPanel();
    }

    /**
     * 初始化流式面板
     */
    public void initFlowPanel() {
        // Full reset for a new chat. Stale request entries are dropped and input and sending
        // enabled. A welcome card is built from a freshly fetched auth status, and the text and
        // tags are cleared.
        clearProjectToRequest(project);
        enableInputPanel();
        enableSendButton();
        showWelcomeInfoPanel(true);
        inputPanel.clearTextArea();
        inputPanel.clearTags();
        isAnswering.set(false);
    }

    /**
     * 列出工具调用信息
     *
     * @param project   项目实例
     * @param sessionId 会话ID
     * @return 工具调用同步结果列表
     */
    private List<ToolCallSyncResult> listToolCallInfo(Project project, String sessionId) {
        // Returns null for a blank session id or when the Cosy check fails; otherwise asks the
        // language service with a 10,000 ms limit.
        if (org.apache.commons.lang3.StringUtils.isBlank(sessionId)) {
            return null;
        }
        if (!Cosy.INSTANCE.checkCosy(project)) {
            return null;
        }
        return Cosy.INSTANCE.getLanguageService(project).listToolCallInfo(sessionId, 10000L);
    }


    protected void anyGenerate(SearchContext context, GenerateInput input, String requestId, Boolean clearContext) {
        // Entry for generation requests from outside the input box. It is refused with an info
        // notification while sending is disabled. Otherwise the main tab switches to this panel's
        // tab first.
        if (input.getChatContext() == null) {
            log.warn("generate context is null");
            return;
        }

        if (!inputPanel.isSendEnabled()) {
            NotificationFactory.showInfoNotification(project,
                    CosyBundle.message("notifications.ask.when.generating"));
            return;
        }
        // 切换到对话
        this.project.getMessageBus().syncPublisher(QoderTabChangeNotifier.CHANGE_MAIN_TAB_NOTIFICATION)
                .changeTab(getSessionTab());
        // With clearContext and existing active history, a new context is started through
        // clearChat with a random request id; otherwise only the input tags are cleared.
        if (BooleanUtils.isTrue(clearContext) && CollectionUtils.isNotEmpty(initInput.getChatHistory().getAskAnswerList())) {
            clearChat(initInput.getChatContext().getSessionId(), UUID.randomUUID().toString());
        } else {
            inputPanel.clearTags();
        }

        // 记录当前选中的代码
        recordSelectionCode(this.project);

        // The recent-query index is reset when the input has tags, or when its task has an entry
        // in CHAT_TASK_QUERY_MAP.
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
     * 记录选中的代码
     *
     * @param project 项目实例
     * @return 选中的代码内容，如果没有选中则返回null
     */
    protected String recordSelectionCode(Project project) {
        // Stores the current editor selection under the project name in an application-level map,
        // creating the map on first use, and returns it. A later selection for the same project
        // overwrites the earlier one. No editor or an empty selection returns null and leaves the
        // map as is.
        Editor editor = EditorUtil.getSelectedEditorSafely(project);
        if (editor != null && editor.getSelectionModel().getSelectedText() != null) {
            SelectionModel selectionModel = editor.getSelectionModel();
            String code = selectionModel.getSelectedText();
            if (org.apache.commons.lang3.StringUtils.isEmpty(code)) {
                return null;
            }

            String projectName = project.getName();

            Map<String, String> map =
                    (Map<String, String>) ApplicationManager.getApplication().getUserData(CosyKey.PROJECT_FREE_INPUT_SELECTION_CODE_MAP);
            if (map == null) {
                map = new HashMap<>();
                map.put(projectName, code);
                ApplicationManager.getApplication().putUserData(CosyKey.PROJECT_FREE_INPUT_SELECTION_CODE_MAP,
                        map);
            } else {
                if (!map.containsKey(projectName)) {
                    map.put(projectName, code);
                } else {
                    map.put(projectName, code);
                }
            }
            return code;
        }
        return null;
    }

    protected String getActionId(List<ChatAskTag> tags) {
        // Only the first tag of type task counts: its text is looked up in TASK_SLASH_ACTION_MAP,
        // and an unmapped text falls back to the custom command action. Example: tags [file, task
        // '/foo'] with no mapping for '/foo' give TRIGGER_COSY_CUSTOM_COMMAND_ACTION. No task tags
        // give null.
        String actionId = null;
        if (CollectionUtils.isNotEmpty(tags)) {
            List<ChatAskTag> taskTagList
                    = tags.stream().filter(tag -> tag.getType().equals("task")).collect(Collectors.toList());
            if (CollectionUtils.isNotEmpty(taskTagList)) {
                actionId = InputConstants.TASK_SLASH_ACTION_MAP.get(taskTagList.get(0).getText());
                if (actionId == null) {
                    actionId = ActionConstants.TRIGGER_COSY_CUSTOM_COMMAND_ACTION;
                }
            }
        }
        return actionId;
    }

    protected void processEnterKey(String text) {
        // Order matters here. Empty input is cleared, an open suggestion takes the Enter key, and
        // a disabled send button shows a toast. Only after those checks is the input cleared and
        // the message sent or queued.
        List<ChatInputElement> elements = ChatTaskUtil.convertTextToElements(inputPanel.getTextArea());
        List<ChatAskTag> tags = ChatTaskUtil.getTagsByElements(elements);
        List<ChatContextTag> contextTags = inputPanel.inputTagsPanel.getTags();

        if (CollectionUtils.isEmpty(elements)) {
            inputPanel.clearTextArea();
            inputPanel.clearTags();
            return;
        }
        SuggestPromptPopupPanel suggestPromptPopupPanel = inputPanel.getChatInputSuggester()
                .getSuggestPromptPopupPanel();
        // A selected suggestion consumes the key even when it is disabled; only an enabled one is
        // applied.
        SuggestPrompt suggestPrompt = suggestPromptPopupPanel.chooseSuggestPromptSelection();
        if (suggestPrompt != null) {
            if (suggestPrompt.isEnabled()) {
                suggestPromptPopupPanel.triggerChooseSuggestPrompt(suggestPrompt);
            }
            return;
        }
        if (!inputPanel.isSendEnabled()) {
            log.info("send button is not enabled");
            NotificationFactory.showToast(inputPanel.getInputOperationPanel().getSendLabel(), MessageType.INFO,
                    CosyBundle.message("notifications.send.button.answering"));
            return;
        }
        // Elements and context tags were captured above, before the input is cleared here.
        inputPanel.clearAfterSent();
        ChatAskInput chatAskInput = new ChatAskInput();
        chatAskInput.setChatInputElements(elements);
        chatAskInput.setContextTags(contextTags);

        String actionId = getActionId(tags);
        // While an answer is running, the message is queued with its action id and tags for
        // stopGenerate to send later; otherwise it is sent now.
        if (isAnswering.get()) {
            chatViewPanel.getMessageQueuePanel().offerMessage(
                    new ChatMessageQueuePanel.ChatMessageItem(text, actionId, tags, chatAskInput));
        } else {
            triggerAskWithActionId(text, actionId, tags, chatAskInput);
        }
    }

    /**
     * Empty in this class, so nothing is sent from processEnterKey or the message queue unless a
     * subclass overrides it.
     */
    protected void triggerAskWithActionId(String text, String actionId, List<ChatAskTag> tags,
                                          ChatAskInput chatAskInput){

    }

    private void newFile(String content, String markdownLanguage, CodeWithExt questionCodeWithExt, Boolean isTestcase,
                         SessionTypeEnum sessionType) {
        // Only events for this panel's session type are handled. The extension comes from the code
        // block's markdown language, or from the first-round question code when that gives none.
        if (sessionType != getSessionTypeEnum()) {
            return;
        }

        String ext = LanguageUtil.guessExtensionByMarkdownLanguage(markdownLanguage);
        if (org.apache.commons.lang3.StringUtils.isBlank(ext) && questionCodeWithExt != null) {
            ext = questionCodeWithExt.getExt();
        }

        String sourceFilePath = null;
        if (questionCodeWithExt != null) {
            sourceFilePath = questionCodeWithExt.getFilePath();
        }

        // 执行新建文件操作
        NewFileAction newFileAction = new NewFileAction(project, content, isTestcase, ext, sourceFilePath);
        // The action is invoked directly with a synthetic event. Its data context comes from
        // basePanel, its place is EditorPopup, and it has no input event.
        DataContext dataContext = DataManager.getInstance().getDataContext(basePanel);
        newFileAction.actionPerformed(
                new AnActionEvent(null, dataContext, "EditorPopup", new Presentation(), ActionManager.getInstance(), 0));
    }

    private void showDiff(String answerCode, String markdownLanguage, CodeWithExt questionCodeWithExt,
                          SessionTypeEnum sessionType) {
        // Compares the first-round question code with the answer code. Without question code the
        // left side is an empty string and no source path is given.
        if (sessionType != getSessionTypeEnum()) {
            return;
        }

        String ext = LanguageUtil.guessExtensionByMarkdownLanguage(markdownLanguage);
        if (org.apache.commons.lang3.StringUtils.isBlank(ext) && questionCodeWithExt != null) {
            ext = questionCodeWithExt.getExt();
        }

        String sourceFilePath = null;
        String sourceContent = "";
        if (questionCodeWithExt != null) {
            sourceFilePath = questionCodeWithExt.getFilePath();
            sourceContent = questionCodeWithExt.getContent();
        }

        // 执行显示差异操作
        ShowDiffAction showDiffAction = new ShowDiffAction(project, sourceContent, answerCode, ext, sourceFilePath);
        DataContext dataContext = DataManager.getInstance().getDataContext(basePanel);
        showDiffAction.actionPerformed(
                new AnActionEvent(null, dataContext, "EditorPopup", new Presentation(), ActionManager.getInstance(), 0));
    }

    public void stopSessionChat() {
        // Stops the current answer only if REQUEST_ANSWERING still holds it, then schedules a stop
        // of the whole session on the event thread. Nothing happens without an answer panel.
        if (answerPanel != null && answerPanel.getRequestId() != null) {
            Map<String, Long> map =
                    (Map<String, Long>) ApplicationManager.getApplication().getUserData(CosyKey.REQUEST_ANSWERING);
            if (map != null) {
                Long answeringRequest = map.get(answerPanel.getRequestId());
                if (answeringRequest != null) {
                    answerPanel.stopChat();
                }
            }
        }
        if (answerPanel != null && answerPanel.getSessionId() != null) {
            StopSessionParam param = StopSessionParam.builder().sessionId(answerPanel.getSessionId()).build();
            ApplicationManager.getApplication().invokeLater(() -> cosyService.stopSession(project, param));
        }
    }

    public void stopSessionChatSync() {
        // 停止回答部分
        if (answerPanel != null && answerPanel.getRequestId() != null) {
            // Blocking counterpart of stopSessionChat: the answer is stopped synchronously, and
            // stopSession is called on the current thread. Here the REQUEST_ANSWERING map must
            // exist.
            Long answeringRequest =
                    Objects.requireNonNull((Map<String, Long>) ApplicationManager.getApplication().getUserData(CosyKey.REQUEST_ANSWERING)).get(answerPanel.getRequestId());
            if (answeringRequest != null) {
                answerPanel.stopChatSync();
            }
        }
        if (answerPanel != null && answerPanel.getSessionId() != null) {
            StopSessionParam param = StopSessionParam.builder().sessionId(answerPanel.getSessionId()).build();
            cosyService.stopSession(project, param);
        }
    }

    /**
     * Empty hook; task items are ignored in this class.
     */
    public void reloadTodoViewPanel(List<TaskItem> taskItems) {

    }

    /**
     * Empty hook that stopGenerate calls after every finished answer.
     */
    public void summaryTodoViewPanel() {

    }
}
