package com.tordenix.intellij.cosy.ui.search.generate;

import com.tordenix.intellij.qoder.chat.enums.AgentTagEnum;
import com.tordenix.intellij.qoder.chat.model.ChatAskInput;
import com.tordenix.intellij.qoder.chat.model.ChatLikeParam;
import com.tordenix.intellij.qoder.chat.model.ChatNoticeRequest;
import com.tordenix.intellij.qoder.chat.model.ChatStopParam;
import com.tordenix.intellij.qoder.chat.model.task.DisplayTask;
import com.tordenix.intellij.qoder.constants.CosyKey;
import com.tordenix.intellij.qoder.core.Cosy;
import com.tordenix.intellij.qoder.core.lsp.model.model.ChatStep;
import com.tordenix.intellij.qoder.layout.RightFlowLayout;
import com.tordenix.intellij.qoder.layout.WrapForKeywordLayout;
import com.tordenix.intellij.qoder.search.enums.TrackEventTypeEnum;
import com.tordenix.intellij.qoder.service.CosyService;
import com.tordenix.intellij.qoder.service.TelemetryService;
import com.tordenix.intellij.qoder.service.impl.CosyServiceImpl;
import com.tordenix.intellij.cosy.ui.chat.AIDevFilePanel;
import com.tordenix.intellij.cosy.ui.chat.BaseChatAgentPanel;
import com.tordenix.intellij.cosy.ui.chat.BaseChatPanel;
import com.tordenix.intellij.qoder.ui.notifications.NotificationFactory;
import com.tordenix.intellij.cosy.ui.search.I18NConstant;
import com.tordenix.intellij.qoder.ui.search.color.CosyColor;
import com.tordenix.intellij.qoder.ui.search.component.DisplayLabel;
import com.tordenix.intellij.qoder.ui.search.component.DynamicPanel;
import com.tordenix.intellij.qoder.ui.search.component.RefreshColorComponent;
import com.tordenix.intellij.qoder.ui.search.component.RoundRectPanel;
import com.tordenix.intellij.qoder.ui.search.component.ToolbarLabel;
import com.tordenix.intellij.qoder.ui.search.component.chat.ChatReferencePanel;
import com.tordenix.intellij.qoder.ui.search.component.chat.ChatStagePanel;
import com.tordenix.intellij.qoder.ui.search.component.chat.ChatThinkingPanel;
import com.tordenix.intellij.qoder.ui.search.component.markdown.FileMarkdownComponent;
import com.tordenix.intellij.qoder.ui.search.component.markdown.MarkdownComponent;
import com.tordenix.intellij.qoder.ui.search.component.markdown.MarkdownStreamPanel;
import com.tordenix.intellij.qoder.ui.search.component.markdown.TextMarkdownComponent;
import com.tordenix.intellij.qoder.ui.search.component.markdown.ToolMarkdownComponent;
import com.tordenix.intellij.qoder.ui.search.enums.ChatStageParseKey;
import com.tordenix.intellij.qoder.ui.search.enums.ChatStepEnum;
import com.tordenix.intellij.qoder.ui.search.enums.SessionTypeEnum;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.qoder.ui.search.model.ChatContextTag;
import com.tordenix.intellij.qoder.ui.search.model.ChatReferenceItem;
import com.tordenix.intellij.qoder.ui.search.model.GenerateInput;
import com.tordenix.intellij.qoder.ui.search.model.tag.ChatAskTag;
import com.tordenix.intellij.qoder.ui.search.topic.AiAssistantStreamPauseNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.AiDeveloperStreamPauseNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.AnswerPanelDisableNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.AnswerPanelEnableNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.AnswerPanelMouseEnteredNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.AnswerPanelMouseExitedNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.ChatPublishNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.GenerateStreamPauseNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.LanguageChangedNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.QuestionFormMouseEnteredNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.QuestionFormMouseExitedNotifier;
import com.tordenix.intellij.qoder.util.ColorUtil;
import com.tordenix.intellij.qoder.util.SwingUtil;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.VerticalFlowLayout;
import com.intellij.openapi.util.Disposer;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.util.messages.MessageBus;
import com.intellij.util.messages.MessageBusConnection;
import com.intellij.util.ui.JBUI;

import icons.CommonIcons;
import icons.LingmaIcons;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import lombok.Getter;
import lombok.Setter;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import com.tordenix.intellij.qoder.ui.search.generate.BadFeedbackDialog;
import com.tordenix.intellij.qoder.ui.search.generate.QuickAskPanel;

public class GenerateAnswerPanel extends JPanel implements Disposable {

    private static final Logger log = Logger.getInstance(GenerateAnswerPanel.class);

    private static final int MIN_BOTTOM_HEIGHT = 40;
    private static final String NoVisibleKnowledgeBase = "no visible knowledge base";
    private static final String FailedQueryRAG = "failed query RAG documents";
    private static final String NoRelevantDocumentsFound = "no relevant documents found";

    public static final String BASE_PANEL_NAME_PREFIX = "GenerateAnswerPanel_BasePanel_";

    protected JLabel cosyLabel;
    @Getter
    protected JPanel basePanel;
    private JPanel mdPanel;
    private JPanel titlePanel;
    private JPanel titleToolBarPanel;
    private JLabel goodLabel;
    private JLabel badLabel;
    private JPanel bottomPanel;
    private JLabel bannerLabel;
    private JLabel copyMarkdownLabel;
    private JPanel answerPanel;
    private JPanel generatingPanel;
    private QuickAskPanel quickAskPanel;
    @Getter
    private String requestId;
    @Getter
    private String sessionId;
    @Getter
    private final String chatTask;
    private List<ChatContextTag> contextTags;

    protected Project project;
    private CosyService cosyService;
    @Getter
    protected MarkdownStreamPanel markdownPanel;

    @Getter
    protected JPanel contentPanel;
    protected ChatStagePanel chatStagePanel;
    private ChatReferencePanel chatReferencePanel;
    private ChatThinkingPanel chatThinkingPanel;
    @Getter
    private BaseChatPanel generateContentForm;
    private DisplayLabel stopBtn;
    private MessageBusConnection messageBusConnection;
    private JLabel generateStateLabel;
    private JLabel queuedInfoLabel;
    protected JPanel northPanel;

    @Getter
    private SessionTypeEnum sessionType;

    @Getter
    private final String chatMode;

    @Getter
    @Setter
    private String intentionType;

    public GenerateAnswerPanel(Project project,
                               BaseChatPanel generateContentForm,
                               JComponent parentComponent,
                               String chatTask,
                               ChatAskInput chatAskInput,
                               SessionTypeEnum sessionType) {
        this.generateContentForm = generateContentForm;
        this.chatTask = chatTask;
        this.sessionType = sessionType;
        $$$setupUI$$$();
        this.basePanel.setBorder(JBUI.Borders.empty());
        this.chatMode = this.generateContentForm.getChatMode();
        this.cosyLabel.setAlignmentX(5);
        this.cosyLabel.setIcon(LingmaIcons.Logo20Icon);
        this.cosyLabel.setText(I18NConstant.COSY_PLUGIN_NAME);

        if (null != chatAskInput && CollectionUtils.isNotEmpty(chatAskInput.getTags())) {
            List<ChatAskTag> agentTagList = chatAskInput.getTags().stream()
                    .filter(tag -> AgentTagEnum.WORKSPACE.getId().equals(tag.getId()) || AgentTagEnum.TERMINAL.getId().equals(tag.getId()))
                    .collect(Collectors.toList());
            if (CollectionUtils.isNotEmpty(agentTagList)) {
                this.bannerLabel.setText(agentTagList.get(0).getText());
                this.bannerLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());
            }
        }
        if (null != chatAskInput) {
            this.contextTags = chatAskInput.getContextTags();
        }
        this.titleToolBarPanel.setBorder(JBUI.Borders.emptyTop(8));
        this.titleToolBarPanel.setLayout(new RightFlowLayout(2, 16, 0));
        this.titlePanel.setBorder(JBUI.Borders.empty(0, 12));
        this.cosyService = new CosyServiceImpl();
        this.project = project;
        configContentPanel(parentComponent);
        this.mdPanel.add(contentPanel, BorderLayout.CENTER);
        configBottomPanel();
        this.basePanel.setBackground(ColorUtil.getChatCardBackgroundColor());
        SwingUtil.foreachChildComponent(this.basePanel, cp -> {
            if (cp != this.basePanel && (cp instanceof JPanel)) {
                ((JPanel) cp).setOpaque(false);
                cp.setBackground(ColorUtil.getChatCardChildBackgroundColor());
            }
        });
        showGenerateStatePanel();
        configGoodBadCopyListener();
        this.messageBusConnection = project.getMessageBus().connect();
        this.messageBusConnection.subscribe(LanguageChangedNotifier.LANGUAGE_CHANGED_NOTIFIER, (LanguageChangedNotifier) this::updateUiTexts);
        this.messageBusConnection.subscribe(QuestionFormMouseEnteredNotifier.MOUSE_ENTERED_NOTIFIER, (QuestionFormMouseEnteredNotifier) this::mouseEntered);
        this.messageBusConnection.subscribe(QuestionFormMouseExitedNotifier.MOUSE_EXITED_NOTIFIER, (QuestionFormMouseExitedNotifier) this::mouseExited);
        this.messageBusConnection.subscribe(AnswerPanelDisableNotifier.ANSWER_PANEL_DISABLE_NOTIFIER_TOPIC, (AnswerPanelDisableNotifier) this::disableGenerateAnswerPanel);
        this.messageBusConnection.subscribe(AnswerPanelEnableNotifier.ANSWER_PANEL_ENABLE_NOTIFIER, (AnswerPanelEnableNotifier) this::enableGenerateAnswerPanel);
        this.messageBusConnection.subscribe(ChatPublishNotifier.CHAT_PUBLISH_NOTIFIER_NOTIFICATION, (ChatPublishNotifier) this::publishNotice);
    }

    /**
     * notice from server
     */
    private void publishNotice(ChatNoticeRequest request) {
        if (!sessionId.equals(request.getSessionId())
                || !requestId.equals(request.getRequestId())
                || null == request.getData()) {
            return;
        }
        String message = null;
        switch (request.getData().getReasonForCode()) {
            case 112:
                message = CosyBundle.message("quota.daily.limit.text.fallback");
                break;
            case 10605:
                message = CosyBundle.message("chat.queued.error");
                break;
            case 80408:
            case 408:
                message = CosyBundle.message("chat.agent.timeout");
                break;
            case 500: // 服务繁忙
                message = CosyBundle.message("chat.error");
                break;
            case 10408: // 网络异常 服务繁忙/网络错误/网络异常
                message = CosyBundle.message("chat.network.error");
                break;
            case 40429: // 循环使用工具
                message = CosyBundle.message("chat.tool.usage.excessive");
                break;
            case 80409: // 列出资源超限
                message = CosyBundle.message("chat.agent.mcp.excess");
                break;
            case 80410:
                message = CosyBundle.message("chat.agent.mcp.json.invalid");
                break;
            default:
                break;
        }
        final boolean hasMessage = null != message;
        if (hasMessage) {
            markdownPanel.add(getErrorMessageBox(message));
        }
        DisplayLabel label = new DisplayLabel(CosyBundle.message("chat.continue.tips"), ColorUtil.getToolWindowBackgroundColor(), null);
        label.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        JPanel noticePanel = new JPanel(new WrapForKeywordLayout(0, 8));
        noticePanel.setBorder(JBUI.Borders.empty());
        noticePanel.setBackground(ColorUtil.getToolWindowBackgroundColor());
        noticePanel.setOpaque(false);
        noticePanel.add(label);
        label.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                Cosy.INSTANCE.getLanguageService(project).receiveNotice(request);
                generatingPanel.remove(noticePanel);
                generateStateLabel.setVisible(true);
                if (hasMessage) {
                    // remove notice error box
                    markdownPanel.remove(markdownPanel.getComponents().length - 1);
                }
                revalidate();
                generatingPanel.repaint();
            }
        });
        generatingPanel.add(noticePanel, BorderLayout.WEST);
        generateStateLabel.setVisible(false);
        generatingPanel.revalidate();
        generatingPanel.repaint();
    }

    private Box getErrorMessageBox(String message) {
        Box box = Box.createHorizontalBox();
        box.setBorder(JBUI.Borders.empty(8, 12));
        JLabel icon = new JLabel(CommonIcons.infoIcon);
        icon.setAlignmentY(0f);
        JTextArea textArea = new JTextArea(message) {
            @Override
            public Dimension getPreferredSize() {
                Dimension dim = super.getPreferredSize();
                Insets insets = box.getInsets();
                int maxWith = box.getWidth() - icon.getWidth() - insets.left - insets.right;
                if (dim.width > maxWith) {
                    dim.width = maxWith;
                }
                return dim;
            }
        };
        textArea.setEditable(false);
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        textArea.setFont(icon.getFont().deriveFont(Font.PLAIN, 13F));
        textArea.setAlignmentY(0f);
        box.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                Dimension dim = textArea.getSize();
                Insets insets = box.getInsets();
                int maxWith = box.getWidth() - icon.getWidth() - insets.left - insets.right;
                if (dim.width > maxWith) {
                    dim.width = maxWith;
                }
                textArea.setSize(dim);
                markdownPanel.revalidate();
                markdownPanel.repaint();
            }
        });
        box.add(icon);
        box.add(Box.createHorizontalStrut(4));
        box.add(textArea);
        SwingUtil.foreachChildComponent(box, cp -> {
            cp.setForeground(ColorUtil.getAuxiliaryForegroundColor());
            cp.setBackground(ColorUtil.getChatCardChildBackgroundColor());
        });
        return box;
    }

    private void mouseEntered(String requestId) {
        final Map<String, Long> map = ApplicationManager.getApplication().getUserData(CosyKey.REQUEST_ANSWERING);
        final boolean isAnswering = (null != map && null != this.requestId && map.containsKey(this.requestId));
        if (StringUtils.equals(this.requestId, requestId)
                && !isAnswering) {
            goodLabel.setVisible(true);
            badLabel.setVisible(true);
            copyMarkdownLabel.setVisible(true);
            titlePanel.revalidate();
            titlePanel.repaint();
        }
    }

    private void mouseExited(String requestId) {
        if (StringUtils.equals(this.requestId, requestId)) {
            goodLabel.setVisible(false);
            badLabel.setVisible(false);
            copyMarkdownLabel.setVisible(false);
            titlePanel.revalidate();
            titlePanel.repaint();
        }
    }

    protected void configContentPanel(final JComponent parentComponent) {
        contentPanel = new JPanel(new BorderLayout());
        contentPanel.setBorder(JBUI.Borders.empty(8, 0));
        northPanel = new JPanel(new VerticalFlowLayout(0, 0, 8, true, false));
        contentPanel.add(northPanel, BorderLayout.NORTH);
        northPanel.setVisible(false);
        markdownPanel = new MarkdownStreamPanel(project, parentComponent, this);
        markdownPanel.setContextTags(this.contextTags);
        contentPanel.add(markdownPanel, BorderLayout.CENTER);
    }

    protected void configGoodBadCopyListener() {
        goodLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (getRequestId() == null || getSessionId() == null || !goodLabel.isEnabled()) {
                    return;
                }
                log.info("Like to request id " + getRequestId());
                ChatLikeParam chatLikeParam = ChatLikeParam.builder()
                        .sessionId(getSessionId())
                        .requestId(getRequestId())
                        .like(1)
                        .build();
                goodLabel.setIcon(LingmaIcons.LikeBlueIcon);
                invalidLabel(goodLabel);
                invalidLabel(badLabel);
                if (!Cosy.INSTANCE.checkCosy(project, true)) {
                    return;
                }
                cosyService.chatLike(project, chatLikeParam);
                TelemetryService.getInstance().telemetrySessionId(project,
                        TrackEventTypeEnum.CHAT_ANSWER_CODE_LIKE,
                        getRequestId(),
                        getSessionId(),
                        getSessionType().getTelemetryType());
                titlePanel.revalidate();
                titlePanel.repaint();
            }
        });
        badLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (getRequestId() == null || getSessionId() == null || !badLabel.isEnabled()) {
                    return;
                }
                log.info("Dislike to request id " + getRequestId());
                ChatLikeParam chatLikeParam = ChatLikeParam.builder()
                        .sessionId(getSessionId())
                        .requestId(getRequestId())
                        .like(-1)
                        .build();
                badLabel.setIcon(LingmaIcons.UnlikeBlueIcon);
                invalidLabel(goodLabel);
                invalidLabel(badLabel);
                if (!Cosy.INSTANCE.checkCosy(project, true)) {
                    return;
                }
                cosyService.chatLike(project, chatLikeParam);
                TelemetryService.getInstance().telemetrySessionId(project, TrackEventTypeEnum.CHAT_ANSWER_CODE_DISLIKE,
                        getRequestId(),
                        getSessionId(),
                        getSessionType().getTelemetryType());
                titlePanel.revalidate();
                titlePanel.repaint();
                BadFeedbackDialog badFeedbackDialog = new BadFeedbackDialog(getRequestId(), getSessionId(), project, chatTask, titleToolBarPanel);
                badFeedbackDialog.show();
            }
        });
        copyMarkdownLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (!copyMarkdownLabel.isEnabled()) {
                    return;
                }
                StringBuilder sb = new StringBuilder();
                if (null != chatStagePanel && MapUtils.isNotEmpty(chatStagePanel.getStageItems())) {
                    chatStagePanel.getStageItems().forEach((k, v) -> {
                        sb.append(v.convertToMdText()).append("\n");
                    });
                }
                sb.append(markdownPanel.getTextWithCodeBlock());
                StringSelection selection = new StringSelection(sb.toString());
                Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                clipboard.setContents(selection, selection);
                NotificationFactory.showToast(copyMarkdownLabel, LingmaIcons.AcceptIcon, CosyBundle.message("chat.answer.copied"));
                TelemetryService.getInstance().telemetryChatExport(project, requestId, sessionId, chatTask, "markdown", getSessionType().getTelemetryType());
            }
        });
    }

    private void invalidLabel(JLabel label) {
        label.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        for (MouseListener listener : label.getMouseListeners()) label.removeMouseListener(listener);
        label.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                GenerateAnswerPanel.this.mouseEntered(getRequestId());
            }

            @Override
            public void mouseExited(MouseEvent e) {
                GenerateAnswerPanel.this.mouseExited(getRequestId());
            }
        });
    }

    protected MouseAdapter getBasePanelMouseAdapter(final JComponent cp) {
        return new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                goodLabel.setVisible(true);
                badLabel.setVisible(true);
                copyMarkdownLabel.setVisible(true);
                MessageBus messageBus = project.getMessageBus();
                messageBus.syncPublisher(AnswerPanelMouseEnteredNotifier.MOUSE_ENTERED_NOTIFIER).mouseEntered(getRequestId());
                titlePanel.revalidate();
                titlePanel.repaint();
            }

            @Override
            public void mouseExited(MouseEvent e) {
                if (cp == copyMarkdownLabel) return;
                if (cp == goodLabel) return;
                if (cp == badLabel) return;
                goodLabel.setVisible(false);
                badLabel.setVisible(false);
                copyMarkdownLabel.setVisible(false);
                MessageBus messageBus = project.getMessageBus();
                messageBus.syncPublisher(AnswerPanelMouseExitedNotifier.MOUSE_EXITED_NOTIFIER).mouseExited(getRequestId());
                titlePanel.revalidate();
                titlePanel.repaint();
            }
        };
    }

    public void showReferencePanel() {
        ListModel<ChatReferenceItem> listModel = (ListModel<ChatReferenceItem>) chatStagePanel.getContext().getContext(ChatStageParseKey.CODE_CHUNK.getKey());
        if (listModel == null || listModel.getSize() == 0) listModel = (ListModel<ChatReferenceItem>) chatStagePanel.getContext().getContext(ChatStageParseKey.DOC_CHUNK.getKey());

        if (listModel == null || listModel.getSize() == 0) {
            // no knowledge, retrieve from context
            String message = (String) chatStagePanel.getContext().getContext(ChatStageParseKey.MESSAGE.getKey());
            if (StringUtils.isNotBlank(message)) {
                message = getDisplayMessageByMessage(message);
                if (StringUtils.isBlank(message)) {
                    return;
                }
                if (chatReferencePanel == null) {
                    chatReferencePanel = new ChatReferencePanel(message);
                }
                northPanel.add(chatReferencePanel);
                northPanel.revalidate();
                northPanel.repaint();
            }
            return;
        }
        if (chatReferencePanel == null) {
            chatReferencePanel = new ChatReferencePanel(project, listModel);
        }
        northPanel.add(chatReferencePanel);
        northPanel.revalidate();
        northPanel.repaint();
    }

    public void showReferencePanel(Color listBackground, Color background) {
        ListModel<ChatReferenceItem> listModel = (ListModel<ChatReferenceItem>) chatStagePanel.getContext().getContext(ChatStageParseKey.CODE_CHUNK.getKey());
        if (listModel == null || listModel.getSize() == 0) {
            listModel = (ListModel<ChatReferenceItem>) chatStagePanel.getContext().getContext(ChatStageParseKey.DOC_CHUNK.getKey());
        }
        if (listModel == null || listModel.getSize() == 0) {
            // no knowledge, retrieve from context
            String message = (String) chatStagePanel.getContext().getContext(ChatStageParseKey.MESSAGE.getKey());
            if (StringUtils.isNotBlank(message)) {
                message = getDisplayMessageByMessage(message);
                if (StringUtils.isBlank(message)) {
                    return;
                }
                if (chatReferencePanel == null) {
                    chatReferencePanel = new ChatReferencePanel(message, ColorUtil.getToolWindowBackgroundColor(), ColorUtil.getAuxiliaryForegroundColor(), ColorUtil.getToolWindowBackgroundColor());
                }
                northPanel.add(chatReferencePanel);
                northPanel.revalidate();
                northPanel.repaint();
            }
            return;
        }
        if (chatReferencePanel == null) {
            chatReferencePanel = new ChatReferencePanel(project, listModel, listBackground, background);
        }
        northPanel.add(chatReferencePanel);
        northPanel.revalidate();
        northPanel.repaint();
    }

    private String getDisplayMessageByMessage(String message) {
        if (StringUtils.isEmpty(message)) {
            return null;
        }
        switch (message) {
            case NoVisibleKnowledgeBase:
                return CosyBundle.message("doc.rag.search.visible.empty");
            case FailedQueryRAG:
                return CosyBundle.message("doc.rag.search.exception");
            case NoRelevantDocumentsFound:
                return CosyBundle.message("doc.rag.search.empty");
            default:
                return null;
        }
    }

    public void showReferencePanelForRecoverSession(ListModel<ChatReferenceItem> listModel) {
        if (chatStagePanel == null) {
            chatStagePanel = new ChatStagePanel(project, this);
            chatStagePanel.checkIfShowPanel();
            northPanel.add(chatStagePanel);
        }
        if (chatReferencePanel == null) {
            chatReferencePanel = new ChatReferencePanel(project, listModel);
        }
        northPanel.add(chatReferencePanel);
        northPanel.revalidate();
        northPanel.repaint();
    }

    public void showReferencePanelMessageForRecoverSession(String message) {
        if (StringUtils.isBlank(message)) {
            return;
        }
        if (chatStagePanel == null) {
            chatStagePanel = new ChatStagePanel(project, this);
            northPanel.add(chatStagePanel);
        }
        if (chatReferencePanel == null) {
            message = getDisplayMessageByMessage(message);
            if (StringUtils.isBlank(message)) {
                return;
            }
            chatReferencePanel = new ChatReferencePanel(message);
        }
        northPanel.add(chatReferencePanel);
        northPanel.revalidate();
        northPanel.repaint();
    }

    public void addOrUpdateStep(ChatStep stepItem, boolean isRecoverSession) {
        if (ChatStepEnum.END.getKey().equals(stepItem.getStep())) {
            if (chatStagePanel == null) {
                return;
            }
            showReferencePanel();
            if (chatStagePanel != null) {
                chatStagePanel.clearStepsAfterStepEnd();
            }
        } else {
            if (chatStagePanel == null) {
                if (ChatStepEnum.START.getKey().equals(stepItem.getStep())) return;
                chatStagePanel = new ChatStagePanel(project, this);
                northPanel.add(chatStagePanel);
            }
            if (chatStagePanel != null) {
                chatStagePanel.setVisible(true);
                chatStagePanel.addOrUpdateStep(project, stepItem, isRecoverSession);
            }
        }
        if (chatStagePanel != null) {
            chatStagePanel.revalidate();
            chatStagePanel.repaint();
        }
    }

    public void updateThinkingPanel(String text, boolean isDone, boolean isRecoverSession, Long thinkTime) {
        if (chatThinkingPanel == null) {
            log.debug("init chat thinking panel");
            chatThinkingPanel = new ChatThinkingPanel(isRecoverSession, thinkTime);
            northPanel.add(chatThinkingPanel);
            Disposer.register(this, chatThinkingPanel);
        }
        if (StringUtils.isNotBlank(text)) {
            chatThinkingPanel.setText(text);
        }
        if (isDone) {
            log.debug("update chat thinking done");
            chatThinkingPanel.stopTimer();
        }
        northPanel.revalidate();
        northPanel.repaint();
    }

    public void stopAllSteps() {
        if (!getCurrentSteps().isEmpty()) {
            chatStagePanel.stopAllSteps();
        }
    }

    private void configBottomPanel() {
        Color toolWindowBackground = ColorUtil.getToolWindowBackgroundColor();
        bottomPanel.setBorder(JBUI.Borders.customLine(toolWindowBackground, 2, 0, 0, 0));
    }

    public void showGenerateStatePanel() {
        if (generatingPanel == null) {
            generatingPanel = new JPanel();
            generatingPanel.setBorder(JBUI.Borders.empty());
            generatingPanel.setLayout(new BorderLayout());
            Color toolWindowBackground = ColorUtil.getToolWindowBackgroundColor();
            generatingPanel.setPreferredSize(new Dimension(-1, GenerateAnswerPanel.MIN_BOTTOM_HEIGHT));
            if (generateStateLabel == null) {
                generateStateLabel = new JLabel(CosyBundle.message("chat.answer.btn.generating"), LingmaIcons.StatusBarLoadingIcon, JLabel.LEADING);
                generateStateLabel.setFont(generateStateLabel.getFont().deriveFont(14f));
                generateStateLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());
                generatingPanel.add(generateStateLabel, BorderLayout.WEST);
            } else {
                generateStateLabel.setText(CosyBundle.message("chat.answer.btn.generating"));
            }
            JPanel bottomRightPanel = new JPanel(new WrapForKeywordLayout(0, 8));
            bottomRightPanel.setBorder(JBUI.Borders.empty());
            bottomRightPanel.setBackground(toolWindowBackground);
            generatingPanel.add(bottomRightPanel, BorderLayout.EAST);
            stopBtn = new DisplayLabel(CosyBundle.message("chat.answer.btn.stop"), null, ColorUtil.getToolWindowBackgroundColor(), null);
            stopBtn.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            stopBtn.addLabelMouseListener(new MouseAdapter() {
                @Override
                public void mouseEntered(MouseEvent e) {
                    stopBtn.setBackground(ColorUtil.getEditorBackgroundColor());
                }

                @Override
                public void mouseExited(MouseEvent e) {
                    stopBtn.setBackground(ColorUtil.getToolWindowBackgroundColor());
                }
            });
            bottomRightPanel.add(stopBtn);
            generatingPanel.setBorder(JBUI.Borders.empty(0, 12));
            SwingUtil.foreachChildComponent(generatingPanel, cp -> {
                if (!(cp instanceof DisplayLabel) && (cp instanceof JPanel)) {
                    ((JPanel) cp).setOpaque(false);
                    cp.setBackground(ColorUtil.getChatCardChildBackgroundColor());
                }
            });
        }
        bottomPanel.removeAll();
        bottomPanel.add(generatingPanel, BorderLayout.CENTER);
        copyMarkdownLabel.setEnabled(false);
    }

    public void updateGenerateState(String state) {
        if (generateStateLabel == null) {
            generateStateLabel = new JLabel(state, LingmaIcons.StatusBarLoadingIcon, JLabel.LEADING);
            generateStateLabel.setFont(generateStateLabel.getFont().deriveFont(14f));
            generateStateLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());
            if (null != generatingPanel) {
                generatingPanel.add(generateStateLabel, BorderLayout.WEST);
            }
        } else {
            generateStateLabel.setText(state);
        }
    }

    public void registerStopButton() {
        if (stopBtn == null) {
            log.warn("Stop button is null when registering stop button.");
            return;
        }
        final MouseListener[] listeners = stopBtn.getMouseListeners();
        for (MouseListener listener : listeners) {
            stopBtn.removeLabelMouseListener(listener);
        }
        stopBtn.addLabelMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                stopChat();
            }
        });
    }

    public void stopChat() {
        ApplicationManager.getApplication().invokeLater(() -> cosyService.chatStop(project, ChatStopParam.builder().sessionId(sessionId).requestId(requestId).build()));
        Objects.requireNonNull(ApplicationManager.getApplication().getUserData(CosyKey.REQUEST_ANSWERING)).remove(requestId);
        // telemetry stop chat message
        TelemetryService.getInstance().telemetrySessionId(project, TrackEventTypeEnum.CHAT_GENERATE_STOP, requestId, sessionId, chatTask, sessionType.getTelemetryType());
        try {
            SwingUtilities.invokeLater(() -> {
                if (SessionTypeEnum.DEVELOPER.equals(sessionType)) {
                    // publish stop message
                    project.getMessageBus().syncPublisher(AiDeveloperStreamPauseNotifier.AI_DEVELOPER_STREAM_PAUSE_NOTIFICATION).pause(requestId, sessionId);
                } else if (SessionTypeEnum.CHAT.equals(sessionType)) {
                    // publish stop message
                    project.getMessageBus().syncPublisher(GenerateStreamPauseNotifier.GENERATE_STREAM_PAUSE_NOTIFICATION).pause(requestId, sessionId);
                }
            });
        } catch (Exception ex) {
            log.error("Pause message sent error: ", ex);
        }
    }

    public void stopChatSync() {
        cosyService.chatStop(project, ChatStopParam.builder().sessionId(sessionId).requestId(requestId).build());
        Map<String, Long> answeringMap = ApplicationManager.getApplication().getUserData(CosyKey.REQUEST_ANSWERING);
        if (null != answeringMap) {
            answeringMap.remove(requestId);
        }
        // telemetry stop chat message
        TelemetryService.getInstance().telemetrySessionId(project, TrackEventTypeEnum.CHAT_GENERATE_STOP, requestId, sessionId, chatTask, sessionType.getTelemetryType());
        try {
            if (SessionTypeEnum.DEVELOPER.equals(sessionType)) {
                // publish stop message
                project.getMessageBus().syncPublisher(AiDeveloperStreamPauseNotifier.AI_DEVELOPER_STREAM_PAUSE_NOTIFICATION).pause(requestId, sessionId);
            } else if (SessionTypeEnum.ASSISTANT.equals(sessionType)) {
                project.getMessageBus().syncPublisher(AiAssistantStreamPauseNotifier.AI_ASSISTANT_STREAM_PAUSE_NOTIFICATION).pause(requestId, sessionId);
            } else {
                project.getMessageBus().syncPublisher(GenerateStreamPauseNotifier.GENERATE_STREAM_PAUSE_NOTIFICATION).pause(requestId, sessionId);
            }
        } catch (Exception ex) {
            log.error("Pause message sent error: ", ex);
        }
    }

    public void hideGenerateStatePanel() {
        stopBtn = null;
        generatingPanel = null;
        generateStateLabel = null;
        copyMarkdownLabel.setEnabled(true);
        bottomPanel.removeAll();
        if (chatThinkingPanel != null) {
            chatThinkingPanel.stopTimer();
        }
    }

    public void doneThinking() {
        if (chatThinkingPanel != null) {
            chatThinkingPanel.stopTimer();
        }
    }

    public void showQuickPanel(GenerateInput input, List<DisplayTask> functionsList) {
        if (quickAskPanel == null) {
            quickAskPanel = new QuickAskPanel(project, generateContentForm, input, functionsList);
            quickAskPanel.setBorder(JBUI.Borders.empty());
        }
        bottomPanel.removeAll();
        bottomPanel.add(quickAskPanel, BorderLayout.CENTER);
        bottomPanel.invalidate();
        bottomPanel.repaint();
        generateContentForm.moveScrollToBottom(false);
    }

    public void showQuickPanelWithMessage(GenerateInput input, List<DisplayTask> functionsList, String message) {
        if (quickAskPanel == null) {
            quickAskPanel = new QuickAskPanel(project, generateContentForm, input, functionsList, message);
            quickAskPanel.setBorder(JBUI.Borders.empty());
        }
        bottomPanel.removeAll();
        bottomPanel.add(quickAskPanel, BorderLayout.CENTER);
        bottomPanel.invalidate();
        bottomPanel.repaint();
        generateContentForm.moveScrollToBottom(false);
    }

    public void showToolOperate2QuickPanel(GenerateInput input, List<DisplayTask> functionsList) {
        quickAskPanel = new QuickAskPanel(project, generateContentForm, input, functionsList);
        quickAskPanel.setBorder(JBUI.Borders.empty());
        bottomPanel.removeAll();
        bottomPanel.add(quickAskPanel, BorderLayout.CENTER);
        bottomPanel.invalidate();
        bottomPanel.repaint();
        generateContentForm.moveScrollToBottom(false);
    }

    public void removeToolOperate2QuickPanel() {
        if (quickAskPanel != null && quickAskPanel.containsToolOperate2QuickPanel()) {
            bottomPanel.removeAll();
            bottomPanel.invalidate();
            bottomPanel.repaint();
        }
    }

    public String getAnswerText() {
        return markdownPanel.getText();
    }

    public List<String> getCurrentSteps() {
        if (Arrays.asList(northPanel.getComponents()).contains(chatStagePanel)) {
            return chatStagePanel.getStageNames();
        }
        return new ArrayList<>();
    }

    public void appendChatStagePanelBottomBorder() {
        chatStagePanel.appendBottomBorder();
    }

    public void clearText() {
        markdownPanel.clear();
    }

    @Override
    public void revalidate() {
        if (markdownPanel != null) {
            markdownPanel.revalidate();
        }
    }

    public void appendText(String value, boolean isRecoverSession) {
        markdownPanel.append(value, isRecoverSession);
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
        if (StringUtils.isNotBlank(requestId) && null != this.basePanel) {
            this.basePanel.setName(GenerateAnswerPanel.BASE_PANEL_NAME_PREFIX + requestId);
        }
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public JComponent getComponent() {
        return this.basePanel;
    }

    private void createUIComponents() {
        basePanel = new RoundRectPanel() {
            @Override
            public void refreshColor(EditorColorsScheme scheme, Color themeColor) {
                SwingUtil.foreachChildComponent(basePanel, cp -> {
                    if ((cp instanceof JPanel) && !(cp instanceof RefreshColorComponent)) {
                        cp.setBackground(ColorUtil.getChatCardBackgroundColor());
                    }
                });
            }
        };
        ((RoundRectPanel) basePanel).setCornorBackgroundColor(ColorUtil.getToolWindowBackgroundColor());
        titlePanel = new DynamicPanel(40, CosyColor.BEST_ANSWER_BACKGROUND_COLOR);
        titlePanel.setBorder(JBUI.Borders.empty());
        goodLabel = new JLabel(LingmaIcons.LikeIcon);
        goodLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        goodLabel.setVisible(false);
        badLabel = new JLabel(LingmaIcons.UnlikeIcon);
        badLabel.setVisible(false);
        badLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        copyMarkdownLabel = new ToolbarLabel(CommonIcons.copyGreyIcon, null, null);
        copyMarkdownLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        copyMarkdownLabel.setVisible(false);
        bottomPanel = new JPanel(new BorderLayout()) {
            @Override
            public Dimension getPreferredSize() {
                Dimension dimension = super.getPreferredSize();
                if (dimension.height < GenerateAnswerPanel.MIN_BOTTOM_HEIGHT && bottomPanel.getComponentCount() > 0) {
                    dimension.height = GenerateAnswerPanel.MIN_BOTTOM_HEIGHT;
                }
                return dimension;
            }
        };
    }

    private void updateUiTexts() {
        cosyLabel.setText(I18NConstant.COSY_PLUGIN_NAME);
        copyMarkdownLabel.setToolTipText(CosyBundle.message("chat.answer.copy.tooltip"));
        goodLabel.setToolTipText(CosyBundle.message("chat.answer.like.tooltip"));
        badLabel.setToolTipText(CosyBundle.message("chat.answer.dislike.tooltip"));
        titlePanel.revalidate();
        titlePanel.repaint();
    }

    public void hideBottomPanel() {
        this.bottomPanel.removeAll();
        this.bottomPanel.setBorder(null);
        this.bottomPanel.setPreferredSize(new Dimension(-1, 0));
        this.quickAskPanel = null;
        this.stopBtn = null;
        this.basePanel.invalidate();
        this.basePanel.repaint();
    }

    public void renderLike(int likeStatus) {
        if (likeStatus == 0) return;
        if (likeStatus > 0) {
            goodLabel.setIcon(LingmaIcons.LikeBlueIcon);
        } else {
            badLabel.setIcon(LingmaIcons.UnlikeBlueIcon);
        }
        invalidLabel(goodLabel);
        invalidLabel(badLabel);
        titlePanel.revalidate();
    }

    public void endGenerate() {
        copyMarkdownLabel.setEnabled(true);
        copyMarkdownLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        SwingUtil.foreachChildComponent(answerPanel, cp -> cp.addMouseListener(getBasePanelMouseAdapter((JComponent) cp)));
    }

    public void clearForRetry() {
        if (null != this.markdownPanel) {
            this.markdownPanel.clearForRetry();
        }
        if (null != this.northPanel) {
            this.northPanel.removeAll();
        }
        this.chatStagePanel = null;
        this.chatReferencePanel = null;
        this.stopBtn = null;
        this.generatingPanel = null;
        this.generateStateLabel = null;
        this.chatThinkingPanel = null;
        configBottomPanel();
        showGenerateStatePanel();
    }

    public void switchStateToWaiting() {
        if (null != generateStateLabel) {
            generateStateLabel.setText(CosyBundle.message("chat.answer.btn.waiting"));
        }
        moveScrollToBottom(true);
    }

    public void moveScrollToBottom(final boolean force) {
        if (this.generateContentForm instanceof BaseChatAgentPanel) {
            this.generateContentForm.moveScrollToBottom(force);
        } else {
            this.generateContentForm.moveScrollToBottom(false);
        }
    }

    public void moveDownRelatively(int relativeHeight) {
        if (this.generateContentForm instanceof BaseChatAgentPanel) {
            ((BaseChatAgentPanel) this.generateContentForm).moveDownRelatively(relativeHeight);
        }
    }

    /**
     * Shows the waiting-in-queue notice above the answer; it stays until cleared.
     */
    public void showQueuedInfo(String message) {
        if (queuedInfoLabel == null) {
            queuedInfoLabel = new JLabel(message, CommonIcons.infoIcon, JLabel.LEADING);
            queuedInfoLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());
            northPanel.add(queuedInfoLabel, 0);
        } else {
            queuedInfoLabel.setText(message);
        }
        northPanel.setVisible(true);
        northPanel.revalidate();
        northPanel.repaint();
    }

    public void clearQueuedInfo() {
        if (queuedInfoLabel != null) {
            northPanel.remove(queuedInfoLabel);
            queuedInfoLabel = null;
            northPanel.revalidate();
            northPanel.repaint();
        }
    }

    public void switchStateToGenerating() {
        if (null != generateStateLabel) {
            generateStateLabel.setText(CosyBundle.message("chat.answer.btn.generating"));
        }
    }

    public void disableGenerateAnswerPanel(List<String> requestIds) {
        if (CollectionUtils.isEmpty(requestIds)) {
            return;
        }
        if (requestIds.contains(getRequestId())) {
            cosyLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());
            if (CollectionUtils.isNotEmpty(markdownPanel.getBlocks())) {
                markdownPanel.getBlocks().forEach(block -> {
                    final MarkdownComponent component = block.getComponent();
                    if (component != null) {
                        if (component instanceof TextMarkdownComponent) {
                            final TextMarkdownComponent textMarkdownComponent = (TextMarkdownComponent) component;
                            textMarkdownComponent.disableTextMarkdown();
                        } else if (component instanceof FileMarkdownComponent) {
                            final FileMarkdownComponent fileMarkdownComponent = (FileMarkdownComponent) component;
                            final Component markdownComponent = fileMarkdownComponent.getComponent();
                            if (markdownComponent instanceof AIDevFilePanel) {
                                final AIDevFilePanel aiDevFilePanel = (AIDevFilePanel) markdownComponent;
                                SwingUtil.foreachChildComponent(aiDevFilePanel, cp -> cp.setEnabled(false));
                                aiDevFilePanel.invalidate();
                                aiDevFilePanel.repaint();
                            }
                        } else if (component instanceof ToolMarkdownComponent) {
                            SwingUtil.foreachChildComponent(((JComponent) component.getComponent()), cp -> cp.setEnabled(false));
                        }
                    }
                });
            }
            if (chatStagePanel != null) {
                SwingUtil.foreachChildComponent(chatStagePanel, cp -> cp.setEnabled(false));
            }
            if (bottomPanel != null) {
                bottomPanel.setVisible(false);
            }
        }
    }

    public void enableGenerateAnswerPanel(List<String> requestIds) {
        if (CollectionUtils.isEmpty(requestIds)) {
            return;
        }
        if (requestIds.contains(getRequestId())) {
            cosyLabel.setForeground(ColorUtil.getTextForegroundColor());
            if (CollectionUtils.isNotEmpty(markdownPanel.getBlocks())) {
                markdownPanel.getBlocks().forEach(block -> {
                    final MarkdownComponent component = block.getComponent();
                    if (component != null) {
                        if (component instanceof TextMarkdownComponent) {
                            final TextMarkdownComponent textMarkdownComponent = (TextMarkdownComponent) component;
                            textMarkdownComponent.enableTextMarkdown();
                        } else if (component instanceof FileMarkdownComponent) {
                            final FileMarkdownComponent fileMarkdownComponent = (FileMarkdownComponent) component;
                            final Component markdownComponent = fileMarkdownComponent.getComponent();
                            if (markdownComponent instanceof AIDevFilePanel) {
                                final AIDevFilePanel aiDevFilePanel = (AIDevFilePanel) markdownComponent;
                                SwingUtil.foreachChildComponent(aiDevFilePanel, cp -> cp.setEnabled(true));
                            }
                        } else if (component instanceof ToolMarkdownComponent) {
                            SwingUtil.foreachChildComponent(((JComponent) component.getComponent()), cp -> cp.setEnabled(true));
                        }
                    }
                });
            }
            if (chatStagePanel != null) {
                SwingUtil.foreachChildComponent(chatStagePanel, cp -> cp.setEnabled(true));
            }
            if (bottomPanel != null) {
                bottomPanel.setVisible(true);
            }
        }
    }

    @Override
    public void dispose() {
        if (null != this.messageBusConnection) {
            this.messageBusConnection.disconnect();
            this.messageBusConnection = null;
        }
    }

    /**
     * $$$ Generated by IntelliJ IDEA $$$<br>
     * The following code was generated by a compiler.
     * Do not edit it manually.
     */
    private void $$$setupUI$$$() {
        createUIComponents();
        basePanel.setLayout(new BorderLayout(0, 0));
        basePanel.setEnabled(true);
        answerPanel = new JPanel();
        answerPanel.setLayout(new BorderLayout(0, 0));
        basePanel.add(answerPanel, BorderLayout.CENTER);
        titlePanel.setLayout(new BorderLayout(0, 0));
        answerPanel.add(titlePanel, BorderLayout.NORTH);
        cosyLabel = new JLabel();
        cosyLabel.setIconTextGap(5);
        this.$$$loadLabelText$$$(cosyLabel, ResourceBundle.getBundle("messageBundle").getString("cosy.plugin.name"));
        titlePanel.add(cosyLabel, BorderLayout.WEST);
        titleToolBarPanel = new JPanel();
        titleToolBarPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 16, 3));
        titlePanel.add(titleToolBarPanel, BorderLayout.EAST);
        copyMarkdownLabel.setEnabled(true);
        copyMarkdownLabel.setText("");
        copyMarkdownLabel.setToolTipText(ResourceBundle.getBundle("messageBundle").getString("chat.answer.copy.tooltip"));
        titleToolBarPanel.add(copyMarkdownLabel);
        goodLabel.setText("");
        goodLabel.setToolTipText(ResourceBundle.getBundle("messageBundle").getString("chat.answer.like.tooltip"));
        titleToolBarPanel.add(goodLabel);
        badLabel.setText("");
        badLabel.setToolTipText(ResourceBundle.getBundle("messageBundle").getString("chat.answer.dislike.tooltip"));
        titleToolBarPanel.add(badLabel);
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new GridLayoutManager(1, 1, new Insets(0, 10, 0, 0), -1, -1, false, false));
        titlePanel.add(panel1, BorderLayout.CENTER);
        bannerLabel = new JLabel();
        bannerLabel.setText("");
        panel1.add(bannerLabel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        mdPanel = new JPanel();
        mdPanel.setLayout(new BorderLayout(0, 0));
        answerPanel.add(mdPanel, BorderLayout.CENTER);
        basePanel.add(bottomPanel, BorderLayout.SOUTH);
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return basePanel;
    }

    /**
     * @noinspection ALL
     */
    private void $$$loadLabelText$$$(JLabel component, String text) {
        StringBuffer result = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '&') {
                i++;
                if (i == text.length()) break;
                if (!haveMnemonic && text.charAt(i) != '&') {
                    haveMnemonic = true;
                    mnemonic = text.charAt(i);
                    mnemonicIndex = result.length();
                }
            }
            result.append(text.charAt(i));
        }
        component.setText(result.toString());
        if (haveMnemonic) {
            component.setDisplayedMnemonic(mnemonic);
            component.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }

}
