/*
 * Hosts an inline chat inside an IntelliJ editor. A rounded panel sits above the target lines as
 * an inlay, or on the root pane's layered pane as a floating panel, and sends the typed question
 * as an ask request or an edit request. Sending builds a GenerateInput with a fresh requestId,
 * queues the question and answer components on the EDT, and posts the request from a background
 * task. Answers stream back through message-bus topics and are used only when their requestId and
 * session id match this panel's. Chat answers go to an answer panel, while edit answers accumulate
 * in answerText and are drawn as an in-editor diff with accept and reject actions. The buttonState
 * machine decides what the bottom bar shows and whether the input is editable, and reset or
 * removePanel must run to dispose the inlay, the highlighter, the floating panel and the
 * listeners.
 */
package com.tordenix.intellij.cosy.ui.chat.inline;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tordenix.intellij.cosy.chat.context.DatabaseContextRefProvider;
import com.tordenix.intellij.qoder.chat.enums.ChatTaskEnum;
import com.tordenix.intellij.qoder.chat.factory.ChatContextDtoBuilderFactory;
import com.tordenix.intellij.qoder.chat.model.ChatAskInput;
import com.tordenix.intellij.qoder.chat.model.ChatAskParam;
import com.tordenix.intellij.qoder.chat.model.ChatContext;
import com.tordenix.intellij.qoder.chat.model.ChatHistory;
import com.tordenix.intellij.qoder.chat.model.ChatStopParam;
import com.tordenix.intellij.qoder.chat.model.result.ChatAskResult;
import com.tordenix.intellij.qoder.common.CosyCacheKeys;
import com.tordenix.intellij.qoder.constants.CosyKey;
import com.tordenix.intellij.cosy.constants.QoderCNUrls;
import com.tordenix.intellij.qoder.core.Cosy;
import com.tordenix.intellij.qoder.core.lsp.LanguageWebSocketService;
import com.tordenix.intellij.qoder.core.lsp.model.model.AuthStateEnum;
import com.tordenix.intellij.qoder.core.lsp.model.model.AuthStatus;
import com.tordenix.intellij.qoder.core.lsp.model.model.InlineChatModeItem;
import com.tordenix.intellij.qoder.core.lsp.model.model.UserPlanResult;
import com.tordenix.intellij.cosy.db.DataSourceService;
import com.tordenix.intellij.cosy.db.DatasourceSchemaInfo;
import com.tordenix.intellij.qoder.search.enums.TrackEventTypeEnum;
import com.tordenix.intellij.cosy.service.ErrorCodeTextService;
import com.tordenix.intellij.qoder.service.TelemetryService;
import com.tordenix.intellij.qoder.service.UserAuthService;
import com.tordenix.intellij.cosy.ui.chat.BaseChatPanel;
import com.tordenix.intellij.qoder.ui.diff.ComponentInlayAlignment;
import com.tordenix.intellij.qoder.ui.ineditordiff.ComponentInlayKt;
import com.tordenix.intellij.qoder.ui.ineditordiff.InEditorDiffRenderer;
import com.tordenix.intellij.qoder.ui.ineditordiff.InlayProperties;
import com.tordenix.intellij.qoder.ui.ineditordiff.util.CodeBlockFinder;
import com.tordenix.intellij.qoder.ui.notifications.NotificationFactory;
import com.tordenix.intellij.cosy.ui.search.I18NConstant;
import com.tordenix.intellij.qoder.ui.search.QoderToolWindowPanel;
import com.tordenix.intellij.qoder.ui.search.component.RoundRectLabel;
import com.tordenix.intellij.qoder.ui.search.component.RoundRectPanel;
import com.tordenix.intellij.qoder.ui.search.component.WelcomeBgPanel;
import com.tordenix.intellij.qoder.ui.search.component.chat.ChatModelChooser;
import com.tordenix.intellij.qoder.ui.search.component.chat.chooser.InlineChatModeChooser;
import com.tordenix.intellij.cosy.ui.search.component.tool.result.BaseToolCallHandler;
import com.tordenix.intellij.qoder.ui.search.enums.ChatMode;
import com.tordenix.intellij.qoder.ui.search.enums.ComponentTypeEnum;
import com.tordenix.intellij.qoder.ui.search.enums.InlineChatMode;
import com.tordenix.intellij.qoder.ui.search.enums.SessionTypeEnum;
import com.tordenix.intellij.cosy.ui.search.generate.AskInputPanel;
import com.tordenix.intellij.cosy.ui.search.generate.SuggestPromptPopupPanel;
import com.tordenix.intellij.cosy.ui.search.generate.input.ChatInputTextArea;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.qoder.ui.search.model.ActiveFileInfo;
import com.tordenix.intellij.qoder.ui.search.model.ChatContextTag;
import com.tordenix.intellij.qoder.ui.search.model.ChatInputElement;
import com.tordenix.intellij.qoder.ui.search.model.GenerateInput;
import com.tordenix.intellij.qoder.ui.search.model.SuggestPrompt;
import com.tordenix.intellij.qoder.ui.search.model.tag.ChatAskTag;
import com.tordenix.intellij.qoder.ui.search.topic.AuthLoginNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.AuthLogoutNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.InlineChatGenerateStepCallbackNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.InlineChatStreamPauseNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.InlineChatStreamPushNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.InlineChatStreamStopNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.InlineChatThinkingStreamPushNotifier;
import com.tordenix.intellij.qoder.util.AuthStatusUtil;
import com.tordenix.intellij.qoder.util.ChatAskTagUtil;
import com.tordenix.intellij.qoder.util.ChatSessionUtil;
import com.tordenix.intellij.qoder.util.ChatTaskUtil;
import com.tordenix.intellij.qoder.util.ColorUtil;
import com.tordenix.intellij.qoder.util.ComponentUtil;
import com.tordenix.intellij.qoder.util.CosyKeymapUtil;
import com.tordenix.intellij.qoder.util.DocumentUtils;
import com.tordenix.intellij.qoder.util.EditorUtil;
import com.tordenix.intellij.qoder.util.ErrorMessageHandler;
import com.tordenix.intellij.qoder.util.FileUtil;
import com.tordenix.intellij.qoder.util.LoginUtil;
import com.tordenix.intellij.qoder.util.RecentQueryUtil;
import com.tordenix.intellij.qoder.util.SwingUtil;
import com.intellij.database.console.JdbcConsole;
import com.intellij.database.console.JdbcConsoleProvider;
import com.intellij.ide.scratch.RootType;
import com.intellij.ide.scratch.ScratchFileService;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.FoldRegion;
import com.intellij.openapi.editor.Inlay;
import com.intellij.openapi.editor.LogicalPosition;
import com.intellij.openapi.editor.ScrollType;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.editor.markup.HighlighterTargetArea;
import com.intellij.openapi.editor.markup.RangeHighlighter;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.VerticalFlowLayout;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.DocumentAdapter;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.util.ui.JBUI;

import icons.LingmaIcons;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;

import lombok.Getter;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

/**
 * The factory removes the panel stored under the editor's INLINE_CHAT_PANEL_KEY before inserting a
 * new one; insertPanel sets that key and removePanel clears it.
 */
public class InlineChatPanel extends BaseChatPanel {
    /**
     * Session tab name returned by getSessionTab.
     */
    public static final String INLINE_TAB = "InlineTab";
    private static final Logger log  = Logger.getInstance(InlineChatPanel.class);
    /**
     * Fallback that wrapToComponent uses when the editor's visible width is unknown; half of 1000
     * is 500, which the 550 minimum then overrides.
     */
    private static final int DEFAULT_MAX_VISIBLE_WIDTH = 1000;
    /**
     * Upper bound on the scroll pane's preferred height, so a question and answer taller than 480
     * px scroll inside the panel instead of growing it.
     */
    private static final int ANSWER_DEFAULT_MAX_HEIGHT = 480;
    /**
     * Character cap on the full document text attached as fullContent for jar, .java and .class
     * files; longer text keeps only its first 1,000,000 characters.
     */
    private static final int INLINE_CHAT_MAX_FILE_LENGTH = 1_000_000;
    /**
     * Corner radius of the outer panel, the wrapper and the operation bar; the input area uses the
     * smaller radius on the next line.
     */
    public static final int INLINE_CHAT_PANEL_DEFAULT_CORNER_RADIUS = 16;
    public static final int INLINE_CHAT_INPUT_PANEL_DEFAULT_CORNER_RADIUS = 8;
    /**
     * Target editor, reassigned by reset; every offset, inlay, highlighter and coordinate
     * conversion in this class is taken against it.
     */
    private Editor editor;
    private Box changeOperationPanel;
    private RoundRectLabel acceptButton;
    private RoundRectLabel rejectButton;
    /**
     * Edit-mode answer streamed so far. pushGenerate appends to it or replaces it, showDiff
     * renders it, and it is emptied after each finish, reject or reset; chat mode never fills it.
     */
    private StringBuffer answerText;
    /**
     * Mode string of the request in flight, taken from ChatMode by handleButtonClick and null
     * after reset; it picks the edit or chat branch in pushGenerate, stopGenerate and
     * doPrepareAnswer.
     */
    private String chatMode;
    /**
     * Starts true, becomes false when the panel is inserted and true again in removePanel; the
     * keyboard handlers at the end of the class do nothing while it is true.
     */
    private final AtomicBoolean panelClosed = new AtomicBoolean(true);
    /**
     * Diff view of the current edit answer. Each showDiff call replaces it, finish and reset clear
     * it, and its hasChanges result feeds the NEED_CONFIRM decisions.
     */
    @Getter private InEditorDiffRenderer currentDiffRenderer;
    /**
     * Inlay hosting the wrapped panel in inline mode; it is disposed and set to null on the switch
     * to floating mode or on a disposing reset.
     */
    private Inlay<?> currentInlay;
    private JPanel inlineChatInputPanel;
    private JPanel chatOperationPanel;
    protected InlineChatQuestion inlineChatQuestion;
    /**
     * Zero-based first and last document lines of the target range. insertPanel sets them, and
     * handleDocumentChange shifts them when edits land above or inside the range.
     */
    protected int currentSelectStartLine;
    protected int currentSelectEndLine;
    /**
     * Full-line text of the target range, refreshed on each document change; it is sent as the
     * selected code and is the base text of a selection-mode diff.
     */
    private String selectedText;
    /**
     * Id of the latest request, a new UUID per send; isCurrentInlineRequest drops every stream
     * event that carries another id.
     */
    @Getter
    private String requestId;
    /**
     * Current bottom-bar state; each user action checks it first, so a click in the wrong state is
     * ignored.
     */
    private InlineChatButtonStateEnum buttonState;
    /**
     * Background highlight over the target lines; markSelectTextRange adds it and showDiff removes
     * it.
     */
    private RangeHighlighter rangeHighlighter;
    /**
     * Holds the session id and file language for requests; reset replaces it with a fresh random
     * session id, so events from the old session no longer match.
     */
    @Getter ChatContext chatContext;
    private JLabel generatingLabel;
    JPanel chatOperationLeftPanel;
    JPanel chatOperationRightPanel;
    JLabel chatCloseLabel;
    InlineChatModeChooser modeChooser;
    JComponent selectedModelComponent;
    /**
     * Plain Enter sends in the selected mode, unless the suggestion popup has a selection to
     * accept.
     */
    KeyStroke enterKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
    /**
     * Alt+Enter forces an ask request whatever mode is selected.
     */
    KeyStroke altEnterKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, KeyEvent.ALT_DOWN_MASK);
    /**
     * Cmd+Shift+Enter on macOS and Ctrl+Shift+Enter elsewhere force an edit of the whole file.
     */
    KeyStroke cmdShiftEnterKeyStroke = SystemInfo.isMac ? CosyKeymapUtil.getKeyStroke(KeyEvent.VK_ENTER, KeyEvent.META_DOWN_MASK, KeyEvent.SHIFT_DOWN_MASK) :
            CosyKeymapUtil.getKeyStroke(KeyEvent.VK_ENTER, KeyEvent.CTRL_DOWN_MASK, KeyEvent.SHIFT_DOWN_MASK);
    /**
     * Set once resetInlineEditAfterFinish has decided the final edit result, so pushes that arrive
     * later cannot redraw over it; cleared again when a new edit is sent.
     */
    private final AtomicBoolean editFinished = new AtomicBoolean(false);
    /**
     * Input of the last request that handleButtonClick built.
     */
    GenerateInput retryInput;
    /**
     * Listener on the edited document that keeps the target range and diff lines aligned;
     * insertPanel adds it and reset removes it.
     */
    private DocumentListener documentListener;
    /**
     * Small tab above the panel that shows or hides earlier exchanges; each wrapToComponent call
     * rebuilds it.
     */
    private JPanel collapsePanel;
    private JLabel collapseLabel;
    /**
     * True while earlier exchanges are hidden; the collapse tab flips it and hiding history for a
     * new request sets it.
     */
    private final AtomicBoolean isCollapsed = new AtomicBoolean(false);
    /**
     * Client-property keys on question and answer components: one holds the InlineChatMode they
     * were sent in, the other marks them as question or answer, for the collapse tab and
     * hasAskComponent.
     */
    public static final String KEY_COMPONENT_MODE = "KEY_COMPONENT_MODE";
    public static final String KEY_COMPONENT_TYPE = "KEY_COMPONENT_TYPE";
    public static final String VALUE_COMPONENT_TYPE_QUESTION = "question";
    public static final String VALUE_COMPONENT_TYPE_ANSWER = "answer";

    // 拖拽相关字段
    private boolean isDragging = false;
    /**
     * Drag state: isDragging is true from a left-button press to its release on any component
     * holding panelDragAdapter. This point is the last pointer position in editor content
     * coordinates and the base for each drag delta.
     */
    private Point lastMousePosition;
    /**
     * Shared drag handler, attached to floating-panel children by addDragListenersToComponent;
     * null until setupPanelDragListeners runs.
     */
    private MouseAdapter panelDragAdapter;

    // 浮窗模式相关字段
    private JComponent floatingPanel;
    /**
     * True while the panel lives on the layered pane as floatingPanel instead of in an inlay;
     * reset sets it back to false and clears floatingPanel at the same time.
     */
    @Getter
    private boolean isFloatingMode = false;
    /**
     * Top-left of floatingPanel in layered-pane coordinates; updateScrollPaneSize re-applies the
     * bounds here when the content grows or shrinks.
     */
    private Point floatingPanelPosition;

    private InlineChatPanel(Project project, Editor editor) {
        super(project);

        this.editor = editor;
        // Each panel starts with its own random session id. Push and pause handlers drop events
        // for other sessions, and so does stop when the event names a session.
        chatContext = ChatContext.builder()
                .sessionId(UUID.randomUUID().toString())
                .fileLanguage(FileUtil.getLanguageFileType(project))
                .build();
        // The order matters: the operation bar must exist before the input area adds it at its
        // bottom, and the input area must exist before configBasePanel adds it to basePanel.
        configChatOperationPanel();
        configInlineChatInputPanel();
        configBasePanel();
        configFlowPanelUI();
    }

    @Override
    protected void initBasePanel() {
        // Preferred height is the sum of the scroll pane, the input area and a fixed 24 px for
        // borders; the width comes from the superclass or from wrapToComponent.
        basePanel = new RoundRectPanel(new BorderLayout(), INLINE_CHAT_PANEL_DEFAULT_CORNER_RADIUS) {
            @Override
            public Dimension getPreferredSize() {
                Dimension size = super.getPreferredSize();
                Dimension scrollSize = scrollPane.getPreferredSize();
                Dimension chatInputSize = inlineChatInputPanel.getPreferredSize();
                //basePanel上下border都是12
                int basePanelTopAndBottomBorder = 24;
                // A scroll pane height of exactly 16 counts as no answer area, so only the input
                // plus 24 px is used; otherwise, for example, a 200 px answer area and a 90 px
                // input give 314.
                if (scrollSize.height == 16) {
                    size.height = chatInputSize.height + basePanelTopAndBottomBorder;
                } else {
                    size.height = scrollSize.height + chatInputSize.height + basePanelTopAndBottomBorder;
                }
                return size;
            }
        };
        basePanel.setBorder(JBUI.Borders.empty());
    }

    /**
     * Replaces any panel already attached to this editor and inserts a new one. The old panel's
     * removal runs through invokeLater, and insertPanel registers the new one with a later
     * invokeLater, so the old key is cleared before the new one is set.
     */
    public static void createInlineChatPanel(Project project, Editor editor) {

        // All creations, for any editor, share this single class lock.
        synchronized (InlineChatPanel.class) {
            InlineChatPanel instance = editor.getUserData(CosyKey.INLINE_CHAT_PANEL_KEY);
            if (instance != null) {
                instance.removePanel();
            }

            instance = new InlineChatPanel(project, editor);
            // A disposing reset before insertion gives the fresh instance an empty input, INIT
            // buttons and a new session id.
            instance.reset(project, editor, true);

            instance.insertPanel();
        }
    }

    @Override
    protected void configFlowPanelUI() {
        // Stacks question and answer components with an 8 px vertical gap, stretching them to the
        // panel width but not to its height.
        flowPanel.setLayout(new VerticalFlowLayout(2,
                0,
                8,
                true,
                false));
        flowPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    }

    /**
     * Builds the left and right halves first, then places them at the west and east edges;
     * setBottomPanelToState needs the right-hand labels and buttons to exist, so it comes last.
     */
    private void configChatOperationPanel() {
        configChatOperationLeftPanel();
        configChatOperationRightPanel();

        chatOperationPanel = new RoundRectPanel(new BorderLayout(),
                INLINE_CHAT_PANEL_DEFAULT_CORNER_RADIUS);
        chatOperationPanel.setBackground(ColorUtil.getToolWindowBackgroundColor());

        chatOperationPanel.add(chatOperationLeftPanel, BorderLayout.WEST);
        chatOperationPanel.add(chatOperationRightPanel, BorderLayout.EAST);
        setBottomPanelToState(InlineChatButtonStateEnum.INIT);
    }

    private void configBasePanel() {
        basePanel.setBorder(JBUI.Borders.empty(0,12,12,4));
        basePanel.add(inlineChatInputPanel, BorderLayout.SOUTH);
        // Each resize re-lays out the answer area and, unless the user has scrolled by hand, keeps
        // the newest text in view; in floating mode it also re-applies the panel's bounds.
        basePanel.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                updateScrollPaneSize();
                if (!manualScroll.get()) {
                    moveScrollToBottom(false);
                }
            }
        });
        // 确保面板可以接收焦点
        basePanel.setFocusable(true);
        basePanel.setBackground(ColorUtil.getToolWindowBackgroundColor());
    }

    /**
     * Builds the drag handler and attaches it to the children of the floating panel. Points are
     * converted into the editor content component, so deltas stay comparable while the pointer
     * crosses different child components. The first drag of a panel still in inline mode moves it
     * into floating mode at the pointer.
     */
    private void setupPanelDragListeners() {
        // 添加拖拽支持
        panelDragAdapter = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // Only the left button starts a drag; consuming the event keeps child components
                // from acting on it.
                if (SwingUtilities.isLeftMouseButton(e)) {
                    isDragging = true;
                    // 将鼠标事件的坐标转换为编辑器坐标
                    lastMousePosition = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), editor.getContentComponent());
                    basePanel.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
                    e.consume();
                }
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                if (isDragging) {
                    isDragging = false;
                    // 将鼠标事件的坐标转换为编辑器坐标
                    Point editorPoint = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), editor.getContentComponent());
                    // Applies the last movement on release and restores the default cursor.
                    finalizePanelPosition(editorPoint);
                    basePanel.setCursor(Cursor.getDefaultCursor());
                    e.consume();
                }
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                if (isDragging) {
                    // 将鼠标事件的坐标转换为编辑器坐标
                    Point currentPoint = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), editor.getContentComponent());

                    // A panel not yet floating leaves its inlay and opens at the pointer; a
                    // floating one moves by the delta since the previous point.
                    if (!isFloatingMode) {
                        // 第一次拖拽，切换到浮窗模式
                        switchToFloatingMode(currentPoint);
                    } else {
                        // 实时更新位置
                        updateFloatingPosition(currentPoint);
                    }

                    lastMousePosition = currentPoint;
                    e.consume();
                }
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                // Hovering shows the move cursor unless a drag is already running.
                if (!isDragging) {
                    basePanel.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
                }
            }

            @Override
            public void mouseExited(MouseEvent e) {
                if (!isDragging) {
                    basePanel.setCursor(Cursor.getDefaultCursor());
                }
            }
        };

        // Must run after the floating panel has been built, since it walks that panel's current
        // children.
        addDragListenersToComponent(floatingPanel);

    }

    /**
     * Used before an edit of the whole file: drops the target-line highlight, opens the floating
     * panel at getInitPosition, installs dragging and moves focus to the input.
     */
    public void switchToFloatingMode() {
        removeMarkSelectTextRange();
        switchToFloatingMode(getInitPosition());
        setupPanelDragListeners();
        inputPanel.getChatTextArea().requestFocus();
    }

    /**
     * Disposes the inlay, wraps basePanel into a new component and adds it to the root pane's
     * popup layer at the given editor point converted to layered-pane coordinates. If anything
     * throws, it falls back to re-adding the inlay above the target lines.
     */
    private void switchToFloatingMode(Point mousePosition) {
        try {
            // 移除当前inlay
            if (currentInlay != null) {
                try {
                    Disposer.dispose(currentInlay);
                } catch (Exception e) {
                    log.warn("Error disposing current inlay", e);
                }
                // The inlay's wrapper goes with it; the next line wraps again, and adding
                // basePanel to the new wrapper takes it out of the old parent.
                currentInlay = null;
            }

            // 创建浮窗布局，和Inlay模式保持一致
            floatingPanel = wrapToComponent();

            // 记录浮窗位置
            floatingPanelPosition = new Point(mousePosition.x, mousePosition.y);

            // 获取LayeredPane来实现真正的浮窗
            JRootPane rootPane = SwingUtilities.getRootPane(editor.getContentComponent());
            // Without a root pane the method returns before adding anything, with isFloatingMode
            // still false.
            if (null == rootPane) {
                log.warn("rootPane is null, ignore switch");
                return;
            }

            JLayeredPane layeredPane = rootPane.getLayeredPane();

            // 将编辑器坐标转换为LayeredPane坐标
            Point editorLocationInLayeredPane = SwingUtilities.convertPoint(editor.getContentComponent(),
                    mousePosition, layeredPane);
            // These layered-pane coordinates replace the editor-coordinate point stored in
            // floatingPanelPosition just above.
            int layeredX = editorLocationInLayeredPane.x;
            int layeredY = editorLocationInLayeredPane.y;

            // 设置浮窗的大小和位置
            Dimension preferredSize = floatingPanel.getPreferredSize();
            // Sized to its preferred size because the layered pane places children only by their
            // bounds.
            floatingPanel.setBounds(layeredX, layeredY, preferredSize.width, preferredSize.height);

            // 更新浮窗位置记录为LayeredPane坐标
            floatingPanelPosition.setLocation(layeredX, layeredY);

            // POPUP_LAYER keeps the panel above the editor and the components on the default
            // layer.
            layeredPane.add(floatingPanel, JLayeredPane.POPUP_LAYER);// 使用POPUP_LAYER确保浮窗在最上层

            isFloatingMode = true;

        } catch (Exception e) {
            // Any failure leaves inline mode: isFloatingMode is false and the inlay is re-created
            // above the target lines.
            log.warn("Error switching to floating mode", e);
            // 回退到原始模式
            isFloatingMode = false;
            // 重新创建inlay
            restoreToOriginalPosition();
        }
    }

    /**
     * Moves the floating panel by the pointer's movement since lastMousePosition and keeps it
     * inside the editor's visible area minus its scroll bars. Both corners of that area are
     * converted to layered-pane coordinates before the checks. Example: right edge at 1000, panel
     * width 600 and proposed x 500 give 500 + 600 > 1000, so x becomes 400.
     */
    private void updateFloatingPosition(Point mousePosition) {
        if (floatingPanel == null || !isFloatingMode) {
            return;
        }

        try {
            int deltaX = mousePosition.x - lastMousePosition.x;
            int deltaY = mousePosition.y - lastMousePosition.y;

            // 计算新位置
            int newX = floatingPanelPosition.x + deltaX;
            int newY = floatingPanelPosition.y + deltaY;

            // 获取LayeredPane来进行边界检查
            JRootPane rootPane = SwingUtilities.getRootPane(editor.getContentComponent());
            if (null == rootPane) {
                log.warn("rootPane is null, ignore update");
                return;
            }

            JLayeredPane layeredPane = rootPane.getLayeredPane();
            JComponent editorComponent = editor.getContentComponent();
            Rectangle editorVisibleRect = editorComponent.getVisibleRect();
            int verticalScrollbarWidth = 0;
            int horizontalScrollbarHeight = 0;
            // Scroll bar sizes are read only from EditorImpl; for any other editor they count as
            // zero and the whole visible rect is the limit.
            if (editor instanceof EditorImpl) {
                EditorImpl editorImpl = (EditorImpl) editor;
                JScrollPane scrollPane = editorImpl.getScrollPane();
                // 垂直滚动条宽度
                JScrollBar verticalScrollBar = scrollPane.getVerticalScrollBar();
                if (verticalScrollBar != null && verticalScrollBar.isVisible()) {
                    verticalScrollbarWidth = verticalScrollBar.getWidth();
                }
                // 水平滚动条高度
                JScrollBar horizontalScrollBar = scrollPane.getHorizontalScrollBar();
                if (horizontalScrollBar != null && horizontalScrollBar.isVisible()) {
                    horizontalScrollbarHeight = horizontalScrollBar.getHeight();
                }
            }

            int contentWidth = editorVisibleRect.width - verticalScrollbarWidth;
            int contentHeight = editorVisibleRect.height - horizontalScrollbarHeight;

            // 将编辑器可视区域的边界转换为LayeredPane坐标系
            Point editorTopLeft = SwingUtilities.convertPoint(editorComponent,
                    new Point(editorVisibleRect.x, editorVisibleRect.y), layeredPane);
            Point editorBottomRight = SwingUtilities.convertPoint(editorComponent,
                    new Point(editorVisibleRect.x + contentWidth, editorVisibleRect.y + contentHeight), layeredPane);

            Dimension panelSize = floatingPanel.getSize();

            // 边界检查，确保浮窗不会完全移出编辑器可视区域（排除滚动条）
            // X轴边界检查
            if (newX < editorTopLeft.x) {
                newX = editorTopLeft.x;
            }
            // With a panel wider than the area this moves x left of the visible area, which the
            // max further down undoes.
            if (newX + panelSize.width > editorBottomRight.x) {
                newX = editorBottomRight.x - panelSize.width;
            }

            // Y轴边界检查
            if (newY < editorTopLeft.y) {
                newY = editorTopLeft.y;
            }
            if (newY + panelSize.height > editorBottomRight.y) {
                newY = editorBottomRight.y - panelSize.height;
            }

            // 最终确保位置不会小于编辑器可视区域的左上角
            newX = Math.max(editorTopLeft.x, newX);
            // With the max on x just above, the top-left edge wins when the panel is larger than
            // the visible area.
            newY = Math.max(editorTopLeft.y, newY);

            // 更新浮窗位置
            floatingPanel.setLocation(newX, newY);

            // 更新记录的位置
            floatingPanelPosition.setLocation(newX, newY);
            // Also set by mouseDragged afterwards; each step measures from the last applied point.
            lastMousePosition = mousePosition;
        } catch (Exception e) {
            log.warn("Failed to update floating panel position", e);
        }
    }

    /**
     * Applies the final movement on release; only a floating panel is affected, and a failure
     * re-creates the inlay.
     */
    private void finalizePanelPosition(Point mousePosition) {
        if (!isFloatingMode || floatingPanel == null) {
            return;
        }

        try {
            // 浮窗模式下更新最终位置
            updateFloatingPosition(mousePosition);
        } catch (Exception e) {
            log.warn("Error finalizing panel position", e);
            // 如果出现错误，回退到原始位置
            restoreToOriginalPosition();
        }
    }

    /**
     * Opens directly in floating mode without an inlay and marks the panel open; a failure is
     * logged and leaves inline mode flagged.
     */
    public void insertFloatingPanel(Point initialPosition) {
        panelClosed.set(false);
        try {
            // 直接创建浮窗模式，不需要inlay
            switchToFloatingMode(initialPosition);
        } catch (Exception e) {
            log.warn("Error creating floating panel", e);
            isFloatingMode = false;
        }
    }

    /**
     * Adds the drag adapter as a mouse and motion listener to each component visited by
     * SwingUtil.foreachChildComponent, skipping ChatInputTextArea so the input keeps its own mouse
     * handling.
     */
    private void addDragListenersToComponent(JComponent component) {
        SwingUtil.foreachChildComponent(component, cp -> {
            if (cp instanceof ChatInputTextArea) {
                return;
            }
            cp.addMouseListener(panelDragAdapter);
            cp.addMouseMotionListener(panelDragAdapter);
        });
    }

    /**
     * 恢复面板到原始位置（Inlay模式）
     */
    private void restoreToOriginalPosition() {
        try {
            // Fallback when floating fails: re-adds the wrapper as an inlay above the start of the
            // target range's first line and scrolls to it; errors are logged.
            int originalOffset = editor.getDocument().getLineStartOffset(currentSelectStartLine);

            InlayProperties properties = new InlayProperties().showAbove(true);
            properties.priority(0);

            JComponent wrapToComponent = wrapToComponent();
            currentInlay = ComponentInlayKt.addComponentInlay(editor, originalOffset,
                    properties, wrapToComponent, ComponentInlayAlignment.COMPONENT_WIDTH_ONLY);

            // 自动滚动到inlay位置
            if (currentInlay != null) {
                scrollToInlayPosition();
            }
        } catch (Exception e) {
            log.error("Failed to restore panel to original position", e);
        }
    }

    /**
     * Start point for a floating panel in editor content coordinates: horizontally centered on the
     * visible area using basePanel's preferred width, and 160 px above its bottom. Example: a
     * visible area at x 0 and y 2000 that is 1200 wide and 800 high, with a 600 px panel, gives
     * (300, 2640).
     */
    public Point getInitPosition() {
        Rectangle visibleArea = editor.getScrollingModel().getVisibleArea();

        int centerX = visibleArea.width / 2 - basePanel.getPreferredSize().width / 2;
        int bottomY = visibleArea.height - 160;

        return new Point(centerX + visibleArea.x, bottomY + visibleArea.y);
    }

    private void configChatOperationLeftPanel() {
        chatOperationLeftPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        chatOperationLeftPanel.setBackground(ColorUtil.getToolWindowBackgroundColor());

        // Built with this panel's session type; only its base component is kept and shown.
        ChatModelChooser modelChooser = new ChatModelChooser(project, getSessionType(), ColorUtil.getToolWindowBackgroundColor(),
                ColorUtil.getAuxiliaryForegroundColor(), ColorUtil.getToolWindowBackgroundColor());
        selectedModelComponent = modelChooser.getBaseComponent();
        modeChooser = new InlineChatModeChooser(project, inputPanel);
        chatOperationLeftPanel.add(selectedModelComponent);
        initModelChooser();
        // The mode chooser is added but hidden; sendButtonClicked and getCurrentMode still read
        // its selection.
        modeChooser.getBaseComponent().setVisible(false);
        chatOperationLeftPanel.add(modeChooser.getBaseComponent());

        JLabel label = new JLabel(CosyBundle.message("inline.chat.mode.edit.in.selection.no.shortcut"));
        label.setForeground(ColorUtil.getAuxiliaryForegroundColor());
        label.setBackground(ColorUtil.getToolWindowBackgroundColor());
        label.setFont(label.getFont().deriveFont(12f));
        chatOperationLeftPanel.add(label);
    }

    /**
     * Shows the model chooser only for a logged-in status with a non-blank org id; in every other
     * case it stays hidden.
     */
    private void initModelChooser() {
        selectedModelComponent.setVisible(false);

        AuthStatus authStatus = CosyCacheKeys.KEY_AUTH_STATUS.get(ApplicationManager.getApplication());
        if (null == authStatus || authStatus.getStatus().intValue() != AuthStateEnum.LOGIN.getValue()) {
            log.warn("Failed to init model chooser, authStatus is null or not login");
            return;
        }

        if (StringUtils.isNotBlank(authStatus.getOrgId())) {
            selectedModelComponent.setVisible(true);
        }
    }

    /**
     * The button box comes first, then the labels, then the row that adds all three.
     */
    private void configChatOperationRightPanel() {
        configChangeOperationPanel();
        initChatOperationRightPanelComponents();
        configChatOperationRightPanelUI();
    }

    private void initChatOperationRightPanelComponents() {
        generatingLabel = new JLabel();
        generatingLabel.setIcon(LingmaIcons.StatusBarLoadingIcon);
        generatingLabel.setText(CosyBundle.message("statusbar.state.generating"));
        generatingLabel.setFont(generatingLabel.getFont().deriveFont(12f));
        generatingLabel.setBorder(JBUI.Borders.empty());
        generatingLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());

        // Close hint: the platform's Esc key name followed by the localized close word.
        String chatCloseText = String.format("%s %s", CosyKeymapUtil.getEscKeyText(),
                CosyBundle.message("inline.chat.close.text"));
        chatCloseLabel = ComponentUtil.createRoundRectLabel(chatCloseText,
                ColorUtil.getToolWindowBackgroundColor(),
                null,
                ColorUtil.getTextForegroundColor(),
                0,
                null,
                8,
                3,
                8,
                0);
        chatCloseLabel.setFont(chatCloseLabel.getFont().deriveFont(12f));
        chatCloseLabel.setBorder(JBUI.Borders.empty());
        // Disabled and transparent, with no click handler; closing goes through onEscapePressed.
        chatCloseLabel.setEnabled(false);
        chatCloseLabel.setOpaque(false);
    }

    /**
     * The close hint, the generating label and the accept/reject box share one row, and the state
     * views switch which of them is visible.
     */
    private void configChatOperationRightPanelUI() {
        chatOperationRightPanel = new JPanel();
        chatOperationRightPanel.setBackground(ColorUtil.getToolWindowBackgroundColor());
        chatOperationRightPanel.setLayout(new BoxLayout(chatOperationRightPanel, BoxLayout.X_AXIS));

        chatOperationRightPanel.add(chatCloseLabel);
        chatOperationRightPanel.add(generatingLabel);
        chatOperationRightPanel.add(changeOperationPanel);
    }

    /**
     * Builds and sends one request from the input. The chat task defaults to INLINE_CHAT and is
     * replaced by the first tag whose id is OPTIMIZE_CODE or CODE_GENERATE_COMMENT. The file
     * context tag carries the target lines converted to 1-based numbers plus the selected text.
     */
    private void handleButtonClick(String chatMode) {
        String text = inputPanel.getChatTextArea().getText();
        String chatTask = ChatTaskEnum.INLINE_CHAT.getName();

        List<ChatAskTag> tags = inputPanel.getTags();
        for (ChatAskTag tag : tags) {
            if (StringUtils.equals(ChatTaskEnum.OPTIMIZE_CODE.getName(), tag.getId())) {
                chatTask = ChatTaskEnum.OPTIMIZE_CODE.getName();
                break;
            } else if (StringUtils.equals(ChatTaskEnum.CODE_GENERATE_COMMENT.getName(), tag.getId())) {
                chatTask = ChatTaskEnum.CODE_GENERATE_COMMENT.getName();
                break;
            }
        }
        this.chatMode = chatMode;

        if (editor != null) {
            // 文件和光标相关
            ActiveFileInfo activeFileInfo = ActiveFileInfo.getFromEditor(editor);
            activeFileInfo.setStatLine(currentSelectStartLine + 1);
            activeFileInfo.setEndLine(currentSelectEndLine + 1);
            activeFileInfo.setSelectedCode(selectedText);
            // 有实际发给 ai 的数据在这里
            ChatContextTag chatContextTag = ChatContextTag.buildFromActiveFileInfoForInline(activeFileInfo);
            // Only for jar files and .java or .class paths is the full document text added as
            // fullContent, read under a read action and cut to INLINE_CHAT_MAX_FILE_LENGTH
            // characters.
            if (chatContextTag != null && (activeFileInfo.getFileProtocol().equals("jar") || activeFileInfo.getFilePath().endsWith(".java") || activeFileInfo.getFilePath().endsWith(".class"))) {
                Map<String, Object> extra = chatContextTag.getExtra();
                String fullContent = ReadAction.compute(() -> {
                    String content = editor.getDocument().getText();
                    if (content.length() > INLINE_CHAT_MAX_FILE_LENGTH) {
                        content = content.substring(0, INLINE_CHAT_MAX_FILE_LENGTH);
                    }
                    return content;
                });
                extra.put("fullContent", fullContent);
            }

            // The file tag is added or updated at position 1 of the input tags, with
            // AskInputPanel.compareContextTag(true, false) as the matching rule.
            inputPanel.getInputTagsPanel().
                    addOrUpdateTag(1, chatContextTag,
                            AskInputPanel.compareContextTag(true, false));
        }

        List<ChatInputElement> elements = ChatTaskUtil.convertTextToElements(inputPanel.getChatTextArea());
        ChatAskInput chatAskInput = new ChatAskInput();
        chatAskInput.setChatInputElements(elements);
        List<ChatContextTag> contextTags = inputPanel.getInputTagsPanel().getTags();
        chatAskInput.setContextTags(contextTags);

        GenerateInput input = new GenerateInput(text, chatTask, chatContext, chatAskInput);
        // Inline requests carry an empty chat history.
        input.setChatHistory(new ChatHistory(new ArrayList<>(), new ArrayList<>()));

        // Must be set before handleInlineChat, because every stream event is checked against this
        // field.
        requestId = UUID.randomUUID().toString();

        // Chat mode is reported as an inline chat operation and any other mode as an inline edit
        // operation.
        TrackEventTypeEnum trackEventType = ChatMode.CHAT.getMode().equals(chatMode) ?
                TrackEventTypeEnum.INLINE_CHAT_OPERATION : TrackEventTypeEnum.INLINE_EDIT_OPERATION;
        TelemetryService.getInstance().telemetryChatTask(project, trackEventType, requestId, chatContext.getSessionId(), chatTask, input, SessionTypeEnum.INLINE.getTelemetryType());
        handleInlineChat(input, requestId);
        inputPanel.clearAfterSent();
        // The built input is kept as retryInput after the text area is cleared.
        retryInput = input;
    }


    /**
     * Saves the edited document first, so the file on disk matches the editor. It then adds a
     * database schema tag for database consoles and hands off to prepareAndAsynchronousChat. A
     * null project or input sends nothing but still updates the session's request id.
     */
    private void handleInlineChat(GenerateInput input, String requestId) {
        try {
            FileDocumentManager.getInstance().saveDocument(editor.getDocument());
        } catch (Exception e) {
            log.warn("saveDocument failed", e);
        }

        if (project == null || input == null) {
            ChatSessionUtil.updateRequestId(getSessionTypeEnum().getType());
            return;
        }

        // initInput takes the first non-blank task and keeps it for later requests.
        if (StringUtils.isEmpty(initInput.getChatTask()) && StringUtils.isNotBlank(input.getChatTask())) {
            initInput.setChatTask(input.getChatTask());
        }

        if (editor instanceof EditorEx) {
            EditorEx editorEx = (EditorEx) editor;
            VirtualFile virtualFile = editorEx.getVirtualFile();
            if (virtualFile != null) {
                String url = virtualFile.getPresentableUrl();
                // Both separator styles are checked so the path match works on Unix and Windows;
                // the root type id then confirms a database console before the console and its
                // schema DDL are looked up.
                if (url.contains("/consoles/db/") || url.contains("\\consoles\\db\\")) {
                    ScratchFileService scratchFileService = ScratchFileService.getInstance();
                    RootType rootType = scratchFileService.getRootType(virtualFile);
                    if (rootType != null && rootType.getId().equals("consoles/db")) {
                        JdbcConsole jdbcConsole = JdbcConsoleProvider.getValidConsole(project, virtualFile);
                        if (jdbcConsole != null) {
                            DataSourceService dataSourceService = project.getService(DataSourceService.class);
                            DatasourceSchemaInfo schemaInfo = dataSourceService.getSchemaDdl(jdbcConsole);
                            if (schemaInfo != null) {
                                // The schema tag joins the context tags already in the input's
                                // ChatAskInput.
                                List<ChatContextTag> contextTags = input.getChatAskInput().getContextTags();
                                contextTags.add(createDbSchemaContextTag(schemaInfo));
                            }
                        }
                    }
                }
            }
        }

        RecentQueryUtil.addRecentComplexQuery(project, input.getChatAskInput());
        String displayText = input.getQuestion();
        // The question serves as both prompt and display text.
        prepareAndAsynchronousChat(input, input.getQuestion(), displayText, requestId);
        ChatSessionUtil.updateRequestId(getSessionTypeEnum().getType());
    }

    /**
     * Wraps the schema prompt as a non-sticky combo-box context tag. The extra's filePath value is
     * both id and payload, and the extra map is copied so the tag does not share the prompt's map.
     */
    private ChatContextTag createDbSchemaContextTag(DatasourceSchemaInfo schemaInfo) {
        SuggestPrompt suggestPrompt = DatabaseContextRefProvider.createSuggestPrompt(schemaInfo);

        Map<String, Object> extraMap = suggestPrompt.getExtra();
        String dbUrl = extraMap.get("filePath").toString();

        Map<String, Object> selectedItemExtraMap = new HashMap<>(extraMap);

        return ChatContextTag.builder()
                .id(dbUrl)
                .type(suggestPrompt.getType())
                .text(suggestPrompt.getContextName())
                .payload(dbUrl)
                .contextProvider(suggestPrompt)
                .componentType(ComponentTypeEnum.COMBOBOX.getType())
                .extra(selectedItemExtraMap)
                .sourceType(suggestPrompt.getSourceType())
                .sticky(false)
                .build();
    }

    /**
     * Marks the request as answering and computes the reply flag and task on the calling thread.
     * It then queues one EDT task in which prepareAnswer runs first, so the question and answer
     * components exist before asynchronousChat sets ids on the answer panel and sends.
     */
    @Override
    public void prepareAndAsynchronousChat(GenerateInput input, String prompt, String questionText, String requestId) {
        updateAnswering(true);
        ChatSessionUtil.updateAnsweringStatus(requestId);

        boolean isReply = ChatTaskUtil.isReply(input);
        String chatTask = getChatTaskForAsynchronousChat(input);
        SwingUtilities.invokeLater(() -> {
            prepareAnswer(input, chatTask, questionText, requestId);
            asynchronousChat(input, isReply, chatTask, chatMode, prompt, questionText, requestId);
        });
    }

    @Override
    protected String getChatMainVerticalScrollbarKey() {
        return "INLINE_CHAT_MAIN_VERTICAL_SCROLLBAR_KEY";
    }

    /**
     * Key handling for the input. KeyStroke matching is exact, so Shift+Enter and other
     * combinations fall through. Plain Enter accepts a highlighted suggestion and consumes the
     * key, or else sends in the selected mode.
     */
    @Override
    protected void setupTextArea() {
        inputPanel.setTextAreaPlaceholder();

        inputPanel.getChatTextArea().addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (KeyStroke.getKeyStrokeForEvent(e).equals(enterKeyStroke)) {
                    SuggestPromptPopupPanel suggestPromptPopupPanel = inputPanel.getChatInputSuggester().getSuggestPromptPopupPanel();
                    SuggestPrompt suggestPrompt = suggestPromptPopupPanel.chooseSuggestPromptSelection();
                    if (null == suggestPrompt) {
                        sendButtonClicked();
                    } else {
                        suggestPromptPopupPanel.triggerChooseSuggestPrompt(suggestPrompt);
                        e.consume();
                    }
                } else if (KeyStroke.getKeyStrokeForEvent(e).equals(cmdShiftEnterKeyStroke)) {
                    editFileClicked();
                } else if (KeyStroke.getKeyStrokeForEvent(e).equals(altEnterKeyStroke)) {
                    askButtonClicked();
                }
            }
        });
    }

    /**
     * True when any component in the flow was sent in ASK mode; each component is tagged by
     * doPrepareAnswer.
     */
    private boolean hasAskComponent() {
        boolean hasAskComponent = false;
        for (Component component : flowPanel.getComponents()) {
            if (component instanceof JComponent) {
                JComponent comp = (JComponent) component;
                if (comp.getClientProperty(KEY_COMPONENT_MODE) == InlineChatMode.ASK) {
                    hasAskComponent = true;
                    break;
                }
            }
        }
        return hasAskComponent;
    }

    // 用户“发送”输入框内容
    public void sendButtonClicked() {
        // Sends in the mode picked in the mode chooser. Ask keeps earlier ask exchanges if there
        // are any, hiding them behind the collapse tab when collapsed; otherwise history is
        // hidden. Edit in selection hides history first. Any other mode switches to floating if
        // needed, hides history and edits the whole file. The history changes happen even when the
        // button state then refuses the send.
        InlineChatModeItem mode = modeChooser.getModeSelectedLabel().getModeItem();

        Component[] components = flowPanel.getComponents();
        if (InlineChatModeChooser.ASK == mode) {
            boolean hasAskComponent = hasAskComponent();
            if (hasAskComponent) {
                if (isCollapsed.get()) {
                    for (Component component : components) {
                        component.setVisible(false);
                    }
                    collapsePanel.setVisible(true);
                }
            } else {
                hideHistoricComponents(components);
            }

            askButtonClicked();
        } else if (InlineChatModeChooser.EDIT_IN_SELECTION == mode) {
            hideHistoricComponents(components);
            editSelectionClicked();
        } else {
            if (!isFloatingMode) {
                switchToFloatingMode();
            }
            hideHistoricComponents(components);
            editFileClicked();
        }
    }

    /**
     * Hides every existing exchange and marks history collapsed; the tab is hidden as well, and
     * only a later ask with ask history shows it again.
     */
    private void hideHistoricComponents(Component[] components) {
        for (Component component : components) {
            component.setVisible(false);
        }
        isCollapsed.set(true);
        collapsePanel.setVisible(false);
    }

    @Override
    public SessionTypeEnum getSessionTypeEnum() {
        return SessionTypeEnum.INLINE;
    }

    @Override
    public String getSessionTab() {
        return INLINE_TAB;
    }

    @Override
    public String getWelcomeMessage() {
        return CosyBundle.message("inline.chat.placeholder.normal.text");
    }

    /**
     * Uses the task that handleButtonClick chose from the input tags.
     */
    @Override
    protected String getChatTaskForAsynchronousChat(GenerateInput input) {
        return input.getChatTask();
    }

    @Override
    public String getNewChatText() {
        return "";
    }

    @Override
    public void createNewTask(QoderToolWindowPanel toolPanel) {

    }

    /**
     * Answer area in the center; configBasePanel puts the input at the south.
     */
    @Override
    protected void constructPanel() {
        basePanel.add(scrollPane, BorderLayout.CENTER);
    }

    /**
     * One connection per panel, disconnected in removePanel. It routes inline stream push, stop,
     * pause, thinking and step events plus login and logout to this instance, whose handlers
     * filter by request and session.
     */
    @Override
    protected void registerMessageListener() {
        messageBusConnection = project.getMessageBus().connect();
        messageBusConnection.subscribe(InlineChatStreamPushNotifier.INLINE_CHAT_GENERATE_STREAM_PUSH_NOTIFICATION,
                (InlineChatStreamPushNotifier) this::pushGenerate);
        messageBusConnection.subscribe(InlineChatStreamStopNotifier.INLINE_CHAT_GENERATE_STREAM_STOP_NOTIFICATION,
                (InlineChatStreamStopNotifier) this::stopGenerate);
        messageBusConnection.subscribe(InlineChatStreamPauseNotifier.INLINE_CHAT_STREAM_PAUSE_NOTIFIER_TOPIC,
                (InlineChatStreamPauseNotifier) this::pauseGenerate);
        messageBusConnection.subscribe(InlineChatThinkingStreamPushNotifier.INLINE_CHAT_THINKING_PUSH_NOTIFICATION,
                (InlineChatThinkingStreamPushNotifier) this::pushThinking);
        messageBusConnection.subscribe(InlineChatGenerateStepCallbackNotifier.INLINE_CHAT_GENERATE_STEP_CALLBACK_NOTIFIER_TOPIC,
                (InlineChatGenerateStepCallbackNotifier) this::processStepCallback);
        messageBusConnection.subscribe(AuthLoginNotifier.AUTH_LOGIN_NOTIFICATION, (AuthLoginNotifier) this::notifyLoginAuth);
        messageBusConnection.subscribe(AuthLogoutNotifier.AUTH_LOGOUT_NOTIFICATION, (AuthLogoutNotifier) this::notifyLogoutAuth);
    }

    /**
     * Login: an allowed status re-enables input, which also resets the panel without disposing the
     * inlay and clears the current exchanges; suggestions are then reloaded.
     */
    @Override
    protected void notifyLoginAuth(AuthStatus status) {
        inputPanel.setState(status);
        if (status.isAllow()) {
            this.enableInputPanel();
        }
        inputPanel.getChatInputSuggester().getSuggestPromptPopupPanel().initSuggestPromptChooser();
    }

    @Override
    protected void notifyLogoutAuth(AuthStatus status) {
        inputPanel.setState(status);
        if (!status.isAllow()) {
            this.disableInputPanel();
        }
    }

    @Override
    protected void enableInputPanel() {
        super.enableInputPanel();
        // Re-enabling resets with disposal off: the conversation is cleared but the inlay stays.
        this.reset(project, editor, false);
    }

    @Override
    protected void disableInputPanel() {
        super.disableInputPanel();
        // Disabling resets with disposal on, removing the inlay and highlight while the instance
        // stays registered on the editor.
        this.reset(project, editor, true);
    }

    /**
     * Receives a streamed chunk. It must carry the current requestId, the inline session type when
     * one is given and this panel's session id, and the answer panel must exist. Ids missing on
     * the answer panel or question are filled from the event. Edit mode rebuilds the diff from
     * answerText on every chunk; chat mode forwards the chunk to the answer panel.
     */
    @Override
    protected void pushGenerate(String requestId, String sessionId, String value, Boolean overwrite, Boolean refresh, String intentionType, String sessionType) {
        if(!isCurrentInlineRequest(requestId)){
            return;
        }
        if(sessionType != null && !getSessionTypeEnum().getType().equals(sessionType)) {
            return;
        }
        if(!StringUtils.equals(sessionId, chatContext.getSessionId())) {
            return;
        }
        if (answerPanel == null){
            log.warn("Answer panel is not ready when inline chat pushGenerate, requestId=" + requestId);
            return;
        }

        answerPanel.setIntentionType(intentionType);

        if(answerPanel.getRequestId() == null || answerPanel.getSessionId() == null) {
            answerPanel.setRequestId(requestId);
            answerPanel.setSessionId(sessionId);
        }

        if(inlineChatQuestion != null && inlineChatQuestion.getSessionId() == null) {
            inlineChatQuestion.setSessionId(sessionId);
        }


        if (ChatMode.EDIT.getMode().equals(chatMode)) {
            // edit 模式下忽略空内容
            if (value.isEmpty()) {
                return;
            }
            // 编辑已完成，忽略后续推送
            if (editFinished.get()) {
                return;
            }
            // refresh replaces the accumulated text and renders with buttons, while a plain chunk
            // is appended and rendered without them. Example: chunks "a" then "b" leave answerText
            // "ab", drawn twice.
            if (refresh) {
                answerText = new StringBuffer(value);
                // The old renderer is cleared because showDiff builds a new one each time.
                if( currentDiffRenderer != null) currentDiffRenderer.clear();
                showDiff(true);
                log.info("Rendered complete content with buttons: " + value);
            } else {
                if (answerText == null || answerText.length() == 0) {
                    answerText = new StringBuffer();
                }
                answerText.append(value);
                if( currentDiffRenderer != null) currentDiffRenderer.clear();
                showDiff(false);
            }
        }
        if (ChatMode.CHAT.getMode().equals(chatMode)) {
            updateInlineChatResult(requestId, sessionId, value, overwrite, refresh, intentionType, sessionType);
        }
    }

    @Override
    public void stopGenerate(String requestId, String sessionId, Integer statusCode, String reason, Map<String, Object> extra) {
        if (!isCurrentInlineRequest(requestId)) {
            return;
        }
        if (sessionId != null && !StringUtils.equals(sessionId, chatContext.getSessionId())) {
            return;
        }
        if (answerPanel == null){
            log.warn("Answer panel is not ready when inline chat stopGenerate, requestId=" + requestId);
            updateAnswering(false);
            return;
        }
        // intentType comes from extra, or is empty when extra is null; the 500 branch passes null
        // instead.
        String intentType =  null == extra ? "" : com.tordenix.intellij.qoder.util.StringUtils.objectToString(extra.get("intentType"));
        // Any status other than 200, including null, becomes an error text in the answer panel
        // before the finish path runs.
        if (statusCode == null || statusCode != 200) {
            log.warn("Abnormal finish inline chat, code=" + (statusCode == null ? "null" :statusCode) + ", reason=" + reason);
            // Edit mode never added the answer component to the flow, so it is added here to give
            // the error text a place.
            if (StringUtils.equals(chatMode, ChatMode.EDIT.getMode())) {
                flowPanel.add(answerPanel.getComponent());
            }

            // The 429 and 500 branches and the fallback branch also drop this request from the
            // application-wide REQUEST_TO_ANSWER_LIST map.
            if (statusCode != null && statusCode == 429) {
                ApplicationManager.getApplication()
                        .getUserData(CosyKey.REQUEST_TO_ANSWER_LIST)
                        .remove(requestId);
                String message;
                // answerText only fills in edit mode, so a leading line break is added only when
                // streamed edit text already exists.
                if (StringUtils.isBlank(answerText)) {
                    message = ErrorCodeTextService.getErrorText("429", I18NConstant.CHAT_TOO_MANY_REQUESTS);
                } else {
                    message = "\n" + ErrorCodeTextService.getErrorText("429", I18NConstant.CHAT_TOO_MANY_REQUESTS);
                }
                updateInlineChatResult(requestId, sessionId, message, true, false, intentType, null);
            } else if(statusCode != null && statusCode == 31404){
                String message ;
                if (StringUtils.isBlank(answerText)) {
                    message = ErrorCodeTextService.getErrorText("31404", I18NConstant.DIRECTORY_NOT_EXISTED_ERROR);
                } else {
                    message = "\n" + ErrorCodeTextService.getErrorText("31404", I18NConstant.DIRECTORY_NOT_EXISTED_ERROR);
                }
                updateInlineChatResult(requestId, sessionId, message, true, false, intentType, null);
            } else if (statusCode != null && statusCode == 403) {
                // 使用抽象出来的转化quota 错误码方法
                String message = getQuotaUsageExceptionMessage(project, answerText.toString(), reason);

                // The quota text goes to an IDE notification, and the answer panel is overwritten
                // with an empty string.
                NotificationFactory.showErrorNotification(project, I18NConstant.COSY_PLUGIN_NAME, message);
                updateInlineChatResult(requestId, sessionId, "", true, false, intentType, null);
            } else if (statusCode != null && statusCode == 408) {
                String message = ErrorCodeTextService.getErrorText("408", "");
                updateInlineChatResult(requestId, sessionId, message, false, false, intentType, null);
            }  else if (statusCode != null && statusCode == 409) {
                String message ;
                if (StringUtils.isBlank(answerText)) {
                    message =  ErrorCodeTextService.getErrorText("409", I18NConstant.CHAT_ERROR_RETRY_NO_HISTORY);
                } else {
                    message = "\n" + ErrorCodeTextService.getErrorText("409", I18NConstant.CHAT_ERROR_RETRY_NO_HISTORY);
                }
                updateInlineChatResult(requestId, sessionId, message, true, false, intentType, null);
            } else if (statusCode != null && statusCode.equals(Integer.valueOf("100400"))) {
                String text = getByokUnknownErrorText(reason);
                String message = StringUtils.isBlank(answerText) ? text : "\n" + text;
                updateInlineChatResult(requestId, sessionId, message, true, false, intentType, null);
            } else if (statusCode != null && statusCode.equals(Integer.valueOf("400"))) {
                String message;
                if (StringUtils.isBlank(answerText)) {
                    message = ErrorCodeTextService.getErrorText("400", I18NConstant.BYOK_BAD_REQUEST_ERROR);
                } else {
                    message = "\n" + ErrorCodeTextService.getErrorText("400", I18NConstant.BYOK_BAD_REQUEST_ERROR);
                }
                updateInlineChatResult(requestId, sessionId, message, true, false, intentType, null);
            } else if (statusCode != null && statusCode.equals(Integer.valueOf("100401"))) {
                String text = getByokUnauthorizedErrorText("100401");
                String message = StringUtils.isBlank(answerText) ? text : "\n" + text;
                updateInlineChatResult(requestId, sessionId, message, true, false, intentType, null);
            } else if (statusCode != null && statusCode.equals(Integer.valueOf("401"))) {
                String text = getByokUnauthorizedErrorText("401");
                String message = StringUtils.isBlank(answerText) ? text : "\n" + text;
                updateInlineChatResult(requestId, sessionId, message, true, false, intentType, null);
            } else if (statusCode != null && statusCode == 500) {
                ApplicationManager.getApplication()
                        .getUserData(CosyKey.REQUEST_TO_ANSWER_LIST)
                        .remove(requestId);
                String message;
                if (StringUtils.isBlank(answerText)) {
                    message = ErrorCodeTextService.getErrorText("500", I18NConstant.CHAT_INTERNAL_ERROR);
                } else {
                    message = "\n" + ErrorCodeTextService.getErrorText("500", I18NConstant.CHAT_INTERNAL_ERROR);
                }
                updateInlineChatResult(requestId, sessionId, message, true, false, null, null);
            } else if(statusCode != null && statusCode == 601){
                updateInlineChatResult(requestId, sessionId, ErrorCodeTextService.getErrorText("601", I18NConstant.CHAT_BLOCKED_BY_FILTER), false, false, intentType, null);
            } else {
                // Any other code gets a text that ErrorMessageHandler builds from the raw reason.
                ApplicationManager.getApplication()
                        .getUserData(CosyKey.REQUEST_TO_ANSWER_LIST)
                        .remove(requestId);
                String text = ErrorMessageHandler.convertErrorMessage(project, requestId, reason, null);
                String message = StringUtils.isBlank(answerText) ? text : "\n" + text;
                updateInlineChatResult(requestId, sessionId, message, true, false, intentType, null);
            }
        }
        // extra may be null; then fullAnswer is null and the edit finish uses the streamed text.
        Object fullAnswer = Optional.ofNullable(extra)
                .map(e -> e.get("fullAnswer"))
                .orElse(null);
        resetAfterFinishChat(statusCode, fullAnswer);
    }

    /**
     * Turns a 403 reason, expected to be a JSON object with a numeric code, into user text. A
     * non-blank dynamic text for the code wins; otherwise fixed codes pick bundle messages, some
     * filled with message.pricingUrl and varied by message.isHighestTier. Unknown codes, a missing
     * code or a reason that fails to parse leave the text empty. Example: {"code":110} gives the
     * daily-exceeded message.
     */
    @NotNull
    public static String getQuotaUsageExceptionMessage(Project project, String answerText, String reason) {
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
                            text = Boolean.TRUE.equals(isHighestTier) ?
                                    CosyBundle.message("quota.daily.limit.text.highest.plain", pricingUrl) :
                                    CosyBundle.message("quota.daily.limit.text.plain", pricingUrl);
                        } else if (code == 113) {
                            // Code 113 queries the user plan synchronously through the language
                            // service. Team accounts with an organization get team texts chosen by
                            // resource-package and subscription rights; all others, or a missing
                            // service, get the basic daily-limit text.
                            LanguageWebSocketService service = Cosy.INSTANCE.getLanguageService(project);
                            if (null != service) {
                                UserPlanResult result = service.queryUserPlan();
                                if (Boolean.FALSE.equals(result.getIsPersonalVersion()) && null != result.getOrganization()) {
                                    if (Boolean.TRUE.equals(result.getOrganization().getResourcePackageFeatureEnabled())) {
                                        if (Boolean.TRUE.equals(result.getOrganization().getCanManageSubscriptions())) {
                                            text = CosyBundle.message("quota.teams.resource.enabled.configurable.text.plain", pricingUrl);
                                        } else {
                                            text = CosyBundle.message("quota.teams.resource.enabled.non.configurable.text");
                                        }
                                    } else {
                                        text = CosyBundle.message("quota.teams.resource.disabled.text.plain", pricingUrl);
                                    }
                                } else {
                                    text = Boolean.TRUE.equals(isHighestTier) ?
                                            CosyBundle.message("quota.basic.daily.limit.text.highest.plain", pricingUrl) :
                                            CosyBundle.message("quota.basic.daily.limit.text.plain.plain", pricingUrl);
                                }
                            } else {
                                log.warn("Failed to get language service");
                                text = Boolean.TRUE.equals(isHighestTier) ?
                                        CosyBundle.message("quota.basic.daily.limit.text.highest.plain", pricingUrl) :
                                        CosyBundle.message("quota.basic.daily.limit.text.plain.plain", pricingUrl);
                            }
                        } else if (code == 114) {
                            text = CosyBundle.message("quota.same.person.text.plain", QoderCNUrls.TROUBLESHOOTING_ACCOUNT_MANAGEMENT.getRealUrl());
                        } else if (code == 115) {
                            text = CosyBundle.message("quota.monthly.lite.limit.text.plain");
                        } else if (code == 119) {
                            // q_model 免费额度已用完
                            text = CosyBundle.message("quota.qmodel.free.limit.text.plain", QoderCNUrls.PRICING.getRealUrl());
                        } else if (code == Integer.parseInt("100403")) {
                            // BYOK 禁止访问
                            text = ErrorCodeTextService.getErrorText(
                                    "100403", CosyBundle.message("chat.error.byok.forbidden"));
                        }
                    }
                }
            }
        } catch (Exception e) {
            log.warn("Failed to parse reason to json object: " + reason, e);
        }

        // Same line-break rule as stopGenerate: the text is prefixed only when the caller's
        // answerText is non-blank.
        return StringUtils.isBlank(answerText) ? text : "\n" + text;
    }

    /**
     * Shared tail of stop and pause. canSend stays false for an empty input without asking the
     * text area. Edit requests go to resetInlineEditAfterFinish; chat requests move to the state
     * findNextButtonPanelState derives for a 200 status, or to INIT for any other or null status.
     * Both paths end answering and empty answerText.
     */
    private void resetAfterFinishChat(Integer statusCode, Object fullAnswer) {
        boolean canSend = false;
        if (!StringUtils.isEmpty(inputPanel.getChatTextArea().getText())) {
            canSend = inputPanel.getChatTextArea().canSend();
        }

        if (StringUtils.equals(chatMode, ChatMode.EDIT.getMode())) {
            resetInlineEditAfterFinish(statusCode, fullAnswer);
            updateAnswering(false);
            answerText = new StringBuffer();
            return;
        }

        if (statusCode != null && statusCode == 200) {
            // From WAIT_FOR_ASK_FINISH this gives NEED_CONFIRM when the diff has changes,
            // otherwise CAN_SEND or INIT depending on the input.
            InlineChatButtonStateEnum state = findNextButtonPanelState(canSend, true);
            setBottomPanelToState(state);
        } else {
            setBottomPanelToState(InlineChatButtonStateEnum.INIT);
        }
        updateAnswering(false);
        answerText = new StringBuffer();
    }

    /**
     * Replaces the streaming diff with the final one. A non-200 or null status, or a blank final
     * text, ends without a diff, and only a 200 with blank text also shows an internal-error
     * message. Otherwise the text gets a trailing line break, is rendered with accept and reject
     * buttons, and processAfterChangeAll(true) moves WAIT_FOR_EDIT_FINISH to NEED_CONFIRM.
     */
    private void resetInlineEditAfterFinish(Integer statusCode, Object fullAnswer) {
        if (currentDiffRenderer != null) {
            currentDiffRenderer.clear();
            currentDiffRenderer = null;
        }

        String finalAnswerText = getFinalInlineEditAnswer(fullAnswer);
        if (!shouldRenderInlineEditDiff(statusCode, finalAnswerText)) {
            if (statusCode != null && statusCode == 200) {
                log.warn("Inline edit finished with empty answer. requestId=" + requestId + ", sessionId=" + chatContext.getSessionId());
                showInlineEditErrorMessage(CosyBundle.message("chat.error.internal"));
            }
            editFinished.set(true);
            removeMarkSelectTextRange();
            setBottomPanelToState(InlineChatButtonStateEnum.INIT);
            return;
        }

        answerText = new StringBuffer(ensureEndsWithLineBreak(finalAnswerText));
        // Set before showDiff, so pushes arriving late for this request are dropped and cannot
        // replace the final diff.
        editFinished.set(true);
        showDiff(true);
        removeMarkSelectTextRange();
        processAfterChangeAll(true);
    }

    /**
     * In edit-in-file mode a fullAnswer from the server replaces the streamed text; otherwise the
     * streamed text is used, or an empty string when there is none.
     */
    private String getFinalInlineEditAnswer(Object fullAnswer) {
        if (InlineChatMode.EDIT_IN_FILE.getMode().equals(getCurrentMode()) && null != fullAnswer) {
            return fullAnswer.toString();
        }
        return answerText == null ? "" : answerText.toString();
    }

    /**
     * Edit mode attaches the answer component only when needed, so it is added here if it has no
     * parent before its text is overwritten.
     */
    private void showInlineEditErrorMessage(String message) {
        if (answerPanel == null || StringUtils.isBlank(message)) {
            return;
        }
        if (answerPanel.getComponent().getParent() == null) {
            flowPanel.add(answerPanel.getComponent());
        }
        updateInlineChatResult(requestId, chatContext.getSessionId(), message, true, false, null, null);
    }

    /**
     * Only a 200 status with non-blank text leads to a diff; pause passes null, so a paused edit
     * never renders one.
     */
    private static boolean shouldRenderInlineEditDiff(Integer statusCode, String finalAnswerText) {
        return statusCode != null && statusCode == 200 && StringUtils.isNotBlank(finalAnswerText);
    }

    /**
     * Example: "a" becomes "a\n", while "a\n" stays as it is.
     */
    private static String ensureEndsWithLineBreak(String text) {
        return StringUtils.endsWith(text, "\n") ? text : text + "\n";
    }

    /**
     * Compares an event's requestId with the latest one sent. Before the first send this.requestId
     * is null, so every event is dropped; a blank or different id is logged and dropped as well.
     */
    private boolean isCurrentInlineRequest(String requestId) {
        if (StringUtils.isBlank(requestId) || StringUtils.isBlank(this.requestId)) {
            log.warn("Ignore inline chat event because requestId is blank. eventRequestId=" + requestId
                    + ", currentRequestId=" + this.requestId);
            return false;
        }
        if (!StringUtils.equals(requestId, this.requestId)) {
            log.warn("Ignore inline chat event for another request. eventRequestId=" + requestId
                    + ", currentRequestId=" + this.requestId);
            return false;
        }
        return true;
    }

    /**
     * Returns the panel to its pre-request state while keeping the instance: clears the input,
     * history components and diff, sets INIT, takes a floating panel off its parent, detaches the
     * document listener and starts a new session id. The flag decides whether the inlay and the
     * stored highlighter are disposed, yet removeMarkSelectTextRange near the end still removes a
     * valid highlight whatever the flag.
     */
    public void reset(Project project, Editor editor, boolean disposeInlayAndHighlighter) {
        this.project = project;
        this.editor = editor;

        inputPanel.clearAll();
        setBottomPanelToState(InlineChatButtonStateEnum.INIT);

        isDragging = false;
        basePanel.setCursor(Cursor.getDefaultCursor());

        // A floating panel without a parent makes remove throw; that is logged, and the floating
        // fields are still cleared below.
        if (isFloatingMode && floatingPanel != null) {
            try {
                // 从LayeredPane移除浮窗
                Container parent = floatingPanel.getParent();
                parent.remove(floatingPanel);
                parent.revalidate();
                parent.repaint();
            } catch (Exception e) {
                log.warn("Error removing floating panel", e);
            }
        }

        isFloatingMode = false;
        floatingPanel = null;
        floatingPanelPosition = null;
        lastMousePosition = null;

        if (currentDiffRenderer != null) {
            currentDiffRenderer.clear();
            currentDiffRenderer = null;
        }
        if (flowPanel != null) {
            flowPanel.removeAll();
        }
        // Hidden until doPrepareAnswer shows it for the next exchange.
        if (scrollPane != null) {
            scrollPane.invalidate();
            scrollPane.setVisible(false);
        }
        if (rangeHighlighter != null && disposeInlayAndHighlighter) {
            rangeHighlighter.dispose();
            rangeHighlighter = null;
        }
        basePanel.revalidate();
        basePanel.repaint();

        if (currentInlay != null && disposeInlayAndHighlighter) {
            try {
                Disposer.dispose(currentInlay);
            } catch (Exception e) {
                log.warn("Error disposing inlay", e);
            }
            currentInlay = null;
        }
        log.info("InlineChatPanel successfully removed");

        answerText = new StringBuffer();
        chatMode = null;

        // Removed from the document of the editor assigned at the top of this method.
        if (documentListener != null) {
            editor.getDocument().removeDocumentListener(documentListener);
            documentListener = null;
        }

        removeMarkSelectTextRange();
        // A new session id, so events tied to the old session fail the session checks.
        chatContext = ChatContext.builder()
                .sessionId(UUID.randomUUID().toString())
                .fileLanguage(FileUtil.getLanguageFileType(project))
                .build();

    }

    /**
     * Builds and sends the request inside the EDT task queued by prepareAndAsynchronousChat. The
     * chat task picks a DTO builder, and without a task or a built DTO nothing is sent. The
     * question and answer panel get the request and session ids before the background task posts
     * the request, and a one-shot timeout check is scheduled 30 seconds out.
     */
    private void asynchronousChat(GenerateInput input, boolean isReply, String chatTask, String mode, String prompt, String questionText, String requestId) {
        if (input == null || input.getChatContext() == null) return;
        // The prompt becomes the question before the DTO is built from the input.
        input.setQuestion(prompt);
        Object dto = null;
        if (chatTask != null) {
            dto = ChatContextDtoBuilderFactory.getChatContextDtoBuilder(chatTask).build(input, questionText);
        }
        if (dto == null) {
            log.warn("Chat context dto cannot build. Generate input = " + JSON.toJSONString(input));
            return;
        }

        // Clears the manual-scroll flag so the new answer keeps scrolling to its bottom as it
        // grows.
        manualScroll.getAndSet(false);
        hideWelcomeInfoPanel();
        log.debug("Chat context = " + JSONObject.toJSONString(dto));

        SessionTypeEnum sessionTypeEnum = getSessionTypeEnum();
        ChatTaskUtil.configChatTaskExtraModel(project, input, sessionTypeEnum.getType());
        if (InlineChatMode.EDIT_IN_FILE.getMode().equals(getCurrentMode())) {
            // Edit-in-file requests are flagged as full-file edits in extra, after the task's
            // extra model is set up.
            input.getExtra().setFullFileEdit(true);
        }
        // The session id falls back to initInput's when the input has none; the request is
        // streamed, and shellType is looked up by the project's base path.
        ChatAskParam chatAskParam = ChatAskParam.builder().chatTask(chatTask)
                .chatContext(dto)
                .requestId(requestId)
                .isReply(isReply)
                .source(1)
                .sessionId(input.getChatContext().getSessionId() == null ? initInput.getChatContext().getSessionId() : input.getChatContext().getSessionId())
                .codeLanguage(input.getChatContext().getFileLanguage())
                .questionText(questionText)
                .stream(Boolean.TRUE)
                .taskDefinitionType(input.getTaskDefinitionType())
                .extra(input.getExtra())
                .sessionType(sessionTypeEnum.getType())
                .targetAgent(input.getTargetAgent())
                .mode(mode)
                .shellType(CosyKey.PROJECT_SHELL_PATH_MAP.get(project.getBasePath()))
                .build();
        // Makes sure the shared history exists, since invokeInline resets its ask-answer list when
        // the backend check fails.
        if (initInput.getChatHistory() == null) {
            initInput.setChatHistory(new ChatHistory(new ArrayList<>(), new ArrayList<>()));
        }

        if (this.inlineChatQuestion != null) {
            inlineChatQuestion.setSessionId(chatAskParam.getSessionId());
        }

        answerPanel.setRequestId(requestId);
        answerPanel.setSessionId(chatAskParam.getSessionId());

        ChatAskParam finalChatAskParam = chatAskParam;
        // The request runs off the EDT; its answer arrives later through the message-bus handlers,
        // not as a return value.
        new Task.Backgroundable(project, I18NConstant.GENERATE_TIP) {
            @Override
            public void run(@NotNull ProgressIndicator indicator) {
                // 向后台发送请求并处理返回
                invokeInline(finalChatAskParam);
            }
        }.queue();
        scheduleChatTimeout(requestId, input, 30L);

        // Except for CHAT_HELP, the input placeholder switches to a tag-specific follow-up hint or
        // to the generic continue hint.
        if (!ChatTaskEnum.CHAT_HELP.getName().equals(chatAskParam.getChatTask())) {
            String placeHolderByTag = ChatAskTagUtil.getPlaceholderByTextArea(inputPanel.chatTextArea);
            if (StringUtils.isNotBlank(placeHolderByTag)) {
                inputPanel.chatTextArea.setPlaceholder(placeHolderByTag);
            } else {
                inputPanel.chatTextArea.setPlaceholder(CosyBundle.message("chat.input.placeholder.normal.continue"));
            }
        }
    }

    /**
     * Mode string of the item selected in the mode chooser, read at call time rather than stored
     * with the request.
     */
    private String getCurrentMode() {
        return modeChooser.getModeSelectedLabel().getModeItem().getMode();
    }

    /**
     * InlineChatMode for the current selection, stored on new question and answer components.
     */
    private InlineChatMode getCurrentModeEnum() {
        return InlineChatMode.getByMode(getCurrentMode());
    }

    /**
     * Runs once, timeout seconds later, on SCHEDULED_EXECUTOR, and skips when the answer panel is
     * gone or now serves another request. It acts only if the request is still recorded as
     * answering and started more than 30,000 ms earlier; then it asks the backend to stop on the
     * EDT, removes the request from the three application maps, drops the answer, draws a timeout
     * line and resets without disposing the inlay. Example: a start at 1,000 ms and a check at
     * 31,500 ms give 30,500, which times out.
     */
    @Override
    protected void scheduleChatTimeout(String requestId, GenerateInput input, long timeout) {
        SCHEDULED_EXECUTOR.schedule(() -> {
            if (answerPanel == null) {
                return;
            }
            if (answerPanel.getRequestId()!= null && !answerPanel.getRequestId().equals(requestId)) {
                log.info("Answer panel request id not equals, skip timeout");
                return;
            }
            // 检查是否超过时间还有answer
            Long timestamp = ApplicationManager.getApplication()
                    .getUserData(CosyKey.REQUEST_ANSWERING)
                    .get(requestId);
            // This local project, taken from the request map, shadows the field and is the one
            // passed to chatStop and reset.
            Project project = ApplicationManager.getApplication()
                    .getUserData(CosyKey.REQUEST_TO_PROJECT)
                    .get(requestId);

            if (project != null && timestamp != null && System.currentTimeMillis() - timestamp > 30_000) {
                // 超过30秒仍在回答，取消会话，恢复成输入状态
                log.info("inline chat timeout after 30seconds. sessionId=" + answerPanel.getSessionId() + ", requestId=" + answerPanel.getRequestId());
                ApplicationManager.getApplication()
                        .invokeLater(() -> {
                            cosyService.chatStop(project, ChatStopParam.builder().sessionId(answerPanel.getSessionId()).requestId(answerPanel.getRequestId()).build());
                        });
                ApplicationManager.getApplication()
                        .getUserData(CosyKey.REQUEST_TO_PROJECT)
                        .remove(requestId);
                ApplicationManager.getApplication()
                        .getUserData(CosyKey.REQUEST_TO_ANSWER_LIST)
                        .remove(requestId);
                ApplicationManager.getApplication()
                        .getUserData(CosyKey.REQUEST_ANSWERING)
                        .remove(requestId);
                isAnswering.set(false);
                flowPanel.remove(answerPanel.getComponent());
                drawLineWithKey("line.response.timeout");
                this.reset(project, editor, false);
            }
        }, timeout, TimeUnit.SECONDS);
    }

    /**
     * Swaps the input's default document listener for one that recomputes the button state on each
     * edit, and keeps the suggestion popup aligned as the editor scrolls. It then builds the
     * rounded container.
     */
    private void configInlineChatInputPanel() {
        inputPanel.getChatTextArea().getDocument().removeDocumentListener(inputPanel.getDefaultDocumentListener());
        inputPanel.getChatTextArea().getDocument().addDocumentListener(new DocumentAdapter() {
            @Override
            protected void textChanged(@NotNull DocumentEvent e) {
                // finished is false here, so a text edit never counts as an edit finishing.
                processAfterChangeAll(false);
            }
        });

        editor.getScrollingModel().addVisibleAreaListener(visibleAreaEvent -> inputPanel.getChatTextArea().updateSuggestPopupPosition());

        inlineChatInputPanel = new RoundRectPanel(new BorderLayout(),
                INLINE_CHAT_INPUT_PANEL_DEFAULT_CORNER_RADIUS) {
            @Override
            public Dimension getPreferredSize() {
                return super.getPreferredSize();
            }
        };
        configInlineChatInputPanelUI();
    }

    /**
     * Input in the center, operation bar below it, and 8 px of right padding.
     */
    private void configInlineChatInputPanelUI() {
        inlineChatInputPanel.setBackground(ColorUtil.getToolWindowBackgroundColor());
        inlineChatInputPanel.add(inputPanel, BorderLayout.CENTER);
        inlineChatInputPanel.add(chatOperationPanel, BorderLayout.SOUTH);
        inlineChatInputPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 8));
    }

    /**
     * Counts '\n' characters rather than lines: "a\nb" gives 1, and an empty or null text gives 0.
     * handleDocumentChange subtracts the old count from the new one to get the line delta.
     */
    private int countLines(CharSequence text) {
        if (text == null || text.length() == 0) {
            return 0;
        }
        int lines = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\n') {
                ++lines;
            }
        }
        return lines;
    }

    /**
     * Revalidates the panel tree. The layered pane does not lay out its children, so in floating
     * mode the panel is re-sized here to its preferred size at the stored position.
     */
    private void updateScrollPaneSize() {
        basePanel.revalidate();
        if (scrollPane != null){
            scrollPane.revalidate();
            scrollPane.getVerticalScrollBar().revalidate();
        }
        if(flowPanel != null){
            flowPanel.revalidate();
        }

        if (isFloatingMode && null != floatingPanel) {
            floatingPanel.setBounds(floatingPanelPosition.x, floatingPanelPosition.y,
                    floatingPanel.getPreferredSize().width, floatingPanel.getPreferredSize().height);
        }
    }


    /**
     * Scrolls to the newest content unless the user scrolled by hand; forceScroll overrides that.
     * Layout is validated first, and moving the bar to its maximum is deferred with invokeLater so
     * it uses the updated extent.
     */
    @Override
    public void moveScrollToBottom(boolean forceScroll) {
        if (Boolean.TRUE.equals(forceScroll) || !manualScroll.get()) {
            updateScrollPaneSize();
            flowPanel.validate();
            if(null != scrollPane){
                scrollPane.validate();
            }

            SwingUtilities.invokeLater(() -> {
                if(null !=  scrollPane){
                    JScrollBar verticalScrollBar = scrollPane.getVerticalScrollBar();
                    verticalScrollBar.setBackground(ColorUtil.getToolWindowBackgroundColor());
                    verticalScrollBar.setValue(verticalScrollBar.getMaximum());
                }
            });
        }
    }

    /**
     * Runs in the background task. If the backend check fails, the EDT shows a restarting message,
     * clears the ask-answer history and returns to INIT. If auth disallows the request, a user who
     * is not logged in is asked to log in, and when requireLogin returns false the method returns
     * without any message; otherwise an auth message, if any, is shown and the state goes back to
     * INIT.
     */
    private void invokeInline(ChatAskParam chatAskParam) {
        if (!Cosy.INSTANCE.checkCosy(project, true)) {
            ApplicationManager.getApplication().invokeLater(() -> {
                if (StringUtils.equals(chatMode, ChatMode.EDIT.getMode())) {
                    flowPanel.add(answerPanel.getComponent());
                }
                updateInlineChatResult(chatAskParam.getRequestId(), chatAskParam.getSessionId(), I18NConstant.COSY_RESTARTING, true, false, null, null);
                initInput.getChatHistory().setAskAnswerList(new ArrayList<>());
                setBottomPanelToState(InlineChatButtonStateEnum.INIT);
            });
            return;
        }

        AuthStatus status = LoginUtil.getAuthStatus(project);
        // A null auth status does not block the request.
        if (status != null && !status.isAllow()) {
            if (isNotLogin(status)) {
                log.warn("Not login when inline chatting");
                if (!UserAuthService.getInstance().requireLogin(project)) {
                    // 取消本次请求
                    return;
                }
            }

            String message = AuthStatusUtil.generateAuthMessage(status);
            log.warn("Login status not allowed");
            if(StringUtils.isNotBlank(message)){
                ApplicationManager.getApplication().invokeLater(() -> {
                    if (StringUtils.equals(chatMode, ChatMode.EDIT.getMode())) {
                        flowPanel.add(answerPanel.getComponent());
                    }
                    updateInlineChatResult(chatAskParam.getRequestId(), chatAskParam.getSessionId(), message, true, false, null, null);
                    setBottomPanelToState(InlineChatButtonStateEnum.INIT);
                });
            }
            return;
        }
        // The result is only logged, since answers arrive through the message bus.
        ChatAskResult chatAskResult = cosyService.chatAsk(project, chatAskParam);
        if(chatAskResult != null) {
            log.info(String.format("chat result = %s %s", chatAskResult.getIsSuccess(), chatAskResult.getStatus()));
        }
    }

    /**
     * Writes text into the answer panel of the matching request. overwrite clears the panel and
     * hides its generating indicator, refresh only clears it, and the value is then appended.
     * Either flag also ends the answer's generating phase in the deferred repaint.
     */
    private void updateInlineChatResult(String requestId, String sessionId, String value, Boolean overwrite, Boolean refresh, String intentionType, String sessionType) {
        if (answerPanel == null) {
            log.warn("Answer panel is not ready when pushGenerate");
            return;
        }
        // A panel with a different request id belongs to an older exchange, so nothing is written.
        if (!answerPanel.getRequestId().equals(requestId)) {
            return;
        }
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
        updateScrollPaneSize();
        moveScrollToBottom(false);

        SwingUtilities.invokeLater(() -> {
            answerPanel.getComponent().invalidate();
            answerPanel.getComponent().repaint();
            if(BooleanUtils.isTrue(overwrite) || BooleanUtils.isTrue(refresh)){
                answerPanel.endGenerate();
            }
        });
    }

    public void showDiff(Boolean needButton) {
        // Use the most up-to-date content
        String textStr = answerText == null ? "" : answerText.toString();
        String res = DocumentUtils.convertSeparatorToSlashN(textStr);
        // Create new diff renderer
        Project project = this.project;
        if (editor != null) {
            removeMarkSelectTextRange();
            FileType fileType = null;
            // The file type stays null for a document with no backing file.
            VirtualFile virtualFile = FileDocumentManager.getInstance().getFile(editor.getDocument());
            if (virtualFile != null) {
                fileType = virtualFile.getFileType();
            }
            // Create and render new diff
            InEditorDiffRenderer diffRenderer;
            if (InlineChatModeChooser.EDIT_IN_FILE == modeChooser.getModeSelectedLabel().getModeItem()) {
                diffRenderer = InEditorDiffRenderer.create(editor, project, fileType,  0,
                        editor.getDocument().getText(), getRequestId(), getChatContext().getSessionId(), this);
            } else {
                diffRenderer = InEditorDiffRenderer.create(editor, project, fileType, currentSelectStartLine,
                        selectedText, getRequestId(), getChatContext().getSessionId(), this);
            }
            // 每次都创建新的 diffRenderer
            currentDiffRenderer = diffRenderer;
            // Stored before rendering; callers clear the previous renderer before the next call
            // replaces it.
            diffRenderer.render(res, needButton);
        } else {
            log.warn("No editor found when attempting to render diff");
        }
    }

    // 把折叠条和 basePanel 包装成一个组件
    private JComponent wrapToComponent() {
        // Wraps basePanel with the collapse tab on top, for an inlay or a floating panel.
        Dimension size = basePanel.getPreferredSize();
        Integer width = EditorUtil.getEditorVisibleWidth(project);
        if (width == null) {
            width = DEFAULT_MAX_VISIBLE_WIDTH;
        }
        // 限制宽度
        width = Math.max((int) (0.5 * width), 550);
        // Width is half the editor's visible width but at least 550: 1600 gives 800, 900 gives
        // 550, and an unknown width falls back to 1000, which also gives 550. Only the width
        // holds, because basePanel's getPreferredSize recomputes the height from this size.
        basePanel.setPreferredSize(new Dimension(width, size.height));
        JPanel wrapper = new RoundRectPanel(new BorderLayout(), INLINE_CHAT_PANEL_DEFAULT_CORNER_RADIUS);
        wrapper.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        wrapper.setBackground(ColorUtil.getToolWindowBackgroundColor());
        // Builds a new tab and label and replaces the fields, so the toggle belongs to the newest
        // wrapper.
        configCollapsePanel();
        wrapper.add(collapsePanel, BorderLayout.NORTH);
        wrapper.add(basePanel, BorderLayout.CENTER);

        wrapper.putClientProperty("AuxEditorComponent", true);
        return wrapper;
    }


    /**
     * Builds the 48 by 12 tab that toggles earlier exchanges. Expanding shows hidden components
     * sent in ASK mode and leaves hidden edit exchanges hidden. Collapsing hides everything and,
     * when the last component is an answer, shows it and the one before it, the latest question
     * and answer.
     */
    private void configCollapsePanel() {
        collapseLabel = new JLabel(LingmaIcons.ArrowdownGrey12Icon);
        collapseLabel.setBackground(ColorUtil.getChatCardBackgroundColor());
        collapseLabel.setCursor(Cursor.getDefaultCursor());

        collapseLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                Component[] components = flowPanel.getComponents();
                if (isCollapsed.get()) {
                    collapseLabel.setIcon(LingmaIcons.ArrowdownGrey12Icon);
                    isCollapsed.set(false);
                    for (Component component : components) {
                        if (!component.isVisible() && component instanceof JComponent) {
                            component.setVisible(((JComponent) component).getClientProperty(KEY_COMPONENT_MODE) == InlineChatMode.ASK);
                        }
                    }
                } else {
                    collapseLabel.setIcon(LingmaIcons.ArrowUpGrey12Icon);
                    isCollapsed.set(true);
                    for (Component component : components) {
                        component.setVisible(false);
                    }
                    // Expects at least one component in the flow; the tab is made visible only by
                    // sendButtonClicked when ask history exists.
                    Component component = components[components.length - 1];
                    if (component instanceof JComponent) {
                        JComponent comp = (JComponent) component;
                        Object type = comp.getClientProperty(KEY_COMPONENT_TYPE);
                        if(VALUE_COMPONENT_TYPE_ANSWER.equals(type)){
                            component.setVisible(true);
                            if(components.length > 1){
                                components[components.length-2].setVisible(true);
                            }
                        }
                    }
                }
            }
        });

        collapsePanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0)) {
            @Override
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                Graphics2D g2 = (Graphics2D) g;
                g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                // 添加圆角矩形
                int width = getWidth();
                int x = width / 2 - 24;
                // A rounded 48 by 12 rectangle plus a square 48 by 6 over its top half gives
                // square top corners and rounded bottom corners, centered through x = width / 2 -
                // 24.
                RoundRectangle2D lowerRoundRect = new RoundRectangle2D.Float(x, 0, 48, 12, 8, 8);
                Rectangle2D upperRoundRect = new Rectangle2D.Float(x, 0, 48, 6);
                g2.setColor(ColorUtil.getChatCardBackgroundColor());
                g2.fill(lowerRoundRect);
                g2.fill(upperRoundRect);
                paintChildren(g2);
                g2.dispose();
            }

            @Override
            public Dimension getPreferredSize() {
                // Preferred, minimum and maximum size are all 48 by 12.
                return new Dimension(48, 12);
            }

            @Override
            public Dimension getMaximumSize() {
                return getPreferredSize();
            }

            @Override
            public Dimension getMinimumSize() {
                return getPreferredSize();
            }
        };
        collapsePanel.setOpaque(false);
        // Hidden until sendButtonClicked finds collapsed ask history to toggle.
        collapsePanel.setVisible(false);
        collapsePanel.setBackground(ColorUtil.getToolWindowBackgroundColor());
        collapsePanel.add(collapseLabel);
    }

    // 增加行间窗
    public void insertPanel() {
        // Default entry: inline mode with an inlay.
        insertPanel(false);
    }
    
    /**
     * Attaches the panel to the editor. With enableFloating it opens the floating panel at
     * getInitPosition and returns before the range, highlight, listener and key setup below.
     * Otherwise it picks the target lines and an insertion offset, expands a folded block there,
     * highlights the lines, adds the wrapper as an inlay above the offset, focuses the input and
     * starts tracking document edits.
     */
    public void insertPanel(boolean enableFloating) {
        panelClosed.set(false);
        // 如果需要直接创建浮窗模式
        if (enableFloating) {
            insertFloatingPanel(getInitPosition());
            return;
        }
        
        Document document = editor.getDocument();
        int offset;
        FoldRegion relatedCodeBlock;
        SelectionModel selectionModel = editor.getSelectionModel();

        if (selectionModel.hasSelection()) {
            offset = selectionModel.getSelectionStart();
            int endOffset = selectionModel.getSelectionEnd();
            int startLine = editor.getDocument().getLineNumber(offset);
            int endLine = editor.getDocument().getLineNumber(endOffset);
            int newSelectionStart = editor.getDocument().getLineStartOffset(startLine);
            int newSelectionEnd = editor.getDocument().getLineEndOffset(endLine);
            selectionModel.setSelection(newSelectionStart, newSelectionEnd);
            currentSelectStartLine = startLine;
            currentSelectEndLine = endLine;
            // The block found here only matters for unfolding; the range stays the selected lines.
            relatedCodeBlock = CodeBlockFinder.findFoldableBlock(editor, offset);
        } else {
            int caretLine = editor.getCaretModel().getLogicalPosition().line;
            offset = editor.getDocument().getLineStartOffset(caretLine);
            String lineText = document.getText(new TextRange(offset, editor.getDocument().getLineEndOffset(caretLine)));
            // A blank caret line is used on its own, with no block.
            if (StringUtils.isEmpty(StringUtils.trim(lineText))) {
                // 空行
                relatedCodeBlock = null;
                currentSelectStartLine = caretLine;
                currentSelectEndLine = caretLine;
            } else {
                relatedCodeBlock = CodeBlockFinder.findFoldableBlock(editor, offset);
                if (relatedCodeBlock != null) {
                    if (editor.getDocument().getLineNumber(relatedCodeBlock.getEndOffset()) == caretLine) {
                        int line = editor.getDocument().getLineNumber(relatedCodeBlock.getEndOffset()) + 1;
                        if (line >= editor.getDocument().getLineCount()) {
                            // 文件最后一行，放置到代码块开头
                            offset = relatedCodeBlock.getStartOffset();
                        } else {
                            offset = editor.getDocument().getLineStartOffset(line);
                        }
                    } else {
                        // Caret elsewhere in the block: the panel goes above the block start.
                        offset = relatedCodeBlock.getStartOffset();
                    }
                    // The whole block becomes the target range.
                    currentSelectStartLine = editor.getDocument().getLineNumber(relatedCodeBlock.getStartOffset());
                    currentSelectEndLine = editor.getDocument().getLineNumber(relatedCodeBlock.getEndOffset());
                } else {
                    currentSelectStartLine = caretLine;
                    currentSelectEndLine = caretLine;
                }
            }
        }

        // A folded block is expanded in a batch folding operation; a fold that must never expand
        // instead moves an offset lying at its end one character forward.
        if (relatedCodeBlock != null && !relatedCodeBlock.isExpanded()) {
            if (relatedCodeBlock.shouldNeverExpand()) {
                if (offset == relatedCodeBlock.getEndOffset()) {
                    offset = offset + 1;
                }
            } else {
                FoldRegion block = relatedCodeBlock;
                editor.getFoldingModel().runBatchFoldingOperation(() -> {
                    block.setExpanded(true);
                });
            }
        }

        int selectStartOffSet = editor.getDocument().getLineStartOffset(currentSelectStartLine);
        int selectEndOffSet = editor.getDocument().getLineEndOffset(currentSelectEndLine);
        // Full-line text of the range, the base for the request and for a selection diff.
        selectedText = editor.getDocument().getText(new TextRange(selectStartOffSet, selectEndOffSet));

        markSelectTextRange();
        // The visual selection is dropped; the highlighter now marks the range.
        editor.getSelectionModel().removeSelection();

        InlayProperties properties = new InlayProperties().showAbove(true);
        //高优先级
        properties.priority(0);

        JComponent wrapToComponent = wrapToComponent();
        currentInlay = ComponentInlayKt.addComponentInlay(editor, offset, properties, wrapToComponent,
                ComponentInlayAlignment.COMPONENT_WIDTH_ONLY);

        this.inputPanel.getChatTextArea().putClientProperty("AuxEditorComponent", true);
        // 让 Inline Chat 输入框自动聚焦
        SwingUtilities.invokeLater(() -> {
            // Focus is requested through invokeLater, after the inlay is in place.
            this.inputPanel.getChatTextArea().requestFocusInWindow();
        });
        // 文件被编辑的时候更新选中范围和diff
        documentListener = new DocumentListener() {
            // Each document edit shifts the target range and the diff lines, then re-lays out the
            // panel.
            @Override
            public void documentChanged(com.intellij.openapi.editor.event.@NotNull DocumentEvent event) {
                handleDocumentChange(event);
                // 重新布局面板
                basePanel.revalidate();
                basePanel.repaint();
            }
        };
        document.addDocumentListener(documentListener);
        // Registered through invokeLater, so it runs after any removal of a previous panel queued
        // earlier, which clears the same key.
        ApplicationManager.getApplication()
                .invokeLater(() -> editor.putUserData(CosyKey.INLINE_CHAT_PANEL_KEY, this));
        
        // 自动滚动到inlay位置
        scrollToInlayPosition();
    }
    
    /**
     * 自动滚动到inlay位置，确保inlay可见
     */
    private void scrollToInlayPosition() {
        // Centers the view on the inlay's line; nothing happens without an inlay.
        if (currentInlay != null) {
            // 获取inlay的偏移量
            int inlayOffset = currentInlay.getOffset();
            
            // 将偏移量转换为逻辑位置
            LogicalPosition logicalPosition = editor.offsetToLogicalPosition(inlayOffset);
            
            // 滚动到该位置
            editor.getScrollingModel().scrollTo(logicalPosition, ScrollType.CENTER);
        }
    }

    /**
     * Closes the panel on the EDT: marks it closed, resets with disposal, clears the editor key
     * and disconnects the message bus, after which no stream events reach this instance.
     */
    public void removePanel() {
        // 在UI线程中执行
        ApplicationManager.getApplication().invokeLater(() -> {
            this.panelClosed.set(true);

            // 重置面板
            this.reset(project, editor, true);

            // 清除UserData
            editor.putUserData(CosyKey.INLINE_CHAT_PANEL_KEY, null);

            // 断开消息连接
            if (messageBusConnection != null) {
                messageBusConnection.disconnect();
                messageBusConnection = null;
            }
        });
    }

    @Override
    protected void configScrollAndFlowPanel() {
        flowPanel = new WelcomeBgPanel();
        // 滚动面板
        scrollPane = new JBScrollPane(flowPanel,
                ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER) {
            // Height is the content height capped at 480 px: 700 px of content shows 480 and
            // scrolls, while 120 px shows 120.
            @Override
            public Dimension getPreferredSize() {
                Dimension size = super.getPreferredSize();
                Dimension flowSize = flowPanel.getPreferredSize();
                size.height = Math.min(flowSize.height, ANSWER_DEFAULT_MAX_HEIGHT);
                return size;
            }
        };
    }

    @Override
    protected void configInputPanel() {
        // setBottomPanelToState casts inputPanel to InlineChatInputPanel, so it must stay that
        // type.
        inputPanel = new InlineChatInputPanel(project, this, "inlineChatPanel");
    }


    /**
     * Creates the question and answer components for a new exchange and tags each with the current
     * InlineChatMode and its role, which hasAskComponent and the collapse tab read. The question
     * is always shown, the answer only in chat mode, since edit answers appear as a diff and their
     * component is added later only for errors.
     */
    @Override
    protected void doPrepareAnswer(GenerateInput input, String chatTask, String displayText, String requestId) {
        ChatAskInput chatAskInput = input.getChatAskInput();
        SessionTypeEnum sessionTypeEnum = getSessionTypeEnum();
        InlineChatMode chatModeEnum = getCurrentModeEnum();

        answerPanel = new InlineChatAnswerPanel(project, this, basePanel, chatTask, chatAskInput, sessionTypeEnum);
        String extraTextFormChatContext = getExtraTextFormChatContext(input, displayText);
        inlineChatQuestion = new InlineChatQuestion(project, basePanel, extraTextFormChatContext, null, chatAskInput, requestId, chatTask, sessionTypeEnum.getType(), answerPanel);
        inlineChatQuestion.getComponent().setBackground(ColorUtil.getToolWindowBackgroundColor());

        answerPanel.getComponent().putClientProperty(KEY_COMPONENT_MODE, chatModeEnum);
        answerPanel.getComponent().putClientProperty(KEY_COMPONENT_TYPE, VALUE_COMPONENT_TYPE_ANSWER);

        inlineChatQuestion.getComponent().putClientProperty(KEY_COMPONENT_MODE, chatModeEnum);
        inlineChatQuestion.getComponent().putClientProperty(KEY_COMPONENT_TYPE, VALUE_COMPONENT_TYPE_QUESTION);

        flowPanel.add(inlineChatQuestion.getComponent());
        // chatMode was set by handleButtonClick before this runs.
        if (chatMode.equals(ChatMode.CHAT.getMode())) {
            flowPanel.add(answerPanel.getComponent());
        }
        scrollPane.setVisible(true);
        moveScrollToBottom(false);

        // Components added after the floating switch need the drag adapter too, because
        // addDragListenersToComponent only covered the children present at that time.
        if (isFloatingMode) {
            addDragListenersToComponent(inlineChatQuestion.getComponent());
            addDragListenersToComponent(answerPanel.getComponent());
        }
    }

    /**
     * Records the state and applies its view: INIT and CAN_SEND look the same, both waiting states
     * share one view, and any other value falls to INIT. The send label is updated from the same
     * state.
     */
    private void setBottomPanelToState(InlineChatButtonStateEnum state) {
        buttonState = state;
        switch (buttonState) {
            case INIT:
            default:
                setButtonPanelToInit();
                break;
            case CAN_SEND:
                setButtonPanelToCanSend();
                break;
            case WAIT_FOR_ASK_FINISH:
            case WAIT_FOR_EDIT_FINISH:
                setButtonPanelToWaitFinish();
                break;
            case NEED_CONFIRM:
                setButtonPanelToNeedConfirm();
                break;
        }
        chatOperationPanel.revalidate();
        chatOperationPanel.repaint();
        ((InlineChatInputPanel) inputPanel).setSendLabelStatus(state);
        ((InlineChatInputPanel) inputPanel).getSendLabel().revalidate();
        ((InlineChatInputPanel) inputPanel).getSendLabel().repaint();
    }

    /**
     * Derives the next state from the current one, whether the input can be sent and whether an
     * edit just finished. Example: in NEED_CONFIRM, typing gives CAN_SEND and hides accept and
     * reject; deleting the text returns to NEED_CONFIRM while the diff still has changes, else to
     * INIT. INIT with nothing to send and no changes is returned unchanged.
     */
    private InlineChatButtonStateEnum findNextButtonPanelState(boolean canSend, boolean finished) {
        if (buttonState == InlineChatButtonStateEnum.INIT) {
            // 如果输入框中有文字或者有变更等待，切换到CAN_SEND或NEED_CONFIRM状态
            if (canSend) {
                return InlineChatButtonStateEnum.CAN_SEND;
            } else {
                if (currentDiffRenderer != null && currentDiffRenderer.hasChanges()) {
                    return InlineChatButtonStateEnum.NEED_CONFIRM;
                }
            }
        }
        if (buttonState == InlineChatButtonStateEnum.CAN_SEND) {
            // 如果输入框中的文字被删掉了，相应变成其他状态
            if (!canSend) {
                if (currentDiffRenderer != null && currentDiffRenderer.hasChanges()) {
                    return InlineChatButtonStateEnum.NEED_CONFIRM;
                } else {
                    return InlineChatButtonStateEnum.INIT;
                }
            }
        }
        if (buttonState == InlineChatButtonStateEnum.WAIT_FOR_ASK_FINISH) {
            // 回答完成的时候，如果有changes，切换到NEED_CONFIRM状态，否则根据输入框是否有文字判断要不要CAN_SEND
            if (currentDiffRenderer != null && currentDiffRenderer.hasChanges()) {
                return InlineChatButtonStateEnum.NEED_CONFIRM;
            } else {
                return canSend ? InlineChatButtonStateEnum.CAN_SEND : InlineChatButtonStateEnum.INIT;
            }
        }
        // From WAIT_FOR_EDIT_FINISH, finished true gives NEED_CONFIRM even when the diff has no
        // changes; accept then only recomputes the state.
        if (buttonState == InlineChatButtonStateEnum.WAIT_FOR_EDIT_FINISH) {
            // 编辑完成的时候切换到NEED_CONFIRM状态，否则根据输入框是否有文字判断要不要CAN_SEND
            if (finished) {
                return InlineChatButtonStateEnum.NEED_CONFIRM;
            } else {
                return canSend ? InlineChatButtonStateEnum.CAN_SEND : InlineChatButtonStateEnum.INIT;
            }
        }
        if (buttonState == InlineChatButtonStateEnum.NEED_CONFIRM) {
            // 如果输入框中有文字可以发送，切换到CAN_SEND状态
            // 如果change操作全部被接受或拒绝，切换到INIT状态
            if (canSend) {
                return InlineChatButtonStateEnum.CAN_SEND;
            } else {
                if (currentDiffRenderer != null && currentDiffRenderer.hasChanges()) {
                    return InlineChatButtonStateEnum.NEED_CONFIRM;
                } else {
                    return InlineChatButtonStateEnum.INIT;
                }
            }
        }
        return buttonState;
    }

    /**
     * Close hint shown and input editable; the same view as CAN_SEND.
     */
    private void setButtonPanelToInit() {
        chatCloseLabel.setVisible(true);
        generatingLabel.setVisible(false);
        changeOperationPanel.setVisible(false);
        inputPanel.getChatTextArea().setEditable(true);
        inputPanel.getChatTextArea().setFocusable(true);
    }

    private void setButtonPanelToCanSend() {
        chatCloseLabel.setVisible(true);
        generatingLabel.setVisible(false);
        changeOperationPanel.setVisible(false);
        inputPanel.getChatTextArea().setEditable(true);
        inputPanel.getChatTextArea().setFocusable(true);
    }

    /**
     * While waiting, the input is neither editable nor focusable and the generating label replaces
     * the close hint.
     */
    private void setButtonPanelToWaitFinish() {
        chatCloseLabel.setVisible(false);
        generatingLabel.setVisible(true);
        changeOperationPanel.setVisible(false);
        inputPanel.getChatTextArea().setEditable(false);
        inputPanel.getChatTextArea().setFocusable(false);
    }

    /**
     * Accept and reject are shown, and the input stays editable so a follow-up can be typed.
     */
    private void setButtonPanelToNeedConfirm() {
        chatCloseLabel.setVisible(false);
        generatingLabel.setVisible(false);
        changeOperationPanel.setVisible(true);
        inputPanel.getChatTextArea().setEditable(true);
        inputPanel.getChatTextArea().setFocusable(true);
    }

    /**
     * Pause from the backend: the same request and session filters as pushGenerate, then the
     * finish path with a null status, which returns chat to INIT and ends an edit without a diff.
     */
    @Override
    protected void pauseGenerate(String requestId, String sessionId) {
        if(!isCurrentInlineRequest(requestId)){
            return;
        }
        if(!StringUtils.equals(sessionId, chatContext.getSessionId())) {
            return;
        }
        resetAfterFinishChat(null, null);
    }

    /**
     * Only from CAN_SEND. The request is queued on the EDT by prepareAndAsynchronousChat, so the
     * waiting state set here is in place before it goes out.
     */
    public void askButtonClicked() {
        if (buttonState == InlineChatButtonStateEnum.CAN_SEND) {
            handleButtonClick(ChatMode.CHAT.getMode());
            setBottomPanelToState(InlineChatButtonStateEnum.WAIT_FOR_ASK_FINISH);
        }
    }

    public void editSelectionClicked() {
        if (buttonState == InlineChatButtonStateEnum.CAN_SEND) {
            // Cleared so the new edit's pushes are rendered again.
            editFinished.set(false);
            handleButtonClick(ChatMode.EDIT.getMode());
            setBottomPanelToState(InlineChatButtonStateEnum.WAIT_FOR_EDIT_FINISH);
            // Restores the target highlight; it does nothing while a valid highlight still exists.
            markSelectTextRange();
        }
    }

    /**
     * Like editSelectionClicked but without the range highlight, since the whole file is the
     * target.
     */
    public void editFileClicked() {
        if (buttonState == InlineChatButtonStateEnum.CAN_SEND) {
            editFinished.set(false);
            handleButtonClick(ChatMode.EDIT.getMode());
            setBottomPanelToState(InlineChatButtonStateEnum.WAIT_FOR_EDIT_FINISH);
        }
    }

    /**
     * Acts only while an answer is awaited; stopSessionChat comes from the base class.
     */
    public void stopButtonClicked() {
        if (buttonState == InlineChatButtonStateEnum.WAIT_FOR_ASK_FINISH ||
                buttonState == InlineChatButtonStateEnum.WAIT_FOR_EDIT_FINISH) {
            stopSessionChat();
        }
    }

    /**
     * Only in NEED_CONFIRM. With changes left, all of them are applied and the panel closes; with
     * none, the state is recomputed with finished true, so an empty input gives INIT and typed
     * text CAN_SEND.
     */
    public void acceptButtonClicked() {
        if (buttonState != InlineChatButtonStateEnum.NEED_CONFIRM) {
            return;
        }
        if (currentDiffRenderer != null && currentDiffRenderer.hasChanges()) {
            currentDiffRenderer.acceptAll();
            removePanel();
        } else {
            processAfterChangeAll(true);
        }
    }

    /**
     * Only in NEED_CONFIRM: reverts any remaining changes, then restores the highlight and
     * recomputes the state.
     */
    public void rejectButtonClicked() {
        if (buttonState != InlineChatButtonStateEnum.NEED_CONFIRM) {
            return;
        }
        if (currentDiffRenderer != null && currentDiffRenderer.hasChanges()) {
            currentDiffRenderer.rejectAll();
        }
        onRejectAllChanges();
    }

    /**
     * Highlights whole lines currentSelectStartLine to currentSelectEndLine at layer 3500; it
     * returns early while a valid highlight exists, so repeated calls leave a single one.
     */
    public void markSelectTextRange() {
        if (rangeHighlighter != null && rangeHighlighter.isValid()) {
            return;
        }
        int selectStartOffSet = editor.getDocument().getLineStartOffset(currentSelectStartLine);
        int selectEndOffSet = editor.getDocument().getLineEndOffset(currentSelectEndLine);
        TextAttributes textAttributes = new TextAttributes();
        textAttributes.setBackgroundColor(ColorUtil.getInlineChatSelectionBackground(editor));
        rangeHighlighter = editor.getMarkupModel().addRangeHighlighter(
                selectStartOffSet, selectEndOffSet,
                3500,
                textAttributes,
                HighlighterTargetArea.LINES_IN_RANGE);
    }

    private void removeMarkSelectTextRange() {
        // Does nothing without a valid highlight; a failure while removing it is logged and the
        // field is still cleared.
        if (rangeHighlighter == null || !rangeHighlighter.isValid()) {
            return;
        }
        try {
            editor.getMarkupModel().removeHighlighter(rangeHighlighter);
            rangeHighlighter.dispose();
        } catch (Exception e) {
            log.warn("removeMarkSelectTextRange error", e);
        }
        rangeHighlighter = null;
    }

    /**
     * Called after reverting: shows the target lines again, drops the answer text, and with
     * finished true moves to INIT, CAN_SEND or, while changes remain, NEED_CONFIRM.
     */
    public void onRejectAllChanges() {
        markSelectTextRange();
        answerText = new StringBuffer(); // 拒绝所有change之后，answerText清空
        processAfterChangeAll(true);
    }

    /**
     * canSend stays false for an empty input without asking the text area.
     */
    private void processAfterChangeAll(boolean finished) {
        boolean canSend = false;
        if (!StringUtils.isEmpty(inputPanel.getChatTextArea().getText())) {
            canSend = inputPanel.getChatTextArea().canSend();
        }
        InlineChatButtonStateEnum buttonStateEnum = findNextButtonPanelState(canSend, finished);
        setBottomPanelToState(buttonStateEnum);
    }

    /**
     * All changes were accepted, so the panel closes.
     */
    public void onAcceptAllChanges() {
        removePanel();
    }

    private void handleDocumentChange(com.intellij.openapi.editor.event.@NotNull DocumentEvent event) {
        Document document = event.getDocument();
        int offset = event.getOffset();

        int changeLine = document.getLineNumber(offset);
        int addedLines = countLines(event.getNewFragment()) - countLines(event.getOldFragment());
        log.info("handleDocumentChange: changeLine=" + changeLine + ", addedLines=" + addedLines);
        log.info("handleDocumentChange: currentSelectStartLine=" + currentSelectStartLine + ", currentSelectEndLine=" + currentSelectEndLine);
        if (changeLine < currentSelectStartLine) {
            currentSelectStartLine += addedLines;
            currentSelectEndLine += addedLines;
        } else if (changeLine <= currentSelectEndLine) {
            currentSelectEndLine += addedLines;
        }
        if (currentSelectEndLine < currentSelectStartLine) {
            currentSelectEndLine = currentSelectStartLine;
        }

        // 行数可能变化，更新selectedText
        int startOffSet = document.getLineStartOffset(currentSelectStartLine);
        int endOffSet = document.getLineEndOffset(currentSelectEndLine);
        selectedText = document.getText(new TextRange(startOffSet, endOffSet));

        // 只调整diffRenderer的行号而不clear
        if (currentDiffRenderer != null) {
            // The diff renderer shifts its own line numbers instead of being cleared, so pending
            // changes stay in place through edits elsewhere.
            currentDiffRenderer.adjustChangeLine(changeLine, addedLines);
        }
    }

    /**
     * Reject on the left, a 12 px gap, then accept on the right.
     */
    private void configChangeOperationPanel() {
        initButtons();
        changeOperationPanel = new Box(BoxLayout.X_AXIS);
        changeOperationPanel.setBorder(JBUI.Borders.empty());
        changeOperationPanel.setBackground(ColorUtil.getToolWindowBackgroundColor());
        changeOperationPanel.revalidate();
        changeOperationPanel.repaint();

        changeOperationPanel.add(rejectButton);
        changeOperationPanel.add(Box.createHorizontalStrut(12));
        changeOperationPanel.add(acceptButton);
    }

    /**
     * The labels append the shortcut text for accept and reject, and clicks go through the same
     * state checks as the keyboard paths.
     */
    private void initButtons() {
        String cmdReturnKey = BaseToolCallHandler.getCmdReturnKey();
        String cmdDeleteKey = BaseToolCallHandler.getCmdDeleteKey();

        Cursor handCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
        acceptButton = ComponentUtil.createRoundRectLabel(String.format("%s %s", CosyBundle.message("inline.edit.accept.text"),
                        cmdReturnKey), ColorUtil.getItemSelectionBackground(), handCursor, ColorUtil.getItemSelectionForeground(), 0, new MouseAdapter() {
                    @Override
                    public void mouseClicked(MouseEvent e) {
                        acceptButtonClicked();
                    }
                },
                8,
                3,
                8,
                0);

        rejectButton = ComponentUtil.createRoundRectLabel(String.format("%s %s", CosyBundle.message("inline.edit.reject.text"),
                        cmdDeleteKey),
                ColorUtil.getChatCardBackgroundColor(),
                handCursor,
                ColorUtil.getTextForegroundColor(),
                0,
                new MouseAdapter() {
                    @Override
                    public void mouseClicked(MouseEvent e) {
                        rejectButtonClicked();
                    }
                },
                8,
                3,
                8,
                0);
    }

    /**
     * Esc depends on the state: waiting stops the request, NEED_CONFIRM rejects all changes, and
     * any other state closes the panel; once the panel is closed nothing happens.
     */
    public void onEscapePressed() {
        if (!panelClosed.get()) {
            if (buttonState == InlineChatButtonStateEnum.WAIT_FOR_EDIT_FINISH || 
                buttonState == InlineChatButtonStateEnum.WAIT_FOR_ASK_FINISH) {
                stopButtonClicked();
            } else if (buttonState == InlineChatButtonStateEnum.NEED_CONFIRM) {
                rejectButtonClicked();
            } else {
                removePanel();
            }
        }
    }

    /**
     * Keyboard accept; acceptButtonClicked still requires NEED_CONFIRM.
     */
    public void onMetaEnterPressed() {
        if (!panelClosed.get()) {
            acceptButtonClicked();
        }
    }

    /**
     * Keyboard reject; rejectButtonClicked still requires NEED_CONFIRM.
     */
    public void onMetaDeletePressed() {
        if (!panelClosed.get()) {
            rejectButtonClicked();
        }
    }

}
