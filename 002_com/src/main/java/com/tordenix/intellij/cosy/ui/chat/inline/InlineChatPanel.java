/*
 * Hosts an AI chat panel inside an editor, either as a block inlay above the target lines or as a
 * draggable panel on the window's layered pane. createInlineChatPanel replaces any panel stored in
 * the editor's user data, and insertPanel picks the line range, highlights it and adds the inlay.
 * A send builds a GenerateInput, prepares question and answer components on the event thread, and
 * sends the request from a background task. Message-bus notifications then stream the result back:
 * as text in an answer panel in chat mode, or as a re-rendered in-editor diff in edit mode. A
 * button-state machine (INIT, CAN_SEND, WAIT_FOR_*, NEED_CONFIRM) decides which actions are
 * accepted and which controls show, and reset tears the panel down to a fresh session.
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
import com.tordenix.intellij.qoder.common.CosyConfig;
import com.tordenix.intellij.qoder.constants.CosyKey;
import com.tordenix.intellij.qoder.constants.QoderUrls;
import com.tordenix.intellij.qoder.core.Cosy;
import com.tordenix.intellij.qoder.core.lsp.model.model.AuthStateEnum;
import com.tordenix.intellij.qoder.core.lsp.model.model.AuthStatus;
import com.tordenix.intellij.qoder.core.lsp.model.model.InlineChatModeItem;
import com.tordenix.intellij.cosy.db.DataSourceService;
import com.tordenix.intellij.cosy.db.DatasourceSchemaInfo;
import com.tordenix.intellij.qoder.search.enums.TrackEventTypeEnum;
import com.tordenix.intellij.qoder.service.TelemetryService;
import com.tordenix.intellij.qoder.service.UserAuthService;
import com.tordenix.intellij.cosy.ui.chat.BaseChatPanel;
import com.tordenix.intellij.cosy.ui.diff.ComponentInlayAlignment;
import com.tordenix.intellij.cosy.ui.ineditordiff.ComponentInlayKt;
import com.tordenix.intellij.cosy.ui.ineditordiff.InEditorDiffRenderer;
import com.tordenix.intellij.cosy.ui.ineditordiff.InlayProperties;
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
import com.intellij.openapi.editor.event.VisibleAreaEvent;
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
import java.awt.event.InputEvent;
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
import java.util.Objects;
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
 * One instance serves one editor; the constructor is private, so instances come from
 * createInlineChatPanel. The mutable fields below are shared by Swing listeners, message-bus
 * handlers and a scheduled timeout task. They hold the target line range, the streamed edit text,
 * the inlay or floating component, and the button state.
 */
public class InlineChatPanel extends BaseChatPanel {

    /**
     * Tab identifier returned by getSessionTab.
     */
    public static final String INLINE_TAB = "InlineTab";
    private static final Logger log = Logger.getInstance(InlineChatPanel.class);
    /**
     * Fallback editor width in pixels for wrapToComponent when the visible width is unknown; half
     * of it, 500, is then raised to the 550 minimum.
     */
    private static final int DEFAULT_MAX_VISIBLE_WIDTH = 1000;
    /**
     * Cap in pixels on the scroll pane's preferred height, so a long answer scrolls inside the
     * panel rather than growing it.
     */
    private static final int ANSWER_DEFAULT_MAX_HEIGHT = 480;
    /**
     * Character cap on the whole-file content attached for jar, .java and .class files; a
     * 1,200,000-character document is sent as its first 1,000,000 characters.
     */
    private static final int INLINE_CHAT_MAX_FILE_LENGTH = 1000000;
    public static final int INLINE_CHAT_PANEL_DEFAULT_CORNER_RADIUS = 16;
    public static final int INLINE_CHAT_INPUT_PANEL_DEFAULT_CORNER_RADIUS = 8;

    /**
     * Editor the panel is attached to; reset rebinds it together with the project.
     */
    private Editor editor;
    /**
     * Row with the reject and accept buttons; it is visible only in the NEED_CONFIRM state.
     */
    private Box changeOperationPanel;
    private RoundRectLabel acceptButton;
    private RoundRectLabel rejectButton;
    /**
     * Accumulated edit-mode answer that showDiff renders. pushGenerate appends to it or replaces
     * it, and resetAfterFinishChat, reset and onRejectAllChanges replace it with an empty buffer.
     */
    private StringBuffer answerText;
    /**
     * Mode string of the request in flight, either the CHAT or the EDIT mode of ChatMode. It is
     * set in handleButtonClick and nulled by reset, and pushGenerate, stopGenerate and
     * doPrepareAnswer branch on it.
     */
    private String chatMode;
    /**
     * Starts true, so the Esc and Meta shortcuts do nothing until insertPanel or
     * insertFloatingPanel sets it false; removePanel sets it back to true.
     */
    private final AtomicBoolean panelClosed = new AtomicBoolean(true);
    @Getter
    private InEditorDiffRenderer currentDiffRenderer;
    /**
     * Block inlay that hosts the docked panel; it is null while the panel floats.
     */
    private Inlay<?> currentInlay;
    private JPanel inlineChatInputPanel;
    private JPanel chatOperationPanel;
    protected InlineChatQuestion inlineChatQuestion;
    /**
     * Zero-based first line of the target range. handleDocumentChange shifts it as the document
     * changes, so the highlight, selectedText and the diff base stay on the same code.
     */
    protected int currentSelectStartLine;
    /**
     * Zero-based last line of the target range, kept no smaller than the start line by
     * handleDocumentChange.
     */
    protected int currentSelectEndLine;
    /**
     * Text of the whole lines in the target range. It is refreshed on every document change and is
     * the base text for a selection diff.
     */
    private String selectedText;
    @Getter
    private String requestId;
    /**
     * Current state of the bottom bar. askButtonClicked, editSelectionClicked, editFileClicked,
     * stopButtonClicked, acceptButtonClicked and rejectButtonClicked each check it before acting.
     */
    private InlineChatButtonStateEnum buttonState;
    /**
     * Background highlighter over the target lines, added by markSelectTextRange and removed
     * before diffs are shown.
     */
    private RangeHighlighter rangeHighlighter;
    @Getter
    ChatContext chatContext;
    private JLabel generatingLabel;
    JPanel chatOperationLeftPanel;
    JPanel chatOperationRightPanel;
    JLabel chatCloseLabel;
    InlineChatModeChooser modeChooser;
    JComponent selectedModelComponent;

    /**
     * Plain Enter, with no modifiers, sends or applies a suggestion; the keystrokes are matched
     * exactly in setupTextArea.
     */
    KeyStroke enterKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
    /**
     * Alt+Enter sends in ask mode.
     */
    KeyStroke altEnterKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.ALT_DOWN_MASK);
    /**
     * Whole-file edit shortcut: Meta+Shift+Enter on macOS and Ctrl+Shift+Enter elsewhere.
     */
    KeyStroke cmdShiftEnterKeyStroke = SystemInfo.isMac ? CosyKeymapUtil.getKeyStroke(KeyEvent.VK_ENTER, KeyEvent.META_DOWN_MASK, KeyEvent.SHIFT_DOWN_MASK)
            : CosyKeymapUtil.getKeyStroke(KeyEvent.VK_ENTER, KeyEvent.CTRL_DOWN_MASK, KeyEvent.SHIFT_DOWN_MASK);
    /**
     * Set true when an edit request finishes, so pushGenerate drops late chunks instead of
     * redrawing the final diff; each edit click resets it to false.
     */
    private final AtomicBoolean editFinished = new AtomicBoolean(false);
    /**
     * Last input sent, kept after each handleButtonClick.
     */
    GenerateInput retryInput;
    /**
     * Listener on the editor document that keeps the target range in sync; insertPanel adds it and
     * reset removes it.
     */
    private DocumentListener documentListener;

    /**
     * Small tab above the panel that collapses or expands the history. wrapToComponent rebuilds it
     * on each call.
     */
    private JPanel collapsePanel;
    private JLabel collapseLabel;
    /**
     * Whether the history in flowPanel is collapsed; read and flipped by the collapse tab and by
     * the send routing.
     */
    private final AtomicBoolean isCollapsed = new AtomicBoolean(false);
    /**
     * Client-property key storing the InlineChatMode a question or answer component was created
     * under.
     */
    public static final String KEY_COMPONENT_MODE = "KEY_COMPONENT_MODE";
    /**
     * Client-property key storing whether a component is a question or an answer; the collapse tab
     * uses it.
     */
    public static final String KEY_COMPONENT_TYPE = "KEY_COMPONENT_TYPE";
    public static final String VALUE_COMPONENT_TYPE_QUESTION = "question";
    public static final String VALUE_COMPONENT_TYPE_ANSWER = "answer";

    // 拖动相关字段
    private boolean isDragging = false;
    /**
     * Last drag point in editor content coordinates, used as the base for the next move delta.
     */
    private Point lastMousePosition;
    /**
     * Single adapter shared by every component that takes part in dragging.
     */
    private MouseAdapter panelDragAdapter;

    // 浮动模式相关字段
    private JComponent floatingPanel;
    @Getter
    private boolean isFloatingMode = false;
    /**
     * Top-left corner of the floating panel in layered-pane coordinates, reused by
     * updateScrollPaneSize when the panel resizes.
     */
    private Point floatingPanelPosition;

    /**
     * The config calls run in dependency order: the operation panel must exist before
     * configInlineChatInputPanel puts it under the input, and that panel must exist before
     * configBasePanel adds it to the base panel.
     */
    private InlineChatPanel(Project project, Editor editor) {
        super(project);
        this.editor = editor;
        chatContext = ChatContext.builder()
                .sessionId(UUID.randomUUID().toString())
                .fileLanguage(FileUtil.getLanguageFileType(project))
                .build();
        configChatOperationPanel();
        configInlineChatInputPanel();
        configBasePanel();
        configFlowPanelUI();
    }

    @Override
    protected void initBasePanel() {
        // The preferred height is assembled from parts rather than taken from the layout: the chat
        // input height plus a 24 px border, plus the scroll pane height when it holds content. For
        // example, an input of 90 px and a scroll pane of 200 px give 314 px. The width comes from
        // super, which wrapToComponent fixes with setPreferredSize.
        basePanel = new RoundRectPanel(new BorderLayout(), INLINE_CHAT_PANEL_DEFAULT_CORNER_RADIUS) {
            @Override
            public Dimension getPreferredSize() {
                Dimension size = super.getPreferredSize();
                Dimension scrollSize = scrollPane.getPreferredSize();
                Dimension chatInputSize = inlineChatInputPanel.getPreferredSize();
                int basePanelTopAndBottomBorder = 24;
                if (scrollSize.height == 16) {
                    // 没有scrollPane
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
     * Synchronizing on the class serializes creations on the same or different editors.
     * removePanel defers the old panel's reset and key clearing to the event queue, and
     * insertPanel also defers storing the new panel under the key. Because the old panel's
     * clearing is queued first, the key ends up pointing at the new instance.
     */
    public static void createInlineChatPanel(Project project, Editor editor) {
        synchronized (InlineChatPanel.class) {
            InlineChatPanel instance = (InlineChatPanel) editor.getUserData(CosyKey.INLINE_CHAT_PANEL_KEY);

            if (instance != null) {
                instance.removePanel();
            }

            instance = new InlineChatPanel(project, editor);
            // A full reset before insertion clears the input, sets INIT and gives the new panel a
            // fresh session.
            instance.reset(project, editor, true);
            instance.insertPanel();
        }
    }

    @Override
    protected void configFlowPanelUI() {
        // Children stack from the bottom with an 8 px gap and fill the width.
        flowPanel.setLayout(new VerticalFlowLayout(VerticalFlowLayout.BOTTOM, 0, 8, true, false));
        flowPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    }

    /**
     * Builds the bottom bar with the choosers on the left and close hint, progress label or
     * accept/reject on the right. Setting INIT at the end needs the input panel, since
     * setBottomPanelToState updates its text area and send label.
     */
    private void configChatOperationPanel() {
        configChatOperationLeftPanel();
        configChatOperationRightPanel();
        chatOperationPanel = new RoundRectPanel(new BorderLayout(), INLINE_CHAT_PANEL_DEFAULT_CORNER_RADIUS);
        chatOperationPanel.setBackground(ColorUtil.getToolWindowBackgroundColor());
        chatOperationPanel.add(chatOperationLeftPanel, BorderLayout.WEST);
        chatOperationPanel.add(chatOperationRightPanel, BorderLayout.EAST);
        setBottomPanelToState(InlineChatButtonStateEnum.INIT);
    }

    /**
     * On resize, sizes are recomputed and the view follows the newest output unless the user has
     * scrolled by hand.
     */
    private void configBasePanel() {
        basePanel.setBorder(JBUI.Borders.empty(0, 12, 12, 4));
        basePanel.add(inlineChatInputPanel, BorderLayout.SOUTH);
        basePanel.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                updateScrollPaneSize();
                if (!manualScroll.get()) {
                    moveScrollToBottom(false);
                }
            }
        });
        basePanel.setFocusable(true);
        basePanel.setBackground(ColorUtil.getToolWindowBackgroundColor());
    }

    /**
     * 设置拖动监听器
     */
    private void setupPanelDragListeners() {
        // Dragging works as a small state machine. A press records the point, the first drag
        // floats a docked panel, later drags move it, and the release applies a final clamped
        // move. Events are consumed so the editor beneath does not act on them.
        panelDragAdapter = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                if (SwingUtilities.isLeftMouseButton(e)) {
                    isDragging = true;
                    // Every point is converted to editor content coordinates, so deltas compare
                    // correctly whichever child component received the event.
                    lastMousePosition = SwingUtilities.convertPoint(
                            e.getComponent(), e.getPoint(), editor.getContentComponent());
                    basePanel.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
                    e.consume(); // 消费事件
                }
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                if (isDragging) {
                    isDragging = false;
                    Point editorPoint = SwingUtilities.convertPoint(
                            e.getComponent(), e.getPoint(), editor.getContentComponent());
                    // 最终位置更新
                    finalizePanelPosition(editorPoint);
                    basePanel.setCursor(Cursor.getDefaultCursor());
                    e.consume(); // 消费事件
                }
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                if (isDragging) {
                    Point currentPoint = SwingUtilities.convertPoint(
                            e.getComponent(), e.getPoint(), editor.getContentComponent());

                    // The first drag of a docked panel floats it at the mouse point; later drags
                    // move it by the change since lastMousePosition.
                    if (!isFloatingMode) {
                        // 首次拖动，切换到浮动模式
                        switchToFloatingMode(currentPoint);
                    } else {
                        // 已在浮动模式，更新位置
                        updateFloatingPosition(currentPoint);
                    }

                    lastMousePosition = currentPoint;
                    e.consume(); // 消费事件
                }
            }

            @Override
            public void mouseEntered(MouseEvent e) {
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
        // Only components inside floatingPanel at this moment get the listeners; doPrepareAnswer
        // adds them to components created later.
        addDragListenersToComponent(floatingPanel);
    }

    /**
     * 切换到浮动模式
     */
    public void switchToFloatingMode() {
        removeMarkSelectTextRange();
        switchToFloatingMode(getInitPosition());
        setupPanelDragListeners();
        inputPanel.getTextArea().requestFocus();
    }

    /**
     * 切换到浮动模式
     */
    private void switchToFloatingMode(Point mousePosition) {
        try {
            if (currentInlay != null) {
                try {
                    Disposer.dispose(currentInlay);
                } catch (Exception e) {
                    log.warn("Error disposing current inlay", e);
                }
                this.currentInlay = null;
            }

            // wrapToComponent recomputes the width and builds a new collapse tab for this wrapper.
            this.floatingPanel = wrapToComponent();
            this.floatingPanelPosition = new Point(mousePosition.x, mousePosition.y);

            // 获取根面板和分层面板
            JRootPane rootPane = SwingUtilities.getRootPane(editor.getContentComponent());
            // Without a root pane there is no layered pane to host the panel, so the switch stops
            // here.
            if (null == rootPane) {
                log.warn("rootPane is null, ignore switch");
                return;
            }
            JLayeredPane layeredPane = rootPane.getLayeredPane();

            // 转换位置到分层面板坐标系
            Point editorLocationInLayeredPane =
                    SwingUtilities.convertPoint(
                        editor.getContentComponent(), mousePosition, layeredPane);
            int layeredX = editorLocationInLayeredPane.x;
            int layeredY = editorLocationInLayeredPane.y;

            Dimension preferredSize = floatingPanel.getPreferredSize();

            // The bounds use the current preferred size; updateScrollPaneSize resizes the panel
            // later when its content grows.
            floatingPanel.setBounds(layeredX, layeredY, preferredSize.width, preferredSize.height);
            floatingPanelPosition.setLocation(layeredX, layeredY);

            // 添加到分层面板的最上层
            layeredPane.add(floatingPanel, JLayeredPane.POPUP_LAYER);

            isFloatingMode = true;
        } catch (Exception e) {
            log.warn("Error switching to floating mode", e);
            isFloatingMode = false;
            restoreToOriginalPosition();
        }
    }

    /**
     * 更新浮动面板位置
     */
    private void updateFloatingPosition(Point mousePosition) {
        if (floatingPanel == null || !isFloatingMode) {
            return;
        }

        try {
            // The delta is measured from lastMousePosition, which mouseDragged and this method
            // both update.
            int deltaX = mousePosition.x - lastMousePosition.x;
            int deltaY = mousePosition.y - lastMousePosition.y;
            int newX = floatingPanelPosition.x + deltaX;
            int newY = floatingPanelPosition.y + deltaY;

            // 获取根面板和分层面板
            JRootPane rootPane = SwingUtilities.getRootPane(editor.getContentComponent());
            if (null != rootPane) {
                JLayeredPane layeredPane = rootPane.getLayeredPane();

                // 获取编辑器的可见区域，包括滚动条
                JComponent editorComponent = editor.getContentComponent();
                Rectangle editorVisibleRect = editorComponent.getVisibleRect();

                // 获取滚动条信息
                int verticalScrollbarWidth = 0;
                int horizontalScrollbarHeight = 0;

                // Only EditorImpl exposes its scroll pane here; for other editors the scrollbar
                // sizes stay 0 and the whole visible rectangle counts.
                if (editor instanceof EditorImpl) {
                    JScrollPane scrollPane = ((EditorImpl) editor).getScrollPane();
                    JScrollBar verticalScrollBar = scrollPane.getVerticalScrollBar();
                    if (verticalScrollBar != null && verticalScrollBar.isVisible()) {
                        verticalScrollbarWidth = verticalScrollBar.getWidth();
                    }

                    JScrollBar horizontalScrollBar = scrollPane.getHorizontalScrollBar();
                    if (horizontalScrollBar != null && horizontalScrollBar.isVisible()) {
                        horizontalScrollbarHeight = horizontalScrollBar.getHeight();
                    }
                }

                // 调整可用区域，排除滚动条
                int contentWidth = editorVisibleRect.width - verticalScrollbarWidth;
                int contentHeight = editorVisibleRect.height - horizontalScrollbarHeight;

                // 将编辑器可见区域转换到分层面板坐标系
                Point editorTopLeft =
                        SwingUtilities.convertPoint(
                            editorComponent,
                            new Point(editorVisibleRect.x, editorVisibleRect.y),
                            layeredPane);

                Point editorBottomRight =
                        SwingUtilities.convertPoint(
                            editorComponent,
                            new Point(
                                editorVisibleRect.x + contentWidth,
                                editorVisibleRect.y + contentHeight),
                            layeredPane);

                // 获取面板尺寸
                Dimension panelSize = floatingPanel.getSize();

                // 限制水平位置在编辑器可见区域内
                if (newX < editorTopLeft.x) {
                    newX = editorTopLeft.x;
                }
                if (newX + panelSize.width > editorBottomRight.x) {
                    newX = editorBottomRight.x - panelSize.width;
                }
                // 限制垂直位置在编辑器可见区域内
                if (newY < editorTopLeft.y) {
                    newY = editorTopLeft.y;
                }
                if (newY + panelSize.height > editorBottomRight.y) {
                    newY = editorBottomRight.y - panelSize.height;
                }

                // 面板大于可见区域时，保证左上角不超出编辑器
                newX = Math.max(editorTopLeft.x, newX);
                newY = Math.max(editorTopLeft.y, newY);

                floatingPanel.setLocation(newX, newY);
                floatingPanelPosition.setLocation(newX, newY);
                lastMousePosition = mousePosition;
            } else {
                log.warn("rootPane is null, ignore update");
            }
        } catch (Exception e) {
            log.warn("Failed to update floating panel position", e);
        }
    }

    /**
     * 最终确定面板位置
     */
    private void finalizePanelPosition(Point mousePosition) {
        if (isFloatingMode && floatingPanel != null) {
            try {
                updateFloatingPosition(mousePosition);
            } catch (Exception e) {
                log.warn("Error finalizing panel position", e);
                restoreToOriginalPosition();
            }
        }
    }

    /**
     * 插入浮动面板
     */
    public void insertFloatingPanel(Point initialPosition) {
        panelClosed.set(false);
        try {
            switchToFloatingMode(initialPosition);
        } catch (Exception e) {
            log.warn("Error creating floating panel", e);
            isFloatingMode = false;
        }
    }

    /**
     * 为所有子组件添加拖动监听器
     */
    private void addDragListenersToComponent(JComponent component) {
        SwingUtil.foreachChildComponent(
                component,
                cp -> {
                    // 排除ChatInputTextArea，不为它添加拖动事件
                    if (!(cp instanceof ChatInputTextArea)) {
                        cp.addMouseListener(panelDragAdapter);
                        cp.addMouseMotionListener(panelDragAdapter);
                    }
                });
    }

    /**
     * 恢复到原始位置
     */
    private void restoreToOriginalPosition() {
        try {
            int originalOffset = editor.getDocument().getLineStartOffset(currentSelectStartLine);
            InlayProperties properties = new InlayProperties().showAbove(true);
            properties.priority(0);
            JComponent wrapToComponent = wrapToComponent();
            currentInlay = ComponentInlayKt.addComponentInlay(editor, originalOffset, properties, wrapToComponent, ComponentInlayAlignment.COMPONENT_WIDTH_ONLY);

            if (currentInlay != null) {
                scrollToInlayPosition();
            }
        } catch (Exception e) {
            log.error("Failed to restore panel to original position", e);
        }
    }

    /**
     * 获取初始位置（可见区域水平居中，靠近底部）
     */
    public Point getInitPosition() {
        Rectangle visibleArea = editor.getScrollingModel().getVisibleArea();
        int centerX = visibleArea.width / 2 - basePanel.getPreferredSize().width / 2;
        int bottomY = visibleArea.height - 160; // 底部留点空间

        // 转换到编辑器内容坐标系
        return new Point(centerX + visibleArea.x, bottomY + visibleArea.y);
    }

    /**
     * The left side holds the model chooser, shown only for organization logins, and a mode
     * chooser bound to the input panel that starts hidden. It also holds a fixed hint label for
     * edit-in-selection.
     */
    private void configChatOperationLeftPanel() {
        chatOperationLeftPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        chatOperationLeftPanel.setBackground(ColorUtil.getToolWindowBackgroundColor());

        // 创建模型选择器
        ChatModelChooser modelChooser = new ChatModelChooser(project, getSessionType(), ColorUtil.getToolWindowBackgroundColor(), ColorUtil.getAuxiliaryForegroundColor(), ColorUtil.getToolWindowBackgroundColor());
        selectedModelComponent = modelChooser.getBaseComponent();
        modeChooser = new InlineChatModeChooser(project, inputPanel);
        chatOperationLeftPanel.add(selectedModelComponent);
        initModelChooser();
        modeChooser.getBaseComponent().setVisible(false);
        chatOperationLeftPanel.add(modeChooser.getBaseComponent());
        JLabel label = new JLabel(CosyBundle.message("inline.chat.mode.edit.in.selection.no.shortcut"));
        label.setForeground(ColorUtil.getAuxiliaryForegroundColor());
        label.setBackground(ColorUtil.getToolWindowBackgroundColor());
        label.setFont(label.getFont().deriveFont(12f));
        chatOperationLeftPanel.add(label);
    }

    /**
     * Reads the cached auth status from the application. The model chooser is shown only when the
     * user is logged in, the config flag checked here is off, and an organization id is present;
     * otherwise it stays hidden. The check runs once, at construction.
     */
    private void initModelChooser() {
        // 先隐藏模型选择器，待初始化完成后再根据个人版还是旗舰版决定是否显示
        selectedModelComponent.setVisible(false);

        AuthStatus authStatus = (AuthStatus) CosyCacheKeys.KEY_AUTH_STATUS.get(ApplicationManager.getApplication());
        if (null == authStatus || authStatus.getStatus() != AuthStateEnum.LOGIN.getValue()) {
            log.warn("Failed to init model chooser, authStatus is null or not login");
            return;
        }

        // 个人版和qoder不展示模型选择器
        if (!CosyConfig.isQoderEnabled() && StringUtils.isNotBlank(authStatus.getOrgId())) {
            selectedModelComponent.setVisible(true);
        }
    }

    /**
     * Buttons must exist before the right panel adds them, so the change-operation panel and
     * labels are built before the layout.
     */
    private void configChatOperationRightPanel() {
        configChangeOperationPanel();
        initChatOperationRightPanelComponents();
        configChatOperationRightPanelUI();
    }

    /**
     * Builds the "generating" progress label and the Esc close hint. The hint is disabled and
     * serves as a label, and the state methods toggle its visibility.
     */
    private void initChatOperationRightPanelComponents() {
        generatingLabel = new JLabel();
        generatingLabel.setIcon(LingmaIcons.StatusBarLoadingIcon);
        generatingLabel.setText(CosyBundle.message("statusbar.state.generating"));
        generatingLabel.setFont(generatingLabel.getFont().deriveFont(12f));
        generatingLabel.setBorder(JBUI.Borders.empty());
        generatingLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());

        String chatCloseText = String.format("%s %s",
                CosyKeymapUtil.getEscKeyText(),
                CosyBundle.message("inline.chat.close.text"));
        this.chatCloseLabel = ComponentUtil.createRoundRectLabel(chatCloseText,
                ColorUtil.getToolWindowBackgroundColor(),
                null,
                ColorUtil.getTextForegroundColor(),
                0,
                null,
                8, 3, 8, 0);
        this.chatCloseLabel.setFont(this.chatCloseLabel.getFont().deriveFont(12f));
        this.chatCloseLabel.setBorder(JBUI.Borders.empty());
        this.chatCloseLabel.setEnabled(false);
        this.chatCloseLabel.setOpaque(false);
    }

    /**
     * In every button state exactly one of the close hint, the progress label and the
     * accept/reject row is visible.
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
     * Gathers everything for one request. The chat task defaults to INLINE_CHAT, and the first
     * input tag matching OPTIMIZE_CODE or CODE_GENERATE_COMMENT replaces it. A context tag for the
     * active file and target lines is added, the text is turned into input elements, and a
     * GenerateInput with empty history is created. A new request id is then used for telemetry and
     * the send.
     */
    private void handleButtonClick(String chatMode) {
        // The raw text is read before clearAfterSent empties the input at the end.
        String text = inputPanel.getTextArea().getText();
        String chatTask = ChatTaskEnum.INLINE_CHAT.getName();
        for (ChatAskTag tag : inputPanel.getTags()) {
            if (StringUtils.equals(ChatTaskEnum.OPTIMIZE_CODE.getName(), tag.getId())) {
                chatTask = ChatTaskEnum.OPTIMIZE_CODE.getName();
                break;
            }
            if (StringUtils.equals(ChatTaskEnum.CODE_GENERATE_COMMENT.getName(), tag.getId())) {
                chatTask = ChatTaskEnum.CODE_GENERATE_COMMENT.getName();
                break;
            }
        }

        this.chatMode = chatMode;
        if (editor != null) {
            ActiveFileInfo activeFileInfo = ActiveFileInfo.getFromEditor(editor);
            activeFileInfo.setStatLine(currentSelectStartLine + 1);
            activeFileInfo.setEndLine(currentSelectEndLine + 1);
            activeFileInfo.setSelectedCode(selectedText);

            ChatContextTag chatContextTag = ChatContextTag.buildFromActiveFileInfoForInline(activeFileInfo);

            // The protocol and extension checks run only when a tag was built; other files get the
            // selection context alone.
            if (null != chatContextTag && (activeFileInfo.getFileProtocol().equals("jar") || activeFileInfo.getFilePath().endsWith(".java") || activeFileInfo.getFilePath().endsWith(".class"))) {
                // jar、java 和 class 文件附带完整文件内容（超长时截断）
                Map<String, Object> extra = chatContextTag.getExtra();
                // The document is read inside a read action, and content over the length cap keeps
                // its first INLINE_CHAT_MAX_FILE_LENGTH characters.
                String fullContent = ReadAction.compute(() -> {
                    String content = editor.getDocument().getText();
                    return content.length() > INLINE_CHAT_MAX_FILE_LENGTH ? content.substring(0, INLINE_CHAT_MAX_FILE_LENGTH) : content;
                });
                extra.put("fullContent", fullContent);
            }

            // The file tag goes in through addOrUpdateTag at position 1, with the comparator from
            // AskInputPanel.compareContextTag.
            inputPanel.getInputTagsPanel().addOrUpdateTag(1, chatContextTag, AskInputPanel.compareContextTag(true, false));
        }
        List<ChatInputElement> elements = ChatTaskUtil.convertTextToElements(inputPanel.getTextArea());
        ChatAskInput chatAskInput = new ChatAskInput();
        chatAskInput.setChatInputElements(elements);
        List<ChatContextTag> tags = inputPanel.getInputTagsPanel().getTags();
        chatAskInput.setContextTags(tags);

        GenerateInput input = new GenerateInput(text, chatTask, chatContext, chatAskInput);
        // Each inline request carries an empty history, so earlier turns of this panel are not
        // sent.
        input.setChatHistory(new ChatHistory(new ArrayList<>(), new ArrayList<>()));

        requestId = UUID.randomUUID().toString();
        // Telemetry records the chat-operation event for CHAT mode and the edit-operation event
        // for any other mode.
        TrackEventTypeEnum trackEventType = ChatMode.CHAT.getMode().equals(chatMode) ? TrackEventTypeEnum.INLINE_CHAT_OPERATION : TrackEventTypeEnum.INLINE_EDIT_OPERATION;
        TelemetryService.getInstance().telemetryChatTask(project, trackEventType, requestId, chatContext.getSessionId(), chatTask, input, SessionTypeEnum.INLINE.getTelemetryType());
        // The request is started before clearAfterSent, because the elements and tags above were
        // read from the input panel.
        handleInlineChat(input, requestId);
        inputPanel.clearAfterSent();
        retryInput = input;
    }

    /**
     * Saves the document first, so the file on disk matches the editor when the request goes out.
     * For a database console scratch file, it adds a context tag with the schema DDL. It then
     * records the query as recent and starts the chat; the session request id is updated even when
     * project or input is null.
     */
    private void handleInlineChat(GenerateInput input, String requestId) {
        // 请求前先保存当前文档内容
        try {
            FileDocumentManager.getInstance().saveDocument(editor.getDocument());
        } catch (Exception e) {
            log.warn("saveDocument failed", e);
        }
        if (null != project && null != input) {
            // initInput takes the chat task only the first time, while its task is still empty.
            if (StringUtils.isEmpty(initInput.getChatTask()) && StringUtils.isNotBlank(input.getChatTask())) {
                initInput.setChatTask(input.getChatTask());
            }
            if (editor instanceof EditorEx) {
                EditorEx editorEx = (EditorEx) editor;

                VirtualFile virtualFile = editorEx.getVirtualFile();
                if (null != virtualFile) {
                    String url = virtualFile.getPresentableUrl();
                    // A cheap path check, with both separator styles, runs before the
                    // scratch-service and console lookups.
                    if (url.contains("/consoles/db/") || url.contains("\\consoles\\db\\")) {
                        ScratchFileService scratchFileService = ScratchFileService.getInstance();
                        RootType rootType = scratchFileService.getRootType(virtualFile);
                        // The scratch root type id confirms the file is a database console and not
                        // just a path that looks like one.
                        if (rootType != null && rootType.getId().equals("consoles/db")) {
                            JdbcConsole jdbcConsole = JdbcConsoleProvider.getValidConsole(project, virtualFile);
                            if (jdbcConsole != null) {
                                DataSourceService dataSourceService =
                                        project.getService(DataSourceService.class);
                                DatasourceSchemaInfo schemaInfo = dataSourceService.getSchemaDdl(jdbcConsole);
                                if (schemaInfo != null) {
                                    // 注入数据库DDL相关信息至ContextTag.
                                    List<ChatContextTag> contextTags = input.getChatAskInput().getContextTags();
                                    // The schema tag is appended to the context tags of this
                                    // request's input.
                                    contextTags.add(createDbSchemaContextTag(schemaInfo));
                                }
                            }
                        }
                    }
                }
            }

            RecentQueryUtil.addRecentComplexQuery(project, input.getChatAskInput());
            String displayText = input.getQuestion();
            prepareAndAsynchronousChat(input, input.getQuestion(), displayText, requestId);
        }
        ChatSessionUtil.updateRequestId(getSessionTypeEnum().getType());
    }

    /**
     * Builds a combo-box context tag from the suggest prompt that DatabaseContextRefProvider
     * creates for the schema. It expects the prompt's extra map to hold a "filePath" entry, which
     * becomes both the id and the payload. The extra map is copied into a new HashMap for the tag.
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

    @Override
    public void prepareAndAsynchronousChat(GenerateInput input, String prompt, String questionText, String requestId) {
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

    @Override
    protected void setupTextArea() {
        inputPanel.setTextAreaPlaceholder();
        inputPanel.getTextArea().addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (KeyStroke.getKeyStrokeForEvent(e).equals(enterKeyStroke)) {
                    // 发送，或应用智能提示选项
                    SuggestPromptPopupPanel suggestPromptPopupPanel = inputPanel.getChatInputSuggester().getSuggestPromptPopupPanel();
                    SuggestPrompt suggestPrompt = suggestPromptPopupPanel.chooseSuggestPromptSelection();
                    if (null == suggestPrompt) {
                        sendButtonClicked();
                    } else {
                        suggestPromptPopupPanel.triggerChooseSuggestPrompt(suggestPrompt);
                        e.consume();
                    }
                } else if (KeyStroke.getKeyStrokeForEvent(e).equals(cmdShiftEnterKeyStroke)) {
                    // 全文编辑
                    editFileClicked();
                } else if (KeyStroke.getKeyStrokeForEvent(e).equals(altEnterKeyStroke)) {
                    // 询问
                    askButtonClicked();
                }
            }
        });
    }

    /**
     * 判断当前是否有 ASK 的问题和回答组件
     * @return true 代表有，false 代表没有
     */
    private boolean hasAskComponent() {
        Component[] components = flowPanel.getComponents();
        for (Component component : components) {
            if (component instanceof JComponent) {
                if (((JComponent) component).getClientProperty(KEY_COMPONENT_MODE) == InlineChatMode.ASK) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Routes a send by the selected mode. In ask mode, earlier ask history stays, and when
     * collapsed everything is hidden except the expand tab. Without ask history the old components
     * are hidden first. Both edit modes hide the history before sending, and whole-file edit first
     * floats a docked panel.
     */
    public void sendButtonClicked() {
        InlineChatModeItem mode = modeChooser.getModeSelectedLabel().getModeItem();

        Component[] components = flowPanel.getComponents();
        if (InlineChatModeChooser.ASK == mode) {
            // 在询问模式中
            boolean hasAskComponent = hasAskComponent();
            if (hasAskComponent) {
                if (isCollapsed.get()) {
                    // 在折叠状态，隐藏所有组件，仅留下点击展开按钮
                    for (Component component : components) {
                        component.setVisible(false);
                    }
                    collapsePanel.setVisible(true);
                }
            } else {
                // 没有 ASK 隐藏历史的组件，再发送
                hideHistoricComponents(components);
            }
            askButtonClicked();
        } else if (InlineChatModeChooser.EDIT_IN_SELECTION == mode) {
            // 隐藏历史的组件，再发送
            hideHistoricComponents(components);
            editSelectionClicked();
        } else {
            if (!isFloatingMode) {
                // 全文编辑需要浮动展开
                switchToFloatingMode();
            }
            // 隐藏历史的组件，再发送
            hideHistoricComponents(components);
            editFileClicked();
        }
    }

    /**
     * 隐藏历史的问题、回答组件
     */
    private void hideHistoricComponents(Component[] components) {
        for (Component component : components) {
            component.setVisible(false);
        }
        // 变成折叠状态
        isCollapsed.set(true);
        // 隐藏折叠panel 的点击展开按钮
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
        // inline chat not implemented
    }

    @Override
    protected void constructPanel() {
        basePanel.add(scrollPane, BorderLayout.CENTER);
    }

    @Override
    protected void registerMessageListener() {
        messageBusConnection = project.getMessageBus().connect();
        messageBusConnection.subscribe(InlineChatStreamPushNotifier.INLINE_CHAT_GENERATE_STREAM_PUSH_NOTIFICATION,
                this::pushGenerate);
        messageBusConnection.subscribe(InlineChatStreamStopNotifier.INLINE_CHAT_GENERATE_STREAM_STOP_NOTIFICATION,
                this::stopGenerate);
        messageBusConnection.subscribe(InlineChatStreamPauseNotifier.INLINE_CHAT_STREAM_PAUSE_NOTIFIER_TOPIC,
                this::pauseGenerate);
        messageBusConnection.subscribe(InlineChatThinkingStreamPushNotifier.INLINE_CHAT_THINKING_PUSH_NOTIFICATION,
                this::pushThinking);
        messageBusConnection.subscribe(InlineChatGenerateStepCallbackNotifier.INLINE_CHAT_GENERATE_STEP_CALLBACK_NOTIFIER_TOPIC,
                this::processStepCallback);
        messageBusConnection.subscribe(AuthLoginNotifier.AUTH_LOGIN_NOTIFICATION, this::notifyLoginAuth);
        messageBusConnection.subscribe(AuthLogoutNotifier.AUTH_LOGOUT_NOTIFICATION, this::notifyLogoutAuth);
    }

    @Override
    protected void notifyLoginAuth(AuthStatus status) {
        inputPanel.setState(status);
        if (status.isAllow()) {
            enableInputPanel();
        }
        inputPanel.getChatInputSuggester().getSuggestPromptPopupPanel().initSuggestPromptChooser();
    }

    @Override
    protected void notifyLogoutAuth(AuthStatus status) {
        inputPanel.setState(status);
        if (!status.isAllow()) {
            disableInputPanel();
        }
    }

    @Override
    protected void enableInputPanel() {
        super.enableInputPanel();
        // 清除展现层，保留 inlay 和选中高亮
        reset(project, editor, false);
    }

    @Override
    protected void disableInputPanel() {
        super.disableInputPanel();
        reset(project, editor, true);
    }

    @Override
    protected void pushGenerate(
            String requestId,
            String sessionId,
            String value,
            Boolean overwrite,
            Boolean refresh,
            String intentionType,
            String sessionType) {
        if (sessionType == null || !getSessionTypeEnum().getType().equals(sessionType)) {
            return;
        }

        if (!StringUtils.equals(sessionId, chatContext.getSessionId())) {
            // ignore stream from different session
            return;
        }

        answerPanel.setIntentionType(intentionType);

        // 回答面板尚未绑定请求时，设置requestId和sessionId
        if (answerPanel.getRequestId() == null || answerPanel.getSessionId() == null) {
            answerPanel.setRequestId(requestId);
            answerPanel.setSessionId(sessionId);
        }

        if (inlineChatQuestion != null && inlineChatQuestion.getSessionId() == null) {
            inlineChatQuestion.setSessionId(sessionId);
        }

        if (ChatMode.EDIT.getMode().equals(chatMode)) {
            if (value.isEmpty()) {
                return;
            }
            if (editFinished.get()) {
                return;
            }
            if (refresh) {
                answerText = new StringBuffer(value);
                if (currentDiffRenderer != null) {
                    currentDiffRenderer.clear();
                }
                showDiff(true);
                log.info("Rendered complete content with buttons: " + value);
            } else {
                if (answerText == null || answerText.length() == 0) {
                    answerText = new StringBuffer();
                }
                answerText.append(value);
                if (currentDiffRenderer != null) {
                    currentDiffRenderer.clear();
                }
                showDiff(false);
            }
        }
        if (ChatMode.CHAT.getMode().equals(chatMode)) {
            updateInlineChatResult(requestId, sessionId, value, overwrite, refresh, intentionType, sessionType);
        }
    }

    @Override
    public void stopGenerate(String requestId, String sessionId, Integer statusCode, String reason, Map<String, Object> extra) {
        if (!StringUtils.equals(sessionId, chatContext.getSessionId())) {
            // ignore stream from different session
            return;
        }

        String intentType = null == extra ? "" : com.tordenix.intellij.qoder.util.StringUtils.objectToString(extra.get("intentType"));

        if (statusCode == null || statusCode != 200) {
            log.warn("Abnormal finish inline chat, code="
                    + (statusCode == null ? "null" : statusCode)
                    + ", reason="
                    + reason);
            // In edit mode doPrepareAnswer does not add the answer panel to the flow panel, so it
            // is added here to show the error.
            if (StringUtils.equals(chatMode, ChatMode.EDIT.getMode())) {
                flowPanel.add(answerPanel.getComponent());
            }

            if (statusCode != null && statusCode == 429) {
                // Status 429 also drops the request from the application-wide answer map;
                // requireNonNull throws if that map is absent.
                Objects.requireNonNull(ApplicationManager.getApplication().getUserData(CosyKey.REQUEST_TO_ANSWER_LIST)).remove(requestId);
                String message = StringUtils.isBlank(answerText) ? I18NConstant.CHAT_TOO_MANY_REQUESTS : "\n" + I18NConstant.CHAT_TOO_MANY_REQUESTS;
                updateInlineChatResult(requestId, sessionId, message, true, false, intentType, null);
            } else if (statusCode != null && statusCode == 31404) {
                String message = StringUtils.isBlank(answerText) ? I18NConstant.DIRECTORY_NOT_EXISTED_ERROR : "\n" + I18NConstant.DIRECTORY_NOT_EXISTED_ERROR;
                updateInlineChatResult(requestId, sessionId, message, true, false, intentType, null);
            } else if (statusCode != null && statusCode == 403) {
                // Status 403 shows a notification with the quota message and clears the answer
                // panel with an empty overwrite.
                String message = getQuotaUsageExceptionMessage(answerText.toString(), reason);
                NotificationFactory.showErrorNotification(project, I18NConstant.COSY_PLUGIN_NAME, message);
                updateInlineChatResult(requestId, sessionId, "", true, false, intentType, null);
            } else if (statusCode != null && statusCode == 408) {
                // Status 408 appends nothing and neither overwrites nor refreshes the partial
                // answer.
                updateInlineChatResult(requestId, sessionId, "", false, false, intentType, null);
            } else if (statusCode != null && statusCode == 409) {
                String message =
                        StringUtils.isBlank(answerText)
                                ? I18NConstant.CHAT_ERROR_RETRY_NO_HISTORY
                                : "\n" + I18NConstant.CHAT_ERROR_RETRY_NO_HISTORY;
                updateInlineChatResult(requestId, sessionId, message, true, false, intentType, null);
            } else if (statusCode != null && statusCode.equals(400)) {
                String message = StringUtils.isBlank(answerText) ? I18NConstant.BYOK_BAD_REQUEST_ERROR : "\n" + I18NConstant.BYOK_BAD_REQUEST_ERROR;
                updateInlineChatResult(requestId, sessionId, message, true, false, intentType, null);
            } else if (statusCode != null && statusCode.equals(401)) {
                String message = StringUtils.isBlank(answerText) ? I18NConstant.BYOK_UNAUTHORIZED_ERROR : "\n" + I18NConstant.BYOK_UNAUTHORIZED_ERROR;
                updateInlineChatResult(requestId, sessionId, message, true, false, intentType, null);
            } else if (statusCode != null && statusCode == 500) {
                Objects.requireNonNull(ApplicationManager.getApplication().getUserData(CosyKey.REQUEST_TO_ANSWER_LIST)).remove(requestId);
                String message = StringUtils.isBlank(answerText) ? I18NConstant.CHAT_INTERNAL_ERROR : "\n" + I18NConstant.CHAT_INTERNAL_ERROR;
                // Status 500 passes a null intention type, unlike the other branches.
                updateInlineChatResult(requestId, sessionId, message, true, false, null, null);
            } else if (statusCode != null && statusCode == 601) {
                // blocked by filter
                updateInlineChatResult(requestId, sessionId, I18NConstant.CHAT_BLOCKED_BY_FILTER, false, false, intentType, null);
            } else {
                // Any other code drops the request from the answer map and converts the reason
                // into display text through ErrorMessageHandler.
                Objects.requireNonNull(ApplicationManager.getApplication().getUserData(CosyKey.REQUEST_TO_ANSWER_LIST)).remove(requestId);
                String text = ErrorMessageHandler.convertErrorMessage(project, requestId, reason, null);
                String message = StringUtils.isBlank(answerText) ? text : "\n" + text;
                updateInlineChatResult(requestId, sessionId, message, true, false, intentType, null);
            }
        }

        // extra may be null, so the full answer is looked up null-safely.
        resetAfterFinishChat(statusCode, Optional.ofNullable(extra).map(e -> e.get("fullAnswer")).orElse(null));
    }

    @NotNull
    public static String getQuotaUsageExceptionMessage(String answerText, String reason) {
        String text = "";
        try {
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
                            text = Boolean.TRUE.equals(isHighestTier) ? CosyBundle.message("quota.daily.limit.text.highest", pricingUrl) :  CosyBundle.message("quota.daily.limit.text", pricingUrl);
                        } else if (code == 113) {
                            text = Boolean.TRUE.equals(isHighestTier) ? CosyBundle.message("quota.basic.daily.limit.text.highest", pricingUrl) :  CosyBundle.message("quota.basic.daily.limit.text.plain", pricingUrl);
                        } else if (code == 114) {
                            text = CosyBundle.message("quota.same.person.text.plain", QoderUrls.TROUBLESHOOTING_ACCOUNT_MANAGEMENT.getRealUrl());
                        }
                    }
                }
            }
        } catch (Exception e) {
            log.warn("Failed to parse reason to json object: " + reason, e);
        }
        // As in stopGenerate, the text gets a leading newline only when answerText already has
        // content.
        String s = StringUtils.isBlank(answerText) ? text : "\n" + text;
        return s;
    }

    /**
     * Sets the bottom bar: a 200 status goes through findNextButtonPanelState with finished true,
     * and any other status, null included, gives INIT. In edit mode it ensures a trailing newline,
     * and whole-file edit swaps in the full answer. It sets editFinished before the final render
     * with buttons, so later chunks are dropped, then removes the range highlight. Finally
     * answerText is emptied for the next request.
     */
    private void resetAfterFinishChat(Integer statusCode, Object fullAnswer) {
        boolean canSend = false;
        if (!StringUtils.isEmpty(inputPanel.getTextArea().getText())) {
            canSend = inputPanel.getTextArea().canSend();
        }
        if (statusCode != null && statusCode == 200) {
            // From WAIT_FOR_EDIT_FINISH this yields NEED_CONFIRM, showing accept and reject; from
            // WAIT_FOR_ASK_FINISH it yields CAN_SEND or INIT, depending on the input text.
            InlineChatButtonStateEnum state = findNextButtonPanelState(canSend, true);
            setBottomPanelToState(state);
        } else {
            setBottomPanelToState(InlineChatButtonStateEnum.INIT);
        }

        // 根据对话mode来进行不同的操作
        if (StringUtils.equals(chatMode, ChatMode.EDIT.getMode())) {
            if (currentDiffRenderer != null) {
                currentDiffRenderer.clear();
            }
            if (!StringUtils.endsWith(answerText, "\n") && answerText != null) {
                answerText.append("\n");
            }
            if (InlineChatMode.EDIT_IN_FILE.getMode().equals(getCurrentMode()) && null != fullAnswer) {
                answerText = new StringBuffer(fullAnswer.toString());
            }
            editFinished.set(true);
            showDiff(true);
            removeMarkSelectTextRange();
        }

        answerText = new StringBuffer();
    }

    /**
     * Returns the panel to an empty state. It rebinds project and editor, clears the input, sets
     * INIT, stops dragging and detaches any floating panel. It clears the diff and the flow panel,
     * hides the scroll pane and removes the document listener. The highlighter and inlay are
     * disposed only when disposeInlayAndHighlighter is true.
     */
    public void reset(Project project, Editor editor, boolean disposeInlayAndHighlighter) {
        this.project = project;
        this.editor = editor;
        inputPanel.clearAll();
        setBottomPanelToState(InlineChatButtonStateEnum.INIT);

        isDragging = false;
        basePanel.setCursor(Cursor.getDefaultCursor());

        // The floating panel is taken off its parent, the layered pane, and that parent is
        // repainted so the panel disappears at once.
        if (isFloatingMode && floatingPanel != null) {
            try {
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

        // 清理差异渲染器
        if (currentDiffRenderer != null) {
            currentDiffRenderer.clear();
            currentDiffRenderer = null;
        }

        if (flowPanel != null) {
            flowPanel.removeAll();
        }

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
        if (documentListener != null) {
            editor.getDocument().removeDocumentListener(documentListener);
            documentListener = null;
        }

        // 清除编辑开始时选中代码的背景
        removeMarkSelectTextRange();

        // A new session id makes the session filters drop any stream still arriving for the
        // previous session.
        chatContext = ChatContext.builder()
                .sessionId(UUID.randomUUID().toString())
                .fileLanguage(FileUtil.getLanguageFileType(project))
                .build();
    }

    /**
     * Builds the request DTO with the builder for the chat task and gives up silently, after a log
     * line, when no DTO can be built. It configures the extra model, marks whole-file edits, and
     * assembles a streaming ChatAskParam. It then binds the answer panel to the request, queues
     * the send on a background task, schedules the timeout check and updates the placeholder.
     */
    private void asynchronousChat(GenerateInput input, boolean isReply, String chatTask, String mode, String prompt, String questionText, String requestId) {
        if (null == input || null == input.getChatContext()) {
            return;
        }

        input.setQuestion(prompt);
        Object dto = null;
        if (chatTask != null) {
            dto = ChatContextDtoBuilderFactory.getChatContextDtoBuilder(chatTask).build(input, questionText);
        }

        if (null == dto) {
            log.warn("Chat context dto cannot build. Generate input = " + JSON.toJSONString(input));
            return;
        }

        // A new request clears the manual-scroll flag, so the view follows the new output.
        manualScroll.getAndSet(false);
        hideWelcomeInfoPanel();
        log.debug("Chat context = " + JSONObject.toJSONString(dto));
        SessionTypeEnum sessionTypeEnum = getSessionTypeEnum();
        ChatTaskUtil.configChatTaskExtraModel(project, input, sessionTypeEnum.getType());
        // 配置全文编辑
        if (InlineChatMode.EDIT_IN_FILE.getMode().equals(getCurrentMode())) {
            input.getExtra().setFullFileEdit(true);
        }
        ChatAskParam chatAskParam = ChatAskParam.builder()
                .chatTask(chatTask)
                .chatContext(dto)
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
                .mode(mode)
                .shellType(CosyKey.PROJECT_SHELL_PATH_MAP.get(project.getBasePath()))
                .build();

        if (initInput.getChatHistory() == null) {
            initInput.setChatHistory(new ChatHistory(new ArrayList<>(), new ArrayList<>()));
        }

        if (inlineChatQuestion != null) {
            inlineChatQuestion.setSessionId(chatAskParam.getSessionId());
        }

        answerPanel.setRequestId(requestId);
        answerPanel.setSessionId(chatAskParam.getSessionId());
        ChatAskParam finalChatAskParam = chatAskParam;
        // invokeInline performs the login checks and the blocking chatAsk call, so it runs on a
        // background task and not on the event thread.
        new Task.Backgroundable(project, I18NConstant.GENERATE_TIP) {
            @Override
            public void run(@NotNull ProgressIndicator indicator) {
                invokeInline(finalChatAskParam);
            }
        }.queue();
        // 增加 30 秒的超时检测
        scheduleChatTimeout(requestId, input, 30);

        // 非 ChatHelp 任务更换输入框的占位提示
        if (!ChatTaskEnum.CHAT_HELP.getName().equals(chatAskParam.getChatTask())) {
            // Non-help tasks switch the placeholder to one derived from the input's tags, or to
            // the generic continue text when there is none.
            String placeHolderByTag = ChatAskTagUtil.getPlaceholderByTextArea(inputPanel.textArea);
            if (StringUtils.isNotBlank(placeHolderByTag)) {
                inputPanel.textArea.setPlaceholder(placeHolderByTag);
            } else {
                inputPanel.textArea.setPlaceholder(CosyBundle.message("chat.input.placeholder.normal.continue"));
            }
        }
    }

    /**
     * The mode string of the item selected in the mode chooser.
     */
    private String getCurrentMode() {
        return modeChooser.getModeSelectedLabel().getModeItem().getMode();
    }

    private InlineChatMode getCurrentModeEnum() {
        return InlineChatMode.getByMode(getCurrentMode());
    }

    @Override
    protected void scheduleChatTimeout(String requestId, GenerateInput input, long timeout) {
        SCHEDULED_EXECUTOR.schedule(
                () -> {
                    if (null == this.answerPanel) {
                        return;
                    }
                    if (null != this.answerPanel.getRequestId()
                            && !this.answerPanel.getRequestId().equals(requestId)) {
                        log.info("Answer panel request id not equals, skip timeout");
                        return;
                    }
                    Long timestamp = (Long) Objects.requireNonNull(ApplicationManager.getApplication().getUserData(CosyKey.REQUEST_ANSWERING)).get(requestId);
                    Project project = (Project) Objects.requireNonNull(ApplicationManager.getApplication().getUserData(CosyKey.REQUEST_TO_PROJECT)).get(requestId);
                    if (project != null
                            && timestamp != null
                            && (System.currentTimeMillis() - timestamp) > 30000L) {
                        log.info(
                                "inline chat timeout after 30seconds. sessionId="
                                        + this.answerPanel.getSessionId()
                                        + ", requestId="
                                        + this.answerPanel.getRequestId());

                        ApplicationManager.getApplication()
                                .invokeLater(
                                        () -> {
                                            cosyService.chatStop(
                                                    project,
                                                    ChatStopParam.builder()
                                                            .sessionId(this.answerPanel.getSessionId())
                                                            .requestId(this.answerPanel.getRequestId())
                                                            .build());
                                        });

                        Objects.requireNonNull(ApplicationManager.getApplication().getUserData(CosyKey.REQUEST_TO_PROJECT)).remove(requestId);
                        Objects.requireNonNull(ApplicationManager.getApplication().getUserData(CosyKey.REQUEST_TO_ANSWER_LIST)).remove(requestId);
                        Objects.requireNonNull(ApplicationManager.getApplication().getUserData(CosyKey.REQUEST_ANSWERING)).remove(requestId);
                        isAnswering.set(false);

                        flowPanel.remove(answerPanel.getComponent());
                        drawLineWithKey("line.response.timeout");

                        reset(project, editor, false);
                    }
                },
                timeout,
                TimeUnit.SECONDS);
    }

    /**
     * Swaps the input's default document listener for one that recomputes the button state after
     * each text change, with finished false. A visible-area listener on the editor moves the
     * suggestion popup as the editor scrolls.
     */
    private void configInlineChatInputPanel() {
        inputPanel.getTextArea().getDocument().removeDocumentListener(inputPanel.getDefaultDocumentListener());
        inputPanel.getTextArea().getDocument().addDocumentListener(new DocumentAdapter() {
            @Override
            protected void textChanged(@NotNull DocumentEvent e) {
                processAfterChangeAll(false);
            }
        });

        // 添加编辑器滚动监听器，当编辑器滚动时更新弹窗位置
        editor.getScrollingModel().addVisibleAreaListener((VisibleAreaEvent visibleAreaEvent) -> {
            // 编辑器可见区域发生变化时，更新建议弹窗位置
            inputPanel.getTextArea().updateSuggestPopupPosition();
        });

        inlineChatInputPanel = new RoundRectPanel(new BorderLayout(), INLINE_CHAT_INPUT_PANEL_DEFAULT_CORNER_RADIUS) {
            @Override
            public Dimension getPreferredSize() {
                Dimension size = super.getPreferredSize();
                return size;
            }
        };
        configInlineChatInputPanelUI();
    }

    private void configInlineChatInputPanelUI() {
        inlineChatInputPanel.setBackground(ColorUtil.getToolWindowBackgroundColor());
        inlineChatInputPanel.add(inputPanel, BorderLayout.CENTER);
        inlineChatInputPanel.add(chatOperationPanel, BorderLayout.SOUTH);
        inlineChatInputPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 8));
    }

    /**
     * Counts '\n' characters, that is line breaks rather than lines: "a\nb" gives 1, "a\n" gives 1
     * and "" gives 0. handleDocumentChange needs only the difference in breaks.
     */
    private int countLines(CharSequence text) {
        if (null == text || text.length() == 0) {
            return 0;
        }

        int lines = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\n') {
                lines++;
            }
        }
        return lines;
    }

    /**
     * Revalidates the panels. While floating, it also re-applies bounds from the stored position
     * and the current preferred size, because a component on the layered pane is not resized by a
     * layout manager.
     */
    private void updateScrollPaneSize() {
        basePanel.revalidate();

        if (null != scrollPane) {
            scrollPane.revalidate();
            scrollPane.getVerticalScrollBar().revalidate();
        }

        if (null != flowPanel) {
            flowPanel.revalidate();
        }

        if (isFloatingMode && null != floatingPanel) {
            floatingPanel.setBounds(
                    floatingPanelPosition.x,
                    floatingPanelPosition.y,
                    floatingPanel.getPreferredSize().width,
                    floatingPanel.getPreferredSize().height);
        }
    }

    @Override
    public void moveScrollToBottom(boolean forceScroll) {
        if (Boolean.TRUE.equals(forceScroll) || !manualScroll.get()) {
            updateScrollPaneSize();

            flowPanel.validate();
            if (null != scrollPane) {
                scrollPane.validate();
            }

            SwingUtilities.invokeLater(
                    () -> {
                        if (null != scrollPane) {
                            JScrollBar verticalScrollBar = scrollPane.getVerticalScrollBar();
                            verticalScrollBar.setBackground(ColorUtil.getToolWindowBackgroundColor());
                            verticalScrollBar.setValue(verticalScrollBar.getMaximum());
                        }
                    });
        }
    }

    /**
     * Runs on the background task. If the core service check fails, it shows the restarting
     * message, clears the history and returns to INIT. If auth does not allow use, it asks a
     * logged-out user to log in and returns silently when login is not completed; otherwise it
     * shows the auth message and returns to INIT. Only then is chatAsk called, and its result is
     * only logged, since the answer arrives through the message bus.
     */
    private void invokeInline(ChatAskParam chatAskParam) {
        if (!Cosy.INSTANCE.checkCosy(project, true)) {
            ApplicationManager.getApplication()
                    .invokeLater(
                            () -> {
                                if (StringUtils.equals(chatMode, ChatMode.EDIT.getMode())) {
                                    flowPanel.add(answerPanel.getComponent());
                                }
                                updateInlineChatResult(
                                        chatAskParam.getRequestId(),
                                        chatAskParam.getSessionId(),
                                        I18NConstant.COSY_RESTARTING,
                                        true,
                                        false,
                                        null,
                                        null);
                                initInput.getChatHistory().setAskAnswerList(new ArrayList<>());
                                setBottomPanelToState(InlineChatButtonStateEnum.INIT);
                            });
            return;
        }
        AuthStatus status = LoginUtil.getAuthStatus(project);
        // A null status passes this check and goes on to the request.
        if (null != status && !status.isAllow()) {
            if (isNotLogin(status)) {
                log.warn("Not login when inline chatting");
                if (!UserAuthService.getInstance().requireLogin(project)) {
                    // 未完成登录，直接返回
                    return;
                }
            }

            // 处于未登录以外的状态或者已完成登录流程时
            String message = AuthStatusUtil.generateAuthMessage(status);
            log.warn("Login status not allowed");
            if (StringUtils.isNotBlank(message)) {
                ApplicationManager.getApplication()
                        .invokeLater(
                                () -> {
                                    if (StringUtils.equals(chatMode, ChatMode.EDIT.getMode())) {
                                        flowPanel.add(answerPanel.getComponent());
                                    }
                                    updateInlineChatResult(
                                            chatAskParam.getRequestId(),
                                            chatAskParam.getSessionId(),
                                            message,
                                            true,
                                            false,
                                            null,
                                            null);
                                    setBottomPanelToState(InlineChatButtonStateEnum.INIT);
                                });
            }
            return;
        }
        ChatAskResult chatAskResult = cosyService.chatAsk(project, chatAskParam);
        if (null != chatAskResult) {
            log.info(String.format("chat result = %s %s", chatAskResult.getIsSuccess(), chatAskResult.getStatus()));
        }
    }

    /**
     * Applies a chunk only when it belongs to the answer panel's current request. Overwrite clears
     * the text and hides the generating state, and refresh only clears the text. The value is then
     * appended and the view scrolled. When either flag is set, the answer is marked as ended in a
     * later event.
     */
    private void updateInlineChatResult(
            String requestId,
            String sessionId,
            String value,
            Boolean overwrite,
            Boolean refresh,
            String intentionType,
            String sessionType) {
        if (answerPanel == null) {
            log.warn("Answer panel is not ready when pushGenerate");
            return;
        }

        if (!answerPanel.getRequestId().equals(requestId)) {
            return;
        }

        answerPanel.updateGenerateState(CosyBundle.message("chat.answer.btn.generating"));

        // 已经产生输出，认为思考已经完成，折叠思考内容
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

        SwingUtilities.invokeLater(
                () -> {
                    answerPanel.getComponent().invalidate();
                    answerPanel.getComponent().repaint();

                    if (BooleanUtils.isTrue(overwrite) || BooleanUtils.isTrue(refresh)) {
                        answerPanel.endGenerate();
                    }
                });
    }

    public void showDiff(Boolean needButton) {
        String textStr = answerText.toString();
        String res = DocumentUtils.convertSeparatorToSlashN(textStr);
        Project project = this.project;
        if (editor != null) {
            removeMarkSelectTextRange();
            FileType fileType = null;
            VirtualFile virtualFile = FileDocumentManager.getInstance().getFile(editor.getDocument());
            if (virtualFile != null) {
                fileType = virtualFile.getFileType();
            }

            InEditorDiffRenderer diffRenderer;

            if (InlineChatModeChooser.EDIT_IN_FILE == modeChooser.getModeSelectedLabel().getModeItem()) {
                diffRenderer =
                        InEditorDiffRenderer.create(
                                editor,
                                project,
                                fileType,
                                0,
                                editor.getDocument().getText(),
                                getRequestId(),
                                getChatContext().getSessionId(),
                                this);
            } else {
                diffRenderer =
                        InEditorDiffRenderer.create(
                                editor,
                                project,
                                fileType,
                                currentSelectStartLine,
                                selectedText,
                                getRequestId(),
                                getChatContext().getSessionId(),
                                this);
            }
            currentDiffRenderer = diffRenderer;
            diffRenderer.render(res, needButton);
        } else {
            log.warn("No editor found when attempting to render diff");
        }
    }

    /**
     * The width is half the editor's visible width but at least 550 px: 1600 gives 800, 900 gives
     * 550, and an unknown width gives 500, raised to 550. Only the width is fixed here, because
     * basePanel's getPreferredSize still recomputes the height on each call. Each call builds a
     * new collapse tab for the wrapper.
     */
    private JComponent wrapToComponent() {
        Dimension size = basePanel.getPreferredSize();
        Integer width = EditorUtil.getEditorVisibleWidth(project);
        if (null == width) {
            // 没有 width，使用默认的最大宽度
            width = DEFAULT_MAX_VISIBLE_WIDTH;
        }
        // 设置宽度至编辑器宽度的一半，不小于 550
        width = Math.max((int) (0.5 * width), 550);
        basePanel.setPreferredSize(new Dimension(width, size.height));
        JPanel wrapper = new RoundRectPanel(new BorderLayout(), INLINE_CHAT_PANEL_DEFAULT_CORNER_RADIUS);
        wrapper.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        wrapper.setBackground(ColorUtil.getToolWindowBackgroundColor());
        configCollapsePanel();
        wrapper.add(collapsePanel, BorderLayout.NORTH);
        wrapper.add(basePanel, BorderLayout.CENTER);
        wrapper.putClientProperty("AuxEditorComponent", true);
        return wrapper;
    }

    /**
     * A click on the tab toggles the history. Expanding shows hidden components only when their
     * mode is ASK. Collapsing hides everything, then shows the last component when it is an
     * answer, along with the component before it. For example, [Q1, A1, Q2, A2] collapses to Q2
     * and A2, while a list that ends with an edit-mode question collapses to nothing visible.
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
                    // 点击后变为展开状态
                    collapseLabel.setIcon(LingmaIcons.ArrowdownGrey12Icon);
                    isCollapsed.set(false);
                    // 显示隐藏的组件，只有 ASK 模式下的才会被显示
                    for (Component component : components) {
                        if (!component.isVisible() && component instanceof JComponent) {
                            component.setVisible(((JComponent) component).getClientProperty(KEY_COMPONENT_MODE) == InlineChatMode.ASK);
                        }
                    }
                } else {
                    // 点击后变为折叠状态
                    collapseLabel.setIcon(LingmaIcons.ArrowUpGrey12Icon);
                    isCollapsed.set(true);
                    // 隐藏所有组件
                    for (Component component : components) {
                        component.setVisible(false);
                    }
                    Component component = components[components.length - 1];// 最后一个可能是问题或者回答
                    if (component instanceof JComponent) {
                        Object type = ((JComponent) component).getClientProperty(KEY_COMPONENT_TYPE);
                        if (VALUE_COMPONENT_TYPE_ANSWER.equals(type)) {
                            // 是回答组件，那么展示回答组件及其对应的问题组件
                            component.setVisible(true);
                            if (components.length > 1) {
                                // 倒数第二个需要展示
                                components[components.length - 2].setVisible(true);
                            }
                        }
                    }
                }
            }
        });

        // 顶部折叠栏
        collapsePanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0)) {
            @Override
            protected void paintComponent(Graphics g) {
                // 绘制圆角
                super.paintComponent(g);
                Graphics2D g2 = (Graphics2D) g;
                g2.setRenderingHint(
                        RenderingHints.KEY_TEXT_ANTIALIASING,
                        RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

                // 获取面板宽度
                int width = getWidth();

                // 元素位置和圆角半径
                int x = width / 2 - 24;
                float cornerRadius = 8f;

                // 1. 只有底部有圆角
                RoundRectangle2D lowerRoundRect = new RoundRectangle2D.Float(x, 0f, 48f, 12f, cornerRadius, cornerRadius);

                // 2. 顶部没有圆角（用普通矩形）
                Rectangle2D upperRoundRect = new Rectangle2D.Float(x, 0f, 48f, 6f);
                g2.setColor(ColorUtil.getChatCardBackgroundColor());
                g2.fill(lowerRoundRect);
                g2.fill(upperRoundRect);

                paintChildren(g2);
                g2.dispose();
            }

            @Override
            public Dimension getPreferredSize() {
                // Fixed 48x12 size, matching the shape painted above.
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
        // The tab starts hidden; sendButtonClicked shows it for collapsed ask history.
        collapsePanel.setVisible(false);
        collapsePanel.setBackground(ColorUtil.getToolWindowBackgroundColor());
        collapsePanel.add(collapseLabel);
    }

    public void insertPanel() {
        insertPanel(false);
    }

    /**
     * Chooses the target lines and the inlay offset. A selection is widened to whole lines, and
     * the inlay goes at its original start offset. With no selection, an empty caret line is used
     * alone. Otherwise, if the caret's foldable block ends on the caret line, the inlay goes below
     * the block, or above it on the document's last line; in other cases it goes above the block.
     * It then highlights the range, adds the inlay, registers the document listener and stores
     * itself in the editor.
     */
    public void insertPanel(boolean enableFloating) {
        panelClosed.set(false);
        if (enableFloating) {
            insertFloatingPanel(getInitPosition());
            return;
        }

        Document document = editor.getDocument();

        SelectionModel selectionModel = editor.getSelectionModel();
        int offset, endOffset;
        FoldRegion relatedCodeBlock;
        if (selectionModel.hasSelection()) {
            offset = selectionModel.getSelectionStart();
            endOffset = selectionModel.getSelectionEnd();
            int startLine = editor.getDocument().getLineNumber(offset);
            int endLine = editor.getDocument().getLineNumber(endOffset);
            int newSelectionStart = editor.getDocument().getLineStartOffset(startLine);
            int newSelectionEnd = editor.getDocument().getLineEndOffset(endLine);

            selectionModel.setSelection(newSelectionStart, newSelectionEnd);
            currentSelectStartLine = startLine;
            currentSelectEndLine = endLine;
            relatedCodeBlock = CodeBlockFinder.findFoldableBlock(editor, offset);
        } else {
            int caretLine = editor.getCaretModel().getLogicalPosition().line;
            offset = editor.getDocument().getLineStartOffset(caretLine);
            String lineText =
                    document.getText(new TextRange(offset, editor.getDocument().getLineEndOffset(caretLine)));

            if (StringUtils.isEmpty(StringUtils.trim(lineText))) {
                // 光标所在行是一个空行
                relatedCodeBlock = null;
                currentSelectStartLine = caretLine;
                currentSelectEndLine = caretLine;
            } else {
                relatedCodeBlock = CodeBlockFinder.findFoldableBlock(editor, offset);
                if (null != relatedCodeBlock) {
                    // The caret is on the line where the block ends.
                    if (editor.getDocument().getLineNumber(relatedCodeBlock.getEndOffset()) == caretLine) {
                        // 光标在代码块末尾
                        int line = editor.getDocument().getLineNumber(relatedCodeBlock.getEndOffset()) + 1;
                        if (line >= editor.getDocument().getLineCount()) {
                            // 如果已经是最后一行了
                            offset = relatedCodeBlock.getStartOffset();
                        } else {
                            offset = editor.getDocument().getLineStartOffset(line);
                        }
                    } else {
                        offset = relatedCodeBlock.getStartOffset();
                    }
                    currentSelectStartLine =
                            editor.getDocument().getLineNumber(relatedCodeBlock.getStartOffset());
                    currentSelectEndLine = editor.getDocument().getLineNumber(relatedCodeBlock.getEndOffset());
                } else {
                    currentSelectStartLine = caretLine;
                    currentSelectEndLine = caretLine;
                }
            }
        }
        // A collapsed block is expanded so its lines show under the highlight; a block that must
        // never expand is left folded.
        if (relatedCodeBlock != null && !relatedCodeBlock.isExpanded()) {
            if (relatedCodeBlock.shouldNeverExpand()) {
                if (offset == relatedCodeBlock.getEndOffset()) offset++;
            } else {
                editor.getFoldingModel()
                        .runBatchFoldingOperation(
                                () -> {
                                    relatedCodeBlock.setExpanded(true);
                                });
            }
        }
        int selectStartOffSet = editor.getDocument().getLineStartOffset(currentSelectStartLine);
        int selectEndOffSet = editor.getDocument().getLineEndOffset(currentSelectEndLine);
        // The base text for diffs is captured after the range is fixed, covering whole lines.
        selectedText = editor.getDocument().getText(new TextRange(selectStartOffSet, selectEndOffSet));
        markSelectTextRange();
        // The selection is cleared so that only the custom highlight marks the target lines.
        editor.getSelectionModel().removeSelection();
        InlayProperties properties = new InlayProperties().showAbove(true);
        properties.priority(0);
        JComponent wrapToComponent = wrapToComponent();
        currentInlay = ComponentInlayKt.addComponentInlay(editor, offset, properties, wrapToComponent, ComponentInlayAlignment.COMPONENT_WIDTH_ONLY);

        // 设置 AuxEditorComponent 属性到 textArea
        inputPanel.getTextArea().putClientProperty("AuxEditorComponent", true);

        // 在所有组件添加完成后，再请求焦点以确保获得焦点
        SwingUtilities.invokeLater(
                () -> {
                    inputPanel.getTextArea().requestFocusInWindow();
                });
        documentListener =
                new DocumentListener() {
                    @Override
                    public void documentChanged(
                            com.intellij.openapi.editor.event.@NotNull DocumentEvent event) {
                        handleDocumentChange(event);
                        basePanel.revalidate();
                        basePanel.repaint();
                    }
                };
        document.addDocumentListener(documentListener);
        // The editor's key is set in a later event, so right after insertPanel returns it still
        // holds its previous value.
        ApplicationManager.getApplication()
                .invokeLater(
                        () -> {
                            editor.putUserData(CosyKey.INLINE_CHAT_PANEL_KEY, this);
                        });
        scrollToInlayPosition();
    }

    /**
     * Centers the view on the inlay's logical position.
     */
    private void scrollToInlayPosition() {
        if (currentInlay != null) {
            int inlayOffset = currentInlay.getOffset();
            LogicalPosition logicalPosition = editor.offsetToLogicalPosition(inlayOffset);
            editor.getScrollingModel().scrollTo(logicalPosition, ScrollType.CENTER);
        }
    }

    /**
     * Deferred to the event queue, it marks the panel closed, runs a full reset and clears the
     * editor's key.
     */
    public void removePanel() {
        ApplicationManager.getApplication()
                .invokeLater(
                        () -> {
                            panelClosed.set(true);
                            reset(project, editor, true);
                            editor.putUserData(CosyKey.INLINE_CHAT_PANEL_KEY, null);
                        });
    }

    @Override
    protected void configScrollAndFlowPanel() {
        flowPanel = new WelcomeBgPanel();
        scrollPane =
                new JBScrollPane(flowPanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER) {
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
        inputPanel = new InlineChatInputPanel(project, this, "inlineChatPanel");
    }

    @Override
    protected void doPrepareAnswer(GenerateInput input, String chatTask, String displayText, String requestId) {
        ChatAskInput chatAskInput = input.getChatAskInput();
        SessionTypeEnum sessionTypeEnum = getSessionTypeEnum();
        InlineChatMode chatModeEnum = getCurrentModeEnum();
        answerPanel = new InlineChatAnswerPanel(project, this, basePanel, chatTask, chatAskInput, sessionTypeEnum);

        String extraTextFormChatContext = getExtraTextFormChatContext(input, displayText);
        inlineChatQuestion = new InlineChatQuestion(
                project,
            basePanel,
            extraTextFormChatContext,
            null,
            chatAskInput,
            requestId,
                chatTask,
                sessionTypeEnum.getType(), answerPanel);
        inlineChatQuestion.getComponent().setBackground(ColorUtil.getToolWindowBackgroundColor());
        // 把模式 mode 和组件类型（answer、question）绑定到组件上，待折叠场景使用
        answerPanel.getComponent().putClientProperty(KEY_COMPONENT_MODE, chatModeEnum);
        answerPanel.getComponent().putClientProperty(KEY_COMPONENT_TYPE, VALUE_COMPONENT_TYPE_ANSWER);
        inlineChatQuestion.getComponent().putClientProperty(KEY_COMPONENT_MODE, chatModeEnum);
        inlineChatQuestion.getComponent().putClientProperty(KEY_COMPONENT_TYPE, VALUE_COMPONENT_TYPE_QUESTION);
        flowPanel.add(inlineChatQuestion.getComponent());
        // chatMode is set in handleButtonClick before the send reaches this point.
        if (chatMode.equals(ChatMode.CHAT.getMode())) {
            flowPanel.add(answerPanel.getComponent());
        }
        scrollPane.setVisible(true);
        moveScrollToBottom(false);

        // 如果是浮动模式，为新添加的组件添加拖动监听器
        if (isFloatingMode) {
            addDragListenersToComponent(inlineChatQuestion.getComponent());
            addDragListenersToComponent(answerPanel.getComponent());
        }
    }

    /**
     * Stores the state, shows the matching controls, and passes the state on to the send label.
     * WAIT_FOR_ASK_FINISH and WAIT_FOR_EDIT_FINISH look the same, and unknown values fall back to
     * the INIT look.
     */
    private void setBottomPanelToState(InlineChatButtonStateEnum state) {
        this.buttonState = state;
        switch (buttonState) {
            case CAN_SEND:
                setButtonPanelToCanSend();
                break;
            case NEED_CONFIRM:
                setButtonPanelToNeedConfirm();
                break;
            case WAIT_FOR_ASK_FINISH:
            case WAIT_FOR_EDIT_FINISH:
                setButtonPanelToWaitFinish();
                break;
            default:
                setButtonPanelToInit();
        }
        chatOperationPanel.revalidate();
        chatOperationPanel.repaint();

        ((InlineChatInputPanel) inputPanel).setSendLabelStatus(state);
        ((InlineChatInputPanel) inputPanel).getSendLabel().revalidate();
        ((InlineChatInputPanel) inputPanel).getSendLabel().repaint();
    }

    /**
     * Transition table for the bottom bar. INIT with sendable text becomes CAN_SEND, and with
     * pending diff changes becomes NEED_CONFIRM. CAN_SEND with no sendable text becomes
     * NEED_CONFIRM or INIT. A finished edit wait always becomes NEED_CONFIRM. NEED_CONFIRM with
     * new text becomes CAN_SEND. Any other combination keeps the current state; for example,
     * CAN_SEND with text stays CAN_SEND.
     */
    private InlineChatButtonStateEnum findNextButtonPanelState(boolean canSend, boolean finished) {
        if (buttonState == InlineChatButtonStateEnum.INIT) {
            if (canSend) {
                return InlineChatButtonStateEnum.CAN_SEND;
            }
            if (currentDiffRenderer != null && currentDiffRenderer.hasChanges()) {
                return InlineChatButtonStateEnum.NEED_CONFIRM;
            }
        }
        if (buttonState == InlineChatButtonStateEnum.CAN_SEND && !canSend) {
            if (currentDiffRenderer != null && currentDiffRenderer.hasChanges()) {
                return InlineChatButtonStateEnum.NEED_CONFIRM;
            } else {
                return InlineChatButtonStateEnum.INIT;
            }
        }
        if (buttonState == InlineChatButtonStateEnum.WAIT_FOR_ASK_FINISH) {
            if (currentDiffRenderer != null && currentDiffRenderer.hasChanges()) {
                return InlineChatButtonStateEnum.NEED_CONFIRM;
            }
            return canSend ? InlineChatButtonStateEnum.CAN_SEND : InlineChatButtonStateEnum.INIT;
        }
        if (buttonState == InlineChatButtonStateEnum.WAIT_FOR_EDIT_FINISH) {
            if (finished) {
                return InlineChatButtonStateEnum.NEED_CONFIRM;
            } else {
                return canSend ? InlineChatButtonStateEnum.CAN_SEND : InlineChatButtonStateEnum.INIT;
            }
        }
        if (buttonState == InlineChatButtonStateEnum.NEED_CONFIRM) {
            if (canSend) {
                return InlineChatButtonStateEnum.CAN_SEND;
            } else if (currentDiffRenderer != null && currentDiffRenderer.hasChanges()) {
                return InlineChatButtonStateEnum.NEED_CONFIRM;
            } else {
                return InlineChatButtonStateEnum.INIT;
            }
        }
        return buttonState;
    }

    /**
     * INIT and CAN_SEND set the same controls here; they differ only through the send label's
     * status.
     */
    private void setButtonPanelToInit() {
        chatCloseLabel.setVisible(true);
        generatingLabel.setVisible(false);
        changeOperationPanel.setVisible(false);

        inputPanel.getTextArea().setEditable(true);
        inputPanel.getTextArea().setFocusable(true);
    }

    private void setButtonPanelToCanSend() {
        chatCloseLabel.setVisible(true);
        generatingLabel.setVisible(false);
        changeOperationPanel.setVisible(false);

        inputPanel.getTextArea().setEditable(true);
        inputPanel.getTextArea().setFocusable(true);
    }

    /**
     * While waiting, the text area is locked against typing and focus, and only the progress label
     * shows.
     */
    private void setButtonPanelToWaitFinish() {
        chatCloseLabel.setVisible(false);
        generatingLabel.setVisible(true);
        changeOperationPanel.setVisible(false);

        inputPanel.getTextArea().setEditable(false);
        inputPanel.getTextArea().setFocusable(false);
    }

    /**
     * Only the accept and reject row shows, and the input stays editable, so typing a new prompt
     * can move the state to CAN_SEND.
     */
    private void setButtonPanelToNeedConfirm() {
        chatCloseLabel.setVisible(false);
        generatingLabel.setVisible(false);
        changeOperationPanel.setVisible(true);

        inputPanel.getTextArea().setEditable(true);
        inputPanel.getTextArea().setFocusable(true);
    }

    @Override
    protected void pauseGenerate(String requestId, String sessionId) {
        if (!StringUtils.equals(sessionId, chatContext.getSessionId())) {
            // ignore stream from different session
            return;
        }
        resetAfterFinishChat(null, null);
    }

    /**
     * Accepted only in CAN_SEND. The wait state is set after handleButtonClick, whose components
     * are built in a later event on the event thread.
     */
    public void askButtonClicked() {
        if (buttonState != InlineChatButtonStateEnum.CAN_SEND) {
            return;
        }
        handleButtonClick(ChatMode.CHAT.getMode());
        setBottomPanelToState(InlineChatButtonStateEnum.WAIT_FOR_ASK_FINISH);
    }

    /**
     * editFinished is cleared before sending, so the new stream renders, and the target range is
     * highlighted again afterwards.
     */
    public void editSelectionClicked() {
        if (buttonState != InlineChatButtonStateEnum.CAN_SEND) {
            return;
        }
        editFinished.set(false);
        handleButtonClick(ChatMode.EDIT.getMode());
        setBottomPanelToState(InlineChatButtonStateEnum.WAIT_FOR_EDIT_FINISH);
        markSelectTextRange();
    }

    /**
     * Unlike edit-in-selection, this does not re-add the range highlight.
     */
    public void editFileClicked() {
        if (buttonState != InlineChatButtonStateEnum.CAN_SEND) {
            return;
        }
        editFinished.set(false);
        handleButtonClick(ChatMode.EDIT.getMode());
        setBottomPanelToState(InlineChatButtonStateEnum.WAIT_FOR_EDIT_FINISH);
    }

    /**
     * Acts only while waiting for an ask or an edit.
     */
    public void stopButtonClicked() {
        if (buttonState != InlineChatButtonStateEnum.WAIT_FOR_ASK_FINISH && buttonState != InlineChatButtonStateEnum.WAIT_FOR_EDIT_FINISH) {
            return;
        }
        stopSessionChat();
    }

    /**
     * Accepts all changes and closes the panel; without a renderer the panel stays open.
     */
    public void acceptButtonClicked() {
        if (buttonState != InlineChatButtonStateEnum.NEED_CONFIRM) {
            return;
        }
        if (currentDiffRenderer != null) {
            currentDiffRenderer.acceptAll();
            removePanel();
        }
    }

    /**
     * Rejects the renderer's changes when there is one, then always restores the highlight and
     * recomputes the state.
     */
    public void rejectButtonClicked() {
        if (buttonState != InlineChatButtonStateEnum.NEED_CONFIRM) {
            return;
        }
        if (currentDiffRenderer != null) {
            currentDiffRenderer.rejectAll();
        }
        onRejectAllChanges();
    }

    /**
     * Does nothing while a valid highlighter exists. It otherwise highlights the whole lines of
     * the range at layer 3500 with the inline-chat selection background.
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
                selectStartOffSet,
                selectEndOffSet,
                3500,
                textAttributes,
                HighlighterTargetArea.LINES_IN_RANGE);
    }

    /**
     * Removes the highlighter from the markup model, disposes it and clears the field; failures
     * are logged and the field is still cleared.
     */
    private void removeMarkSelectTextRange() {
        if (rangeHighlighter != null && rangeHighlighter.isValid()) {
            try {
                editor.getMarkupModel().removeHighlighter(rangeHighlighter);
                rangeHighlighter.dispose();
            } catch (Exception e) {
                log.warn("removeMarkSelectTextRange error", e);
            }
            rangeHighlighter = null;
        }
    }

    /**
     * Restores the highlight, empties the edit buffer and recomputes the state with finished true.
     * From NEED_CONFIRM this gives CAN_SEND when there is text, or INIT when no changes remain.
     */
    public void onRejectAllChanges() {
        markSelectTextRange();
        answerText = new StringBuffer();
        processAfterChangeAll(true);
    }

    private void processAfterChangeAll(boolean finished) {
        boolean canSend = false;
        if (!StringUtils.isEmpty(inputPanel.getTextArea().getText())) {
            canSend = inputPanel.getTextArea().canSend();
        }
        InlineChatButtonStateEnum buttonStateEnum = findNextButtonPanelState(canSend, finished);
        setBottomPanelToState(buttonStateEnum);
    }

    /**
     * After all changes are accepted, the panel closes.
     */
    public void onAcceptAllChanges() {
        removePanel();
    }

    private void handleDocumentChange(com.intellij.openapi.editor.event.@NotNull DocumentEvent event) {
        Document document = event.getDocument();
        int offset = event.getOffset();
        int changeLine = document.getLineNumber(offset);
        // Comparing line breaks before and after gives the net line change; a replacement of one
        // line by three gives +2.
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
        int startOffSet = document.getLineStartOffset(currentSelectStartLine);
        int endOffSet = document.getLineEndOffset(currentSelectEndLine);
        selectedText = document.getText(new TextRange(startOffSet, endOffSet));
        if (currentDiffRenderer != null) {
            currentDiffRenderer.adjustChangeLine(changeLine, addedLines);
        }
    }

    /**
     * Lays out reject, a 12 px gap, then accept.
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
     * Both labels show their shortcut text, and their clicks go through the state-gated
     * acceptButtonClicked and rejectButtonClicked.
     */
    private void initButtons() {
        String cmdReturnKey = BaseToolCallHandler.getCmdReturnKey();
        String cmdDeleteKey = BaseToolCallHandler.getCmdDeleteKey();
        Cursor handCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
        acceptButton = ComponentUtil.createRoundRectLabel(String.format("%s %s", CosyBundle.message("inline.edit.accept.text"), cmdReturnKey),
                ColorUtil.getItemSelectionBackground(),
                handCursor,
                ColorUtil.getItemSelectionForeground(),
                0,
                new MouseAdapter() {
                    @Override
                    public void mouseClicked(MouseEvent e) {
                        acceptButtonClicked();
                    }
                },
                8, 3, 8, 0);
        rejectButton = ComponentUtil.createRoundRectLabel(String.format("%s %s", CosyBundle.message("inline.edit.reject.text"), cmdDeleteKey),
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
                8, 3, 8, 0);
    }

    /**
     * Esc stops a request in progress, rejects pending changes in NEED_CONFIRM, and otherwise
     * closes the panel; nothing happens once the panel is closed.
     */
    public void onEscapePressed() {
        if (panelClosed.get()) {
            return;
        }
        if (buttonState == InlineChatButtonStateEnum.WAIT_FOR_EDIT_FINISH || buttonState == InlineChatButtonStateEnum.WAIT_FOR_ASK_FINISH) {
            stopButtonClicked();
        } else if (buttonState == InlineChatButtonStateEnum.NEED_CONFIRM) {
            rejectButtonClicked();
        } else {
            removePanel();
        }
    }

    /**
     * Meta+Enter accepts, unless the panel is closed.
     */
    public void onMetaEnterPressed() {
        if (panelClosed.get()) {
            return;
        }
        acceptButtonClicked();
    }

    /**
     * Meta+Delete rejects, unless the panel is closed.
     */
    public void onMetaDeletePressed() {
        if (panelClosed.get()) {
            return;
        }
        rejectButtonClicked();
    }
}
