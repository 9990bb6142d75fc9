/*
 * Shows one code block from a chat answer as a Swing component. The block appears either as
 * highlighted text in a CodeTextPane or, once the answer is complete and the language and IDE
 * allow it, as an HTML chart page in an embedded JCEF browser. A fixed toolbar sits above the
 * block. A second copy of it floats at the top of the visible area while the outer chat scroll
 * pane is scrolled over the block. Both toolbars offer language, view switch, zoom, apply, insert,
 * copy, diff, new-file and collapse actions, and they share the outer class's state. updateText
 * picks code or chart view on each call and sizes the inner scroll pane to the content height,
 * capped by limitCodeBlockHeight. Apply sends the block text to CosyService off the EDT and tracks
 * the request id in applyResultPair; a message-bus notification carrying the same id then opens
 * the file and renders an in-editor diff.
 */
package com.tordenix.intellij.qoder.ui.search.component.markdown;

import com.tordenix.intellij.cosy.auto.MarkupContextImporter;
import com.alibaba.fastjson.JSON;
import com.tordenix.intellij.qoder.chat.enums.ChatTaskEnum;
import com.tordenix.intellij.qoder.chat.model.ChatCodeChangeApplyParam;
import com.tordenix.intellij.qoder.chat.model.result.ChatCodeChangeApplyResult;
import com.tordenix.intellij.qoder.common.CosyCacheKeys;
import com.tordenix.intellij.qoder.icons.CommonIcons;
import com.tordenix.intellij.qoder.icons.QoderIcons;
import com.tordenix.intellij.qoder.layout.RightFlowLayout;
import com.tordenix.intellij.qoder.search.enums.TrackEventTypeEnum;
import com.tordenix.intellij.qoder.search.util.WelcomePanelUtil;
import com.tordenix.intellij.qoder.service.CosyService;
import com.tordenix.intellij.qoder.service.TelemetryService;
import com.tordenix.intellij.qoder.service.enums.SceneTypeEnum;
import com.tordenix.intellij.qoder.service.handler.ChatAskApplyDiffHandler;
import com.tordenix.intellij.qoder.service.impl.CosyServiceImpl;
import com.tordenix.intellij.qoder.service.model.TextChangeContext;
import com.tordenix.intellij.cosy.ui.chat.BaseChatPanel;
import com.tordenix.intellij.cosy.ui.chat.inline.InlineChatAnswerPanel;
import com.tordenix.intellij.qoder.ui.ineditordiff.InEditorDiffRenderer;
import com.tordenix.intellij.qoder.ui.notifications.NotificationFactory;
import com.tordenix.intellij.qoder.ui.search.SwingManager;
import com.tordenix.intellij.qoder.ui.search.component.CodeTextPane;
import com.tordenix.intellij.qoder.ui.search.component.DisplayIcon;
import com.tordenix.intellij.qoder.ui.search.component.RoundRectPanel;
import com.tordenix.intellij.qoder.ui.search.enums.SessionTypeEnum;
import com.tordenix.intellij.cosy.ui.search.generate.GenerateAnswerPanel;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.qoder.ui.search.model.ChatCopyContext;
import com.tordenix.intellij.qoder.ui.search.model.CodeWithExt;
import com.tordenix.intellij.qoder.ui.search.topic.ChatCodeChangeApplyFinishNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.QoderCodeDiffNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.QoderCodeNewFileNotifier;
import com.tordenix.intellij.qoder.util.CodeMarkdownRenderUtils;
import com.tordenix.intellij.qoder.util.ColorUtil;
import com.tordenix.intellij.qoder.util.DocumentUtils;
import com.tordenix.intellij.qoder.util.EditorUtil;
import com.tordenix.intellij.qoder.util.JCefUtil;
import com.tordenix.intellij.qoder.util.LanguageUtil;
import com.tordenix.intellij.qoder.util.ProjectUtils;
import com.tordenix.intellij.qoder.util.SwingUtil;
import com.intellij.openapi.application.ApplicationInfo;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.VisualPosition;
import com.intellij.openapi.editor.colors.EditorColors;
import com.intellij.openapi.editor.colors.EditorColorsManager;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeRegistry;
import com.intellij.openapi.fileTypes.FileTypes;
import com.intellij.openapi.fileTypes.UnknownFileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.ui.VerticalFlowLayout;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.ui.jcef.JBCefApp;
import com.intellij.ui.jcef.JBCefBrowser;
import com.intellij.ui.jcef.JBCefJSQuery;
import com.intellij.util.messages.MessageBusConnection;
import com.intellij.util.ui.JBEmptyBorder;
import com.intellij.util.ui.JBUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.IOException;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.Border;

import lombok.Getter;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;
import org.cef.browser.CefMessageRouter;
import org.cef.callback.CefQueryCallback;
import org.cef.handler.CefLoadHandlerAdapter;
import org.cef.handler.CefMessageRouterHandlerAdapter;

/**
 * Implements MarkdownComponent: callers take contentPane from getComponent and call updateText
 * again as the answer text grows. The layout nests contentPane, then basePane (fixed toolbar at
 * north, layeredPane at center), then jbScrollPane, whose viewport is either editorTextField or
 * chartPanel.
 */
public class CodeMarkdownHighlightComponent implements MarkdownComponent {

    private static final Logger LOG = Logger.getInstance(CodeMarkdownHighlightComponent.class);
    /**
     * basePane carries this client property with value true, so code that walks the component tree
     * can tell code-block panes apart from other children.
     */
    public static final String CODE_PANE_PROPERTIES_KEY = "codePane";
    /**
     * Subtracted from the parent width whenever the scroll pane and layered pane are sized, to
     * match the 12-pixel left and right border on contentPane; a 600-pixel-wide parent gives a
     * 576-pixel-wide block.
     */
    private static final int HGAP = 24;
    private static final int TOOLBAR_HEIGHT = 32;
    /**
     * Added to the content's preferred height before the height cap is applied; a 200-pixel code
     * pane gets a 204-pixel scroll pane.
     */
    private static final int SCROLL_HEIGHT_PADDING = 4;
    /**
     * Lowest IDE baseline build for which checkIfDisplayChartView allows the chart view on macOS;
     * the next constant is the threshold for Windows (which also needs Windows 10 or newer) and
     * for every other OS.
     */
    private static final int SUPPORT_MERMAID_CHART_VERSION_FOR_MAC = 221;
    private static final int SUPPORT_MERMAID_CHART_VERSION_FOR_WIN = 231;
    /**
     * From this baseline build on, a chart whose height changed is refreshed with
     * CefBrowser.reload; older builds load chartPageHtml again instead.
     */
    private static final int CEF_SUPPORT_RELOAD_VERSION = 241;
    private static final int ASK_APPLY_RESULT_CHECK_INTERVAL = 5000;
    /**
     * scheduleApplyTimeout compares its tick count against this limit with a strict greater-than,
     * so a stuck apply is dropped on the 26th five-second tick, about 130 seconds after the click.
     */
    private static final int ASK_APPLY_RESULT_CHECK_COUNT = 25;
    private Project project;
    /**
     * chatTask, requestId and sessionId are read once from generateAnswerPanel in the constructor,
     * then passed to every telemetry call and apply request this block makes.
     */
    private String chatTask;
    private String requestId;
    private String sessionId;
    /**
     * Code view of the block; its getText is also what apply, insert, copy, diff and new-file act
     * on, even while the chart view is showing.
     */
    private CodeTextPane editorTextField;
    /**
     * Holds the browser component for the chart view and reports that child's preferred size as
     * its own, so the height set in the browser's load handler drives the chart's layout.
     */
    private JPanel chartPanel;
    /**
     * Package-visible scroll pane whose viewport switches between editorTextField and chartPanel;
     * its overridden preferred size reads the parent's live width.
     */
    JScrollPane jbScrollPane;
    private JComponent parentComponent;
    private GenerateAnswerPanel generateAnswerPanel;
    private final JPanel contentPane;
    private RoundRectPanel basePane;
    /**
     * The scroll pane sits on the default layer and the float toolbar is added on the popup layer,
     * so the toolbar paints over the code while it is shown.
     */
    private JLayeredPane layeredPane;
    private ToolbarPane fixedToolbarPane;
    private ToolbarPane floatToolbarPane;

    /**
     * True only while floatToolbarPane's panel is added to layeredPane; showFloatToolbar and
     * hideFloatToolbar check it so the panel is never added or removed twice.
     */
    private boolean showFloatToolbar;
    /**
     * Parent size cached at construction and refreshed by updateLayerLocation on each resize; the
     * show methods use its width instead of reading the parent again.
     */
    Dimension parentComponentSize;
    private static Code2HtmlConverter converter = new PrismCode2HtmlConverter();
    /**
     * Last text passed to updateText; switching back to code view, or to chart view when no
     * browser exists yet, renders from this field.
     */
    private String content;
    /**
     * True while the code pane is in the viewport and false for the chart view. The float toolbar,
     * the popup highlighting and the zoom panel visibility all follow this flag.
     */
    private boolean showCode = true;
    private boolean isCompleted = false;
    /**
     * Replaced with a new browser on every renderMermaid call; the zoom actions and the chart
     * popup entry act on the most recent one.
     */
    private JBCefBrowser jbCefBrowser;
    private double chartZoomLevel;
    /**
     * Filled-in chart page template, kept so that on older IDE builds the same page can be loaded
     * again after its height has been adjusted.
     */
    private String chartPageHtml;

    /**
     * These two flags belong to the outer object and not to a toolbar, so each zoom direction
     * sends its telemetry event at most once per code block across both toolbars.
     */
    private Boolean hasZoomInTelemetry = false;
    private Boolean hasZoomOutTelemetry = false;
    /**
     * First-round chat tasks for which needDiffButton adds a diff action to the toolbars.
     */
    private static Set<String> DIFF_TASK_SET = new HashSet<String>() {
        {
            add(ChatTaskEnum.CODE_GENERATE_COMMENT.getName());
            add(ChatTaskEnum.OPTIMIZE_CODE.getName());
        }
    };

    /**
     * Maximum height in pixels of the scroll pane; zero or a negative value means no cap, and the
     * block grows to its full content height.
     */
    private int limitCodeBlockHeight = 0;
    private SessionTypeEnum sessionType;
    private CosyService cosyService;
    /**
     * Holds null when no apply is pending, (id, false) while the apply with that id is running,
     * and (id, true) once its diff has been rendered; the click handler, the timeout timer, the
     * bus notification and stopApplyOrDisposeDiffRenderer all coordinate through this reference.
     */
    private AtomicReference<Pair<String/*apply id*/, Boolean/*apply finish flag*/>> applyResultPair = new AtomicReference<>();
    /**
     * Diff renderer from the last finished apply; it is disposed before the next apply starts and
     * by stopApplyOrDisposeDiffRenderer, so at most one diff from this block stays in an editor.
     */
    private InEditorDiffRenderer inEditorDiffRenderer;


    /**
     * Builds the whole component tree at once. language and filePath configure the toolbars, and a
     * non-blank filePath also enables apply and the subscription to apply results. parentComponent
     * supplies the width the block follows.
     */
    public CodeMarkdownHighlightComponent(Project project,
                                          String content,
                                          String language,
                                          String filePath,
                                          JComponent parentComponent,
                                          GenerateAnswerPanel generateAnswerPanel, int limitCodeBlockHeight,
                                          boolean isCompleted) {
        this.project = project;
        this.parentComponent = parentComponent;
        this.generateAnswerPanel = generateAnswerPanel;
        sessionType = generateAnswerPanel.getSessionType();
        this.chatTask = this.generateAnswerPanel == null ? null : this.generateAnswerPanel.getChatTask();
        this.requestId = this.generateAnswerPanel == null ? null : this.generateAnswerPanel.getRequestId();
        this.sessionId = this.generateAnswerPanel == null ? null : this.generateAnswerPanel.getSessionId();
        this.cosyService = new CosyServiceImpl();
        contentPane = new JPanel(new BorderLayout());
        basePane = new RoundRectPanel(new BorderLayout(), 8);
        basePane.setCornorBackgroundColor(ColorUtil.getChatCardChildBackgroundColor());
        layeredPane = new JLayeredPane();
        this.limitCodeBlockHeight = limitCodeBlockHeight;
        this.isCompleted = isCompleted;

        // The pane is created with the initial content, but its size and highlighting are set
        // through updateText and showCodeContent further down.
        editorTextField = new CodeTextPane(
                project,
                content,
                language,
                chatTask,
                requestId,
                sessionId);

        contentPane.setBackground(ColorUtil.getChatCardChildBackgroundColor());
        contentPane.setBorder(JBUI.Borders.empty(0, 12));
        contentPane.add(basePane, BorderLayout.CENTER);

        basePane.putClientProperty(CODE_PANE_PROPERTIES_KEY, true);

        // The parent may not have been laid out yet, so this snapshot can be zero-sized; the
        // basePane resize listener replaces it once real sizes arrive.
        parentComponentSize = parentComponent.getSize();

        chartPanel = new JPanel(new BorderLayout()) {
            @Override
            public Dimension getPreferredSize() {
                // The super size is used only while the panel is empty; otherwise the first
                // child's size is returned as is, leaving out the panel's 4-pixel top border.
                Dimension size = super.getPreferredSize();
                if (ArrayUtils.isEmpty(chartPanel.getComponents())) {
                    return size;
                }
                Component child = chartPanel.getComponent(0);
                return new Dimension(child.getPreferredSize().width, child.getPreferredSize().height);
            }
        };
        chartPanel.setBorder(BorderFactory.createEmptyBorder(4, 0, 0, 0));
        chartPanel.setBackground(editorTextField.getBackground());

        jbScrollPane = new JBScrollPane(10) {
            @Override
            public Dimension getPreferredSize() {
                // Width follows the parent live, and height is content plus 4 pixels, capped by
                // the limit; with a 400-pixel cap, 700 pixels of content give 400, while 150
                // pixels give 154.
                Dimension size = super.getPreferredSize();

                Dimension parentSize = parentComponent.getSize();
                int height = size.height + SCROLL_HEIGHT_PADDING;

                if (limitCodeBlockHeight > 0 && height > limitCodeBlockHeight) {
                    height = limitCodeBlockHeight;
                }
                return new Dimension(parentSize.width - HGAP, height);
            }
        };
        jbScrollPane.setViewportView(editorTextField);
        jbScrollPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        // The horizontal bar is always present, so long lines scroll sideways inside the block
        // rather than widening the chat.
        jbScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        Dimension editSize = editorTextField.getPreferredSize();
        // A vertical bar appears only when the content is taller than the cap; otherwise vertical
        // scrolling is left to the outer chat scroll pane.
        if (limitCodeBlockHeight > 0 && editSize.height > limitCodeBlockHeight) {
            jbScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        } else {
            jbScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        }

        // While the user drags a selection past the visible part of the pane, this listener hands
        // the drag to handleTextDragEvent together with the outer scroll pane. lastMouseY keeps
        // the last y seen inside, as the reference point for the helper.
        editorTextField.addMouseMotionListener(new MouseMotionAdapter() {
            private int lastMouseY = -1;

            @Override
            public void mouseDragged(MouseEvent e) {
                if (editorTextField.getVisibleRect().contains(e.getPoint())) {
                    // When mouse enters inside the visible area of CodeTextPane, record the mouse y position.
                    lastMouseY = e.getY();
                } else {
                    JBScrollPane scrollPane;
                    // Each session type registers its outer vertical scroll pane in SwingManager
                    // under its own key; any session type other than chat, assistant or inline
                    // falls through to the last key.
                    if (SessionTypeEnum.CHAT.equals(sessionType)) {
                        scrollPane = (JBScrollPane) SwingManager.INSTANCE.getComponent(project, "CHAT_MAIN_VERTICAL_SCROLLBAR_KEY");
                    } else if (SessionTypeEnum.ASSISTANT.equals(sessionType)) {
                        scrollPane = (JBScrollPane) SwingManager.INSTANCE.getComponent(project, "AI_COMPOSER_MAIN_VERTICAL_SCROLLBAR_KEY");
                    } else if (SessionTypeEnum.INLINE.equals(sessionType)) {
                        scrollPane = (JBScrollPane) SwingManager.INSTANCE.getComponent(project, "INLINE_CHAT_MAIN_VERTICAL_SCROLLBAR_KEY");
                    } else {
                        scrollPane = (JBScrollPane) SwingManager.INSTANCE.getComponent(project, "AI_DEVELOPER_MAIN_VERTICAL_SCROLLBAR_KEY");
                    }
                    // When mouse drag goes outside the visible area of CodeTextPane, CodeTextPane will not scroll automatically.
                    // So, manually call default JBScrollPane scroll logic.
                    lastMouseY = handleTextDragEvent(project, e, lastMouseY, scrollPane);
                }
            }

            @Override
            public void mouseMoved(MouseEvent e) {
                // Plain mouse moves keep the reference y current, so the first drag that leaves
                // the pane starts from where the pointer really was.
                lastMouseY = e.getY();
            }
        });

        editorTextField.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                // A double-click on the code runs the pane's copy action and confirms it with a
                // toast anchored on the pane.
                if (e.getClickCount() == 2) {
                    editorTextField.copy();
                    NotificationFactory.showToast(editorTextField, QoderIcons.AcceptIcon, CosyBundle.message("notifications.code.btn.copied"));
                }
            }
        });
        layeredPane.add(jbScrollPane, Integer.valueOf(JLayeredPane.DEFAULT_LAYER));
        // Without an answer panel no toolbars are built, and the apply, insert and other actions
        // do not exist for this block.
        if (generateAnswerPanel != null) {
            initToolbar(language, filePath);
            initFloatToolbar(language, filePath);
        }
        // Blank initial content leaves the fixed toolbar hidden; it appears on the first
        // updateText call with non-blank text.
        if (StringUtils.isNotBlank(content)) {
            updateText(content, language, this.isCompleted);
        }

        // Toolbar and layered-pane children are made transparent, so the rounded background
        // painted by basePane shows through behind them.
        SwingUtil.foreachChildComponent(fixedToolbarPane.toolbarPane, cp -> ((JComponent) cp).setOpaque(false));
        SwingUtil.foreachChildComponent(layeredPane, cp -> ((JComponent) cp).setOpaque(false));

        basePane.add(layeredPane, BorderLayout.CENTER);
        SwingUtil.setComponentBackgroudColor(basePane, ColorUtil.getEditorBackgroundColor());

        // When basePane is resized, heights and bounds are recomputed against the parent's new
        // width before the pane is laid out and painted again.
        basePane.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                updateLayerLocation();
                basePane.revalidate();
                basePane.repaint();
            }
        });
        if (SessionTypeEnum.INLINE == sessionType) {
            editorTextField.putClientProperty("AuxEditorComponent", true);
        }

        // Only blocks with a target file can apply, so only they listen on the project bus; each
        // listener gets every apply result, and applyFinishNotify drops the ones whose id is not
        // its own.
        if (StringUtils.isNotBlank(filePath)) {
            MessageBusConnection messageBusConnection = project.getMessageBus().connect();
            messageBusConnection.subscribe(ChatCodeChangeApplyFinishNotifier.CHAT_CODE_CHANGE_APPLY_NOTIFICATION, (ChatCodeChangeApplyFinishNotifier) this::applyFinishNotify);
        }
    }

    /**
     * Builds the apply click handler. On the EDT it checks for a running apply, disposes the
     * previous diff and resolves the file and its document. It then does the rest off the EDT:
     * builds a request with a new UUID, marks it pending, switches the icon to loading, sends the
     * request, starts the timeout timer and reports telemetry.
     */
    MouseAdapter applyClickAdapter(String applyFilePath, String language, String sessionType, String chatMode) {
        return new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                // A click while this block's apply is still pending is ignored; after a finish or
                // a timeout the pair is finished or null, so a new apply may start.
                if (applyResultPair.get() != null && BooleanUtils.isNotTrue(applyResultPair.get().getSecond())) {
                    LOG.warn("Apply Label is applying, apply id=" + applyResultPair.get().getFirst());
                    return;
                }
                if (inEditorDiffRenderer != null) {
                    // close old diffRenderer
                    inEditorDiffRenderer.dispose();
                }
                // 1. find the target file and its document
                VirtualFile file = LocalFileSystem.getInstance().findFileByPath(applyFilePath);
                if (file == null) {
                    LOG.warn("getApplyLabel file not found:" + applyFilePath);
                    NotificationFactory.showToast((JComponent) evt.getComponent(), MessageType.ERROR, CosyBundle.message("notifications.not.found.file"));
                    return;
                }
                FileDocumentManager manager = FileDocumentManager.getInstance();
                Document document = manager.getDocument(file);
                if (document == null) {
                    LOG.warn("getApplyLabel document not found:" + applyFilePath);
                    NotificationFactory.showToast((JComponent) evt.getComponent(), MessageType.ERROR, CosyBundle.message("notifications.not.found.file"));
                    return;
                }

                // save the file
                FileDocumentManager.getInstance().saveDocument(document);
                CompletableFuture.runAsync(() -> {
                    // 2. request the apply
                    ChatCodeChangeApplyParam chatCodeChangeApplyParam = new ChatCodeChangeApplyParam();
                    chatCodeChangeApplyParam.setApplyId(UUID.randomUUID().toString());
                    chatCodeChangeApplyParam.setProjectPath(ProjectUtils.getProjectBaseDir(CodeMarkdownHighlightComponent.this.project));
                    chatCodeChangeApplyParam.setFilePath(applyFilePath);
                    chatCodeChangeApplyParam.setLanguage(language);
                    chatCodeChangeApplyParam.setCodeEdit(editorTextField.getText());
                    chatCodeChangeApplyParam.setRequestId(CodeMarkdownHighlightComponent.this.requestId);
                    chatCodeChangeApplyParam.setSessionId(CodeMarkdownHighlightComponent.this.sessionId);
                    chatCodeChangeApplyParam.setSessionType(sessionType);
                    chatCodeChangeApplyParam.setMode(chatMode);
                    // The pending pair is set before the request goes out, so even a very fast
                    // result notification finds the matching id.
                    applyResultPair.set(new Pair<>(chatCodeChangeApplyParam.getApplyId(), false));
                    updateToolbarApplyLabelIcons(QoderIcons.StatusBarLoadingIcon);
                    ChatAskApplyDiffHandler.addChatAskApplyDiffHandler(project, applyFilePath, CodeMarkdownHighlightComponent.this);
                    // The request runs in its own async task, so this task can start the timeout
                    // timer and send telemetry without waiting for the service call.
                    CompletableFuture.runAsync(() -> cosyService.chatCodeChangeApply(CodeMarkdownHighlightComponent.this.project, chatCodeChangeApplyParam));
                    CodeMarkdownHighlightComponent.this.scheduleApplyTimeout(chatCodeChangeApplyParam.getApplyId(), applyResultPair);
                    TelemetryService.getInstance().telemetryChatAskApply(CodeMarkdownHighlightComponent.this.project, CodeMarkdownHighlightComponent.this.requestId, CodeMarkdownHighlightComponent.this.sessionId, file.getPresentableUrl());
                });
            }
        };
    }

    /**
     * Swing Timer that checks on the EDT every five seconds. It stops as soon as the pair is
     * cleared or holds another id (the apply was cancelled or superseded) or is marked finished.
     * If none of these happens, on the 26th tick it clears the pair and restores the apply icon,
     * so the user can try again.
     */
    private void scheduleApplyTimeout(String applyId, AtomicReference<Pair<String, Boolean>> applyResultPair) {
        AtomicInteger count = new AtomicInteger(0);
        // check the apply result every 5s, give up after 25 checks
        Timer applyResultCheck = new Timer(5000, e -> {
            count.incrementAndGet();
            Pair<String, Boolean> currentPair = applyResultPair.get();
            if (currentPair == null || !applyId.equals(currentPair.getFirst())) {
                ((javax.swing.Timer) e.getSource()).stop();
            } else if (Boolean.TRUE.equals(currentPair.getSecond())) {
                ((javax.swing.Timer) e.getSource()).stop();
            } else if (count.get() > ASK_APPLY_RESULT_CHECK_COUNT) {
                applyResultPair.set(null);
                updateToolbarApplyLabelIcons(QoderIcons.ApplyBlueIcon);
                ((javax.swing.Timer) e.getSource()).stop();
            }
        });
        applyResultCheck.setRepeats(true);
        applyResultCheck.start();
    }

    /**
     * Bus callback for apply results. It ignores the result when nothing is pending, when the id
     * differs or when this id already finished. Otherwise it reads the file's current text in a
     * read action. Then, on the EDT, it opens the file, renders a diff between that text and the
     * returned code in the selected editor, and marks the apply finished.
     */
    void applyFinishNotify(ChatCodeChangeApplyResult result) {
        Pair<String, Boolean> oldApplyResult = applyResultPair.get();
        if (oldApplyResult == null) {
            // apply result is not necessary equal with apply request, recv push event.
            LOG.debug("applyFinishNotify oldApplyResult is null&result=" + JSON.toJSONString(result));
            return;
        }
        if (!oldApplyResult.getFirst().equals(result.getApplyId())) {
            // another apply result
            LOG.debug("applyFinishNotify not same applyId=" + oldApplyResult.getFirst() + "&result=" + JSON.toJSONString(result));
            return;
        }
        if (BooleanUtils.isTrue(oldApplyResult.getSecond())) {
            // the apply id has finished apply
            LOG.debug("applyFinishNotify the applyId has finished apply, applyId=" + oldApplyResult.getFirst() + "&result=" + JSON.toJSONString(result));
            return;
        }
        // receive the latest one
        ApplicationManager.getApplication().runReadAction(() -> {
            VirtualFile file = LocalFileSystem.getInstance().findFileByPath(result.getFilePath());
            if (file == null) {
                // error
                LOG.warn("applyFinishNotify file not found:" + result.getFilePath());
                return;
            }
            String fileExtension = file.getExtension();

            FileType fileType = null;
            if (StringUtils.isNotBlank(fileExtension)) {
                fileType = FileTypeRegistry.getInstance().getFileTypeByExtension(fileExtension);
            }
            // A missing extension, or one the IDE does not register, gives a null or
            // UnknownFileType, so the diff falls back to plain text; an extension such as xyz that
            // no file type claims ends up as PLAIN_TEXT.
            if (fileType == null || fileType instanceof UnknownFileType) {
                // default to plain text
                fileType = FileTypes.PLAIN_TEXT;
            }
            Document document = FileDocumentManager.getInstance().getDocument(file);
            if (document == null) {
                LOG.warn("applyFinishNotify document is null, filePath=" + result.getFilePath());
                return;
            }
            // The document text is captured before the diff is drawn; the renderer gets it as the
            // original side to compare the applied code against.
            String originalText = document.getText();
            FileType finalFileType = fileType;
            VirtualFile finalFile = file;
            String finalOriginalText = originalText;
            ApplicationManager.getApplication().invokeLater(() -> {
                FileEditorManager.getInstance(project).openFile(finalFile, true);
                Editor editor = FileEditorManager.getInstance(project).getSelectedTextEditor();
                if (editor == null) {
                    // error
                    LOG.warn("applyFinishNotify editor is null, filePath=" + result.getFilePath());
                    return;
                }
                inEditorDiffRenderer = InEditorDiffRenderer.create(editor, project, finalFileType, 0, finalOriginalText, requestId, sessionId, null);
                // IntelliJ documents hold only \n line breaks, so the returned code's separators
                // are converted before it is compared with document text.
                inEditorDiffRenderer.renderInlineDiffs(DocumentUtils.convertSeparatorToSlashN(result.getApplyCode()));
                // Marking the pair finished after rendering makes a repeated notification with the
                // same id return early, and makes the timeout timer stop at its next tick.
                applyResultPair.set(new Pair<>(oldApplyResult.getFirst(), true));
                updateToolbarApplyLabelIcons(QoderIcons.ApplyBlueIcon);
            });
        });
    }

    /**
     * Both toolbars show the same apply state; the loading icon while a request is pending, the
     * apply icon otherwise.
     */
    private void updateToolbarApplyLabelIcons(Icon icon) {
        if (fixedToolbarPane != null && fixedToolbarPane.applyLabel != null) {
            fixedToolbarPane.applyLabel.setIcon(icon);
        }
        if (floatToolbarPane != null && floatToolbarPane.applyLabel != null) {
            floatToolbarPane.applyLabel.setIcon(icon);
        }
    }

    /**
     * Cancels this block's apply from outside. Clearing a pending pair makes the timer stop at its
     * next tick and makes applyFinishNotify drop a late result. A diff that was already rendered
     * is disposed on the EDT.
     */
    public void stopApplyOrDisposeDiffRenderer() {
        if (applyResultPair.get() != null && !applyResultPair.get().getSecond()) {
            // Apply is not finished, drop the pending apply
            applyResultPair.set(null);
            updateToolbarApplyLabelIcons(QoderIcons.ApplyBlueIcon);
        }
        if (inEditorDiffRenderer != null) {
            ApplicationManager.getApplication().invokeLater(() -> inEditorDiffRenderer.dispose());
        }
    }

    /**
     * Builds the second toolbar, which is shown over the code when the pointer enters the code
     * pane and the block's top has scrolled out of the outer pane. The outer pane's wheel listener
     * moves it so it stays pinned to the visible top, or hides it once the block leaves view.
     */
    private void initFloatToolbar(String language, String filePath) {
        floatToolbarPane = new ToolbarPane(
                project, language, filePath, generateAnswerPanel == null ? null
                : generateAnswerPanel.getGenerateContentForm().getQuestionCodeWithExt(),
                chatTask);
        SwingUtil.setComponentBackgroudColor(floatToolbarPane.getToolbarPane(), ColorUtil.getEditorBackgroundColor());

        editorTextField.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                showFloatToolbar(e);
            }

            @Override
            public void mouseExited(MouseEvent e) {
                // The float toolbar lies over the code pane, so moving onto it fires an exit on
                // the pane; the screen-rectangle check keeps the toolbar when the pointer is on
                // it.
                if (showFloatToolbar) {
                    Rectangle rectangle = new Rectangle(floatToolbarPane.getToolbarPane().getLocationOnScreen(), floatToolbarPane.getToolbarPane().getSize());
                    if (!rectangle.contains(e.getLocationOnScreen())) {
                        hideFloatToolbar();
                    }
                }
            }
        });
        JBScrollPane scrollPane;
        if (SessionTypeEnum.CHAT.equals(sessionType)) {
            scrollPane = (JBScrollPane) SwingManager.INSTANCE.getComponent(project, "CHAT_MAIN_VERTICAL_SCROLLBAR_KEY");
        } else if (SessionTypeEnum.ASSISTANT.equals(sessionType)) {
            scrollPane = (JBScrollPane) SwingManager.INSTANCE.getComponent(project, "AI_COMPOSER_MAIN_VERTICAL_SCROLLBAR_KEY");
        } else if (SessionTypeEnum.INLINE.equals(sessionType)) {
            scrollPane = (JBScrollPane) SwingManager.INSTANCE.getComponent(project, "INLINE_CHAT_MAIN_VERTICAL_SCROLLBAR_KEY");
        } else {
            scrollPane = (JBScrollPane) SwingManager.INSTANCE.getComponent(project, "AI_DEVELOPER_MAIN_VERTICAL_SCROLLBAR_KEY");
        }
        // The outer pane's wheel events drive the float toolbar. An already shown toolbar is moved
        // or hidden, and a hidden one gets a chance to appear through showFloatToolbar.
        scrollPane.addMouseWheelListener(e -> {
            if (showFloatToolbar) {
                if (showCode) {
                    if (editorTextField.isShowing() && isShowFloatToolbar(e, scrollPane)) {
                        // The toolbar's y inside the layered pane is the outer pane's top minus
                        // the code pane's top; with the outer top at 100 and the code top at -200
                        // on screen, it is placed 300 pixels down, exactly at the visible top. Its
                        // size is copied from the fixed toolbar.
                        Dimension size = fixedToolbarPane.getToolbarPane().getSize();
                        floatToolbarPane.getToolbarPane()
                                .setBounds(0, scrollPane.getLocationOnScreen().y - editorTextField.getLocationOnScreen().y,
                                        size.width, size.height);
                        layeredPane.revalidate();
                        layeredPane.repaint();
                    } else {
                        hideFloatToolbar();
                    }
                } else {
                    if (chartPanel.isShowing() && isShowFloatToolbarForChart(e, scrollPane)) {

                    } else {
                        hideFloatToolbar();
                    }
                }
            } else {
                showFloatToolbar(e);
            }
        });
    }

    /**
     * Safe to call when the toolbar is already hidden; the flag check makes it a no-op.
     */
    private void hideFloatToolbar() {
        if (!showFloatToolbar)
            return;
        layeredPane.remove(floatToolbarPane.getToolbarPane());
        layeredPane.revalidate();
        layeredPane.repaint();
        showFloatToolbar = false;
    }

    /**
     * Adds the float toolbar on the popup layer, but only in code view, only while it is not
     * already shown, and only when isShowFloatToolbar confirms the pointer is over the part of the
     * block below the outer pane's top. getLocationOnScreen throws if a component is not on
     * screen, so positioning is wrapped and only logged on failure.
     */
    private void showFloatToolbar(MouseEvent e) {
        if (!showCode) {
            return;
        }
        JBScrollPane scrollPane;
        if (SessionTypeEnum.CHAT.equals(sessionType)) {
            scrollPane = (JBScrollPane) SwingManager.INSTANCE.getComponent(project, "CHAT_MAIN_VERTICAL_SCROLLBAR_KEY");
        } else if (SessionTypeEnum.ASSISTANT.equals(sessionType)) {
            scrollPane = (JBScrollPane) SwingManager.INSTANCE.getComponent(project, "AI_COMPOSER_MAIN_VERTICAL_SCROLLBAR_KEY");
        } else if (SessionTypeEnum.INLINE.equals(sessionType)) {
            scrollPane = (JBScrollPane) SwingManager.INSTANCE.getComponent(project, "INLINE_CHAT_MAIN_VERTICAL_SCROLLBAR_KEY");
        } else {
            scrollPane = (JBScrollPane) SwingManager.INSTANCE.getComponent(project, "AI_DEVELOPER_MAIN_VERTICAL_SCROLLBAR_KEY");
        }
        if (showCode) {
            if (showFloatToolbar || !editorTextField.isShowing()) {
                return;
            }
            if (!isShowFloatToolbar(e, scrollPane)) {
                return;
            }
        } else {
            if (showFloatToolbar || !chartPanel.isShowing()) {
                return;
            }
            if (!isShowFloatToolbarForChart(e, scrollPane)) {
                return;
            }
        }
        showFloatToolbar = true;
        layeredPane.add(floatToolbarPane.getToolbarPane(), JLayeredPane.POPUP_LAYER);
        Dimension size = fixedToolbarPane.getToolbarPane().getSize();
        try {
            if (showCode) {
                floatToolbarPane.getToolbarPane()
                        .setBounds(0, scrollPane.getLocationOnScreen().y - editorTextField.getLocationOnScreen().y,
                                size.width, size.height);
            } else {
                floatToolbarPane.getToolbarPane()
                        .setBounds(0, scrollPane.getLocationOnScreen().y - chartPanel.getLocationOnScreen().y,
                                size.width, size.height);
            }
        } catch (Exception ex) {
            LOG.warn("showFloatToolbar error", ex);
        }
        layeredPane.revalidate();
    }

    /**
     * True when the block's top edge is at least 2 pixels above the outer pane's top, its bottom
     * is still below that top and the pointer is over the visible rest of it. With the code top at
     * 50, the outer top at 100 and a 400-pixel height, the rectangle spans screen y 100 to 450. If
     * reading the locations fails, it answers true.
     */
    private boolean isShowFloatToolbar(MouseEvent e, JBScrollPane scrollPane) {
        try {
            if (editorTextField.getLocationOnScreen().y - scrollPane.getLocationOnScreen().y > -2 ||
                    editorTextField.getLocationOnScreen().y + editorTextField.getHeight() - scrollPane
                            .getLocationOnScreen().y < 0) {
                return false;
            }
        } catch (Exception e1) {
            LOG.warn("getLocationOnScreen error", e1);
            return true;
        }
        Dimension editorDimensions = editorTextField.getSize();
        Dimension size = new Dimension(editorDimensions.width,
                editorDimensions.height - scrollPane.getLocationOnScreen().y +
                        editorTextField.getLocationOnScreen().y);
        Rectangle rectangle = new Rectangle(scrollPane.getLocationOnScreen(), size);
        return rectangle.contains(e.getLocationOnScreen());
    }

    /**
     * Same test as isShowFloatToolbar but for the chart panel. There is no exception handling
     * here, and every case that fails the edge checks answers false.
     */
    private boolean isShowFloatToolbarForChart(MouseEvent e, JBScrollPane scrollPane) {
        if (!(chartPanel.getLocationOnScreen().y - scrollPane.getLocationOnScreen().y > -2 ||
                chartPanel.getLocationOnScreen().y + chartPanel.getHeight() - scrollPane.getLocationOnScreen()
                        .y < 0)) {
            Dimension chartPanelDimensions = chartPanel.getSize();
            Dimension size = new Dimension(chartPanelDimensions.width,
                    chartPanelDimensions.height - scrollPane.getLocationOnScreen().y +
                            chartPanel.getLocationOnScreen().y);
            Rectangle rectangle = new Rectangle(scrollPane.getLocationOnScreen(), size);
            if (!rectangle.contains(e.getLocationOnScreen())) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Builds the toolbar at the top of basePane. Inline answer panels keep only the copy action.
     * The toolbar stays hidden until updateText receives non-blank text.
     */
    private void initToolbar(String language, String filePath) {
        fixedToolbarPane = new ToolbarPane(
                project, language, filePath, generateAnswerPanel == null ? null
                : generateAnswerPanel.getGenerateContentForm().getQuestionCodeWithExt(),
                chatTask);
        SwingUtil.foreachChildComponent(fixedToolbarPane.toolbarPane, cp -> ((JComponent) cp).setOpaque(false));
        basePane.add(fixedToolbarPane.toolbarPane, BorderLayout.NORTH);
        if (generateAnswerPanel instanceof InlineChatAnswerPanel) {
            fixedToolbarPane.actionPanel.removeAll();
            fixedToolbarPane.actionPanel.add(fixedToolbarPane.copyLabel);
        }

        fixedToolbarPane.toolbarPane.setVisible(false);
    }

    /**
     * The result is stored as the toolbar's isTestcase flag; it picks the telemetry scene type and
     * is passed along with the new-file event, while the new-file action itself is always present.
     */
    private boolean needTestcaseNewFileButton() {
        if (generateAnswerPanel == null || generateAnswerPanel.getGenerateContentForm() == null) {
            return false;
        }
        return (ChatTaskEnum.GENERATE_TESTCASE.getName().equals(generateAnswerPanel.getChatTask()));
    }

    /**
     * A diff action is offered only while the conversation's first round is still in progress and
     * its task is comment generation or code optimisation.
     */
    private boolean needDiffButton() {
        if (generateAnswerPanel == null || generateAnswerPanel.getGenerateContentForm() == null) {
            return false;
        } else {
            BaseChatPanel form = generateAnswerPanel.getGenerateContentForm();
            return form.isFirstRoundChatProcessing() && DIFF_TASK_SET.contains(form.getFirstRoundTask());
        }
    }

    /**
     * Only comment generation widens an inserted selection to whole lines and re-indents the new
     * text to match it.
     */
    private boolean needFullLineInsert() {
        return isCommentGenerate();
    }

    private boolean isCommentGenerate() {
        if (generateAnswerPanel == null || generateAnswerPanel.getGenerateContentForm() == null) {
            return false;
        } else {
            BaseChatPanel form = generateAnswerPanel.getGenerateContentForm();
            return ChatTaskEnum.CODE_GENERATE_COMMENT.getName().equals(form.getFirstRoundTask());
        }
    }

    /**
     * Called for each streamed update and once more with isCompleted true. It refreshes the
     * language label and view switch on both toolbars and shows the fixed toolbar once text is
     * non-blank. The apply actions are revealed only after completion. It then renders either the
     * chart or the code.
     */
    @Override
    public void updateText(String text, String language, boolean isCompleted) {
        this.isCompleted = isCompleted;
        if (fixedToolbarPane != null) {
            if (fixedToolbarPane.langLabel != null && StringUtils.isNotBlank(language)) {
                fixedToolbarPane.updateLanguage(language);
                // This also shows or hides the view-switch control on both toolbars, depending on
                // whether a chart is possible for the new language.
                fixedToolbarPane.updateSwitchViewPopupPanel();
            }
            if (fixedToolbarPane.toolbarPane != null && StringUtils.isNotBlank(text)) {
                fixedToolbarPane.toolbarPane.setVisible(true);
                if (isCompleted && fixedToolbarPane.applyLabel != null && !fixedToolbarPane.applyLabel.isVisible()) {
                    fixedToolbarPane.applyLabel.setVisible(true);
                }
            }
        }
        if (floatToolbarPane != null) {
            if (floatToolbarPane.langLabel != null && StringUtils.isNotBlank(language)) {
                floatToolbarPane.updateLanguage(language);
                floatToolbarPane.updateSwitchViewPopupPanel();
            }
            if (isCompleted && floatToolbarPane.applyLabel != null && !floatToolbarPane.applyLabel.isVisible()) {
                floatToolbarPane.applyLabel.setVisible(true);
            }
        }
        content = text;
        boolean canDisplayChartView = canDisplayChartView(language);
        // A chart is built only from the finished source, so partial chart text that arrives
        // during streaming is always shown as code.
        if (canDisplayChartView && isCompleted) {
            showCode = false;
            showGraph(text, language);
            updateChartViewActionVisibility(showCode, language);
        } else {
            showCode = true;
            showCodeContent(text, language);
        }
        updateSwitchViewLabel();
    }

    /**
     * The view-switch icon is only updated once the answer is complete; during streaming the icon
     * set in the ToolbarPane constructor stays.
     */
    private void updateSwitchViewLabel() {
        if (!this.isCompleted) {
            return;
        }
        Icon switchViewIcon = showCode ? CommonIcons.codeGreyIcon : CommonIcons.previewGreyIcon;
        if (fixedToolbarPane != null) {
            fixedToolbarPane.switchViewLabel.setIcon(switchViewIcon);
        }
        if (floatToolbarPane != null) {
            floatToolbarPane.switchViewLabel.setIcon(switchViewIcon);
        }
    }

    /**
     * Wraps checkIfDisplayChartView and adds a telemetry event. When the answer is complete and
     * the language supports charts but the IDE or OS does not, it reports the preview result as
     * unsupport.
     */
    private boolean canDisplayChartView(String language) {
        Boolean ifDisplayChartView = checkIfDisplayChartView(language);
        LOG.info("canDisplayChartView, language: " + language + ", ifDisplayChartView: " + ifDisplayChartView);
        if (ifDisplayChartView) {
            return true;
        } else {
            if (Boolean.TRUE.equals(isCompleted) && CodeMarkdownRenderUtils.LANGUAGE_SUPPORT_CHART.contains(language)) {
                TelemetryService.getInstance().telemetryChatPreviewResult(project, requestId,
                        this.chatTask, language, "unsupport");
            }
            return false;
        }
    }

    /**
     * Renders the chart source and puts the result in the viewport. An Icon result goes into the
     * code pane, and any other component is placed in chartPanel and sized by showMermaidChart.
     * The width passed to the page is the scroll pane's preferred width, which is the parent width
     * minus 24.
     */
    private void showGraph(String text, String language) {
        LOG.info("showGraph, text: " + text + ", language: " + language);
        EditorColorsScheme editorColorsScheme = EditorColorsManager.getInstance().getGlobalScheme();
        boolean isDarkScheme = editorColorsScheme.getColor(EditorColors.READONLY_FRAGMENT_BACKGROUND_COLOR) == null;
        Object graph = renderMermaid(
                text,
                jbScrollPane.getPreferredSize().width,
                language);

        showCode = false;
        if (graph instanceof Icon) {
            LOG.info("show icon graph");
            showGraph((Icon) graph);
        } else {
            chartPanel.removeAll();
            chartPanel.add((JComponent) graph, BorderLayout.CENTER);
            showMermaidChart();
        }
    }

    /**
     * Puts chartPanel in the viewport and sizes everything from its preferred height, capped by
     * the limit. With a 400-pixel cap and a 398-pixel chart, the first check sets NEVER, but 398
     * plus 4 exceeds 400, so the second check switches to AS_NEEDED and caps the height at 400.
     */
    private void showMermaidChart() {
        jbScrollPane.setViewportView(chartPanel);
        Dimension parentSize = parentComponentSize;
        Dimension editSize = chartPanel.getPreferredSize();
        if (limitCodeBlockHeight > 0 && editSize.height > limitCodeBlockHeight) {
            jbScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        } else {
            jbScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        }
        chartPanel.setSize(editSize);

        int height = editSize.height + SCROLL_HEIGHT_PADDING;

        if (limitCodeBlockHeight > 0 && height > limitCodeBlockHeight) {
            height = limitCodeBlockHeight;
            jbScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        }

        jbScrollPane.setPreferredSize(new Dimension(parentSize.width - HGAP, height));
        layeredPane.setPreferredSize(new Dimension(parentSize.width - HGAP, height));
        jbScrollPane.setBounds(0, 0, parentSize.width - HGAP, height);
        layeredPane.revalidate();
    }

    /**
     * The language is set before the text so highlighting uses it. Height is the pane's preferred
     * height plus 4, capped by the limit. This method only switches the vertical bar on when the
     * cap applies; NEVER comes from the constructor or switchToCodeView.
     */
    private void showCodeContent(String text, String language) {
        editorTextField.setLanguage(language);
        editorTextField.setText(text);
        Dimension parentSize = parentComponentSize;
        Dimension editSize = editorTextField.getPreferredSize();
        editorTextField.setSize(editSize);

        int height = editSize.height + SCROLL_HEIGHT_PADDING;

        if (limitCodeBlockHeight > 0 && height > limitCodeBlockHeight) {
            height = limitCodeBlockHeight;
            jbScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        }

        jbScrollPane.setPreferredSize(new Dimension(parentSize.width - HGAP, height));
        layeredPane.setPreferredSize(new Dimension(parentSize.width - HGAP, height));

        jbScrollPane.setBounds(0, 0, parentSize.width - HGAP, height);
        layeredPane.revalidate();
    }

    /**
     * Icon variant: the image goes into the code pane itself, and the pane is sized like text,
     * with the same padding and cap.
     */
    private void showGraph(Icon graph) {
        if (graph != null) {
            editorTextField.setIcon(graph);
            showCode = false;
            Dimension parentSize = parentComponentSize;
            Dimension editSize = editorTextField.getPreferredSize();
            editorTextField.setSize(editSize);

            int height = editSize.height + SCROLL_HEIGHT_PADDING;

            if (limitCodeBlockHeight > 0 && height > limitCodeBlockHeight) {
                height = limitCodeBlockHeight;
                jbScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
            }

            jbScrollPane.setPreferredSize(new Dimension(parentSize.width - HGAP, height));
            layeredPane.setPreferredSize(new Dimension(parentSize.width - HGAP, height));
            jbScrollPane.setBounds(0, 0, parentSize.width - HGAP, height);
            layeredPane.revalidate();
        }
    }

    /**
     * Creates a new browser and fills the bundled chart page template. The chart source is
     * XML-escaped so it cannot break the page markup. Colors go in as six hex digits without a
     * hash, so Color(43, 43, 43) becomes 2b2b2b. The borderColor placeholder gets the tool-window
     * background, and both lineColor and auxiliaryColor get the auxiliary foreground. A missing
     * resource fails in requireNonNull, and a read error becomes a RuntimeException.
     */
    private JComponent renderMermaid(String text, int maxWidth, String language) {
        jbCefBrowser = new JBCefBrowser();
        JCefUtil.initCefSettings();
        String COMMON_SCRIPT_PATH = "/js/mermaidPage.html";
        Color textColor = ColorUtil.getTextForegroundColor();
        Color auxiliaryColor = ColorUtil.getAuxiliaryForegroundColor();
        Color cardBgColor = ColorUtil.getChatCardBackgroundColor();
        Color lineColor = ColorUtil.getToolWindowBackgroundColor();
        Color backgroundColor = ColorUtil.getEditorBackgroundColor();
        String textColorStr = String.format("%02x%02x%02x", textColor.getRed(),
                textColor.getGreen(), textColor.getBlue());
        String auxiliaryColorStr = String.format("%02x%02x%02x",
                auxiliaryColor.getRed(), auxiliaryColor.getGreen(), auxiliaryColor.getBlue());
        String cardBackgroundColorStr = String.format("%02x%02x%02x",
                cardBgColor.getRed(), cardBgColor.getGreen(), cardBgColor.getBlue());
        String lineColorStr = String.format("%02x%02x%02x", lineColor.getRed(),
                lineColor.getGreen(), lineColor.getBlue());
        String backgroundColorStr = String.format("%02x%02x%02x", backgroundColor.getRed(),
                backgroundColor.getGreen(), backgroundColor.getBlue());
        try {
            chartPageHtml = new String(Objects.requireNonNull(WelcomePanelUtil.class
                    .getResourceAsStream(COMMON_SCRIPT_PATH)).readAllBytes());
            chartPageHtml = chartPageHtml.replace("${content}", StringUtil.escapeXmlEntities(text));
            chartPageHtml = chartPageHtml.replace("${cardBgColor}", cardBackgroundColorStr);
            chartPageHtml = chartPageHtml.replace("${textColor}", textColorStr);
            chartPageHtml = chartPageHtml.replace("${borderColor}", lineColorStr);
            chartPageHtml = chartPageHtml.replace("${lineColor}", auxiliaryColorStr);
            chartPageHtml = chartPageHtml.replace("${auxiliaryColor}", auxiliaryColorStr);
            chartPageHtml = chartPageHtml.replace("${backgroundColorStr}", backgroundColorStr);
            chartPageHtml = chartPageHtml.replace("${pageWidth}", String.valueOf(maxWidth));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        JCefUtil.registerLifeSpanHandler(jbCefBrowser);
        jbCefBrowser.loadHTML(chartPageHtml);
        // The browser consumes wheel events, so the page reports each one through this query and
        // Java scrolls the panes. The message looks like
        // mousewheel:Y:53.5,X:0,scrollToTop:false,scrollToBottom:true,clientHeight:300..., and the
        // substring offsets 2, 3, 13 and 16 are the lengths of the keys Y:, ,X:, ,scrollToTop: and
        // ,scrollToBottom:. That example parses to deltaY 54 and deltaX 0.
        JBCefJSQuery mouseWheelQuery = JBCefJSQuery.create(jbCefBrowser);
        mouseWheelQuery.addHandler(mouseWheelPosition -> {
            int deltaYIndex = mouseWheelPosition.indexOf("Y:");
            int deltaXIndex = mouseWheelPosition.indexOf(",X:");
            int scrollToTopIndex = mouseWheelPosition.indexOf(",scrollToTop:");
            int scrollToBottomIndex = mouseWheelPosition.indexOf(",scrollToBottom:");
            int clientHeightIndex = mouseWheelPosition.indexOf(",clientHeight:");
            int deltaY = (int) Math.round(Double.valueOf(mouseWheelPosition.substring(deltaYIndex + 2,
                    deltaXIndex)));
            int deltaX = (int) Math.round(Double.valueOf(mouseWheelPosition.substring(deltaXIndex + 3,
                    scrollToTopIndex)));
            String scrollToTop = mouseWheelPosition.substring(scrollToTopIndex + 13, scrollToBottomIndex);
            String scrollToBottom = mouseWheelPosition.substring(scrollToBottomIndex + 16,
                    clientHeightIndex);
            JBScrollPane scrollPane;
            if (SessionTypeEnum.CHAT.equals(sessionType)) {
                scrollPane = (JBScrollPane) SwingManager.INSTANCE.getComponent(project, "CHAT_MAIN_VERTICAL_SCROLLBAR_KEY");
            } else if (SessionTypeEnum.ASSISTANT.equals(sessionType)) {
                scrollPane = (JBScrollPane) SwingManager.INSTANCE.getComponent(project, "AI_COMPOSER_MAIN_VERTICAL_SCROLLBAR_KEY");
            } else if (SessionTypeEnum.INLINE.equals(sessionType)) {
                scrollPane = (JBScrollPane) SwingManager.INSTANCE.getComponent(project, "INLINE_CHAT_MAIN_VERTICAL_SCROLLBAR_KEY");
            } else {
                scrollPane = (JBScrollPane) SwingManager.INSTANCE.getComponent(project, "AI_DEVELOPER_MAIN_VERTICAL_SCROLLBAR_KEY");
            }
            // The outer chat pane moves only at the page's edges: downward when the page is
            // scrolled to its bottom, upward at its top. Each event moves it a fixed 10 pixels
            // once the delta passes 10 in either direction.
            if (deltaY > 10 && BooleanUtils.toBooleanObject(scrollToBottom)) {
                scrollPane.getVerticalScrollBar().setValue(scrollPane.getVerticalScrollBar().getValue() + 10);
            } else if (deltaY < -10 && BooleanUtils.toBooleanObject(scrollToTop)) {
                scrollPane.getVerticalScrollBar().setValue(scrollPane.getVerticalScrollBar().getValue() - 10);
            }

            // Horizontal wheel deltas scroll the block's own scroll pane by 10 pixels; a positive
            // deltaX moves right on macOS and left on other systems.
            if (SystemInfo.isMac) {
                if (deltaX > 10) {
                    jbScrollPane.getHorizontalScrollBar().setValue(jbScrollPane.getHorizontalScrollBar().getValue() + 10);
                } else if (deltaX < -10) {
                    jbScrollPane.getHorizontalScrollBar().setValue(jbScrollPane.getHorizontalScrollBar().getValue() - 10);
                }
            } else {
                if (deltaX > 10) {
                    jbScrollPane.getHorizontalScrollBar().setValue(jbScrollPane.getHorizontalScrollBar().getValue() - 10);
                } else if (deltaX < -10) {
                    jbScrollPane.getHorizontalScrollBar().setValue(jbScrollPane.getHorizontalScrollBar().getValue() + 10);
                }
            }

            return null;
        });
        // Reloading a page discards its scripts, so after every load the callback and the wheel
        // listener are installed again. The page's listener flags the bottom when scrollTop plus
        // clientHeight is within 1 pixel of scrollHeight; for example, 199.5 + 300 - 500 = -0.5,
        // which counts as the bottom.
        jbCefBrowser.getJBCefClient().addLoadHandler(new CefLoadHandlerAdapter() {
            @Override
            public void onLoadEnd(CefBrowser browser, CefFrame frame, int httpStatusCode) {
                jbCefBrowser.getCefBrowser().executeJavaScript(
                        "window.callbackAfterMouseWheel = function(mouseWheelPosition) {" + mouseWheelQuery.inject("mouseWheelPosition") + "}",
                        jbCefBrowser.getCefBrowser().getURL(),
                        0);
                jbCefBrowser.getCefBrowser().executeJavaScript(
                        "document.addEventListener('wheel', function(event) {\n" +
                                "        var scrollTop = document.documentElement.scrollTop || document.body.scrollTop;\n" +
                                "        var scrollHeight = document.documentElement.scrollHeight || document.body.scrollHeight;\n" +
                                "        var clientHeight = document.documentElement.clientHeight || document.body.clientHeight;\n" +
                                "        var scrollToTop = false;\n" +
                                "        var scrollToBottom = false;\n" +
                                "        // 滑动到底部或无需滑动\n" +
                                "        // 有时候 scrollHeight 非常接近 clientHeight + scrollTop，但并不相等，此时要兼容一下这种情况\n" +
                                "        if (scrollTop + clientHeight - scrollHeight >= -1 || scrollHeight === clientHeight) {\n" +
                                "            // 滚动到底部\n" +
                                "            scrollToBottom = true;\n" +
                                "        }\n" +
                                "        if (scrollTop === 0 || scrollHeight === clientHeight) {\n" +
                                "            scrollToTop = true;\n" +
                                "        }\n" +
                                "        window.callbackAfterMouseWheel('mousewheel:Y:' + event.deltaY + \",X:\" + event.deltaX + \",scrollToTop:\" + scrollToTop +\n" +
                                "                \",scrollToBottom:\" + scrollToBottom + \",clientHeight:\" + clientHeight + \",scrollHeight:\" +\n" +
                                "                scrollHeight + \",scrollTop:\" + scrollTop);\n" +
                                "    })",
                        jbCefBrowser.getCefBrowser().getURL(), 0);
            }
        }, jbCefBrowser.getCefBrowser());

        // Handles the page's onLoadEnd report, which looks like
        // onLoadEnd,pageHeight:312.4,isError:false. The height value ends one character before
        // isError:, so this example gives height 312 and no error. Queries without the onLoadEnd
        // prefix return false and are left to other handlers.
        jbCefBrowser.getJBCefClient().getCefClient().addMessageRouter(
                CefMessageRouter.create(new CefMessageRouterHandlerAdapter() {
                    @Override
                    public boolean onQuery(CefBrowser cefBrowser, CefFrame cefFrame, long queryId,
                                           String request, boolean persistent, CefQueryCallback callback) {
                        LOG.info("onQuery: " + request);
                        if (request == null) {
                            return false;
                        }
                        if (!request.startsWith("onLoadEnd")) {
                            return false;
                        }
                        int isErrorIndex = request.indexOf("isError:");
                        boolean isError = Boolean.parseBoolean(request.substring(isErrorIndex + 8));
                        if (isError) {
                            LOG.warn("renderMermaid onQuery failed. Request: " + request);
                        }
                        Dimension size = jbCefBrowser.getComponent().getPreferredSize();
                        int mermaidDivHeightIndex = request.indexOf("pageHeight:");
                        int mermaidDivHeight =
                                (int) Math.round(Double.valueOf(request.substring(mermaidDivHeightIndex + 11,
                                        isErrorIndex - 1)));
                        // A render error returns the block to code view and hides the view-switch
                        // control on both toolbars, so the user cannot switch back to a broken
                        // chart.
                        if (BooleanUtils.isTrue(isError)) {
                            showCode = true;
                            switchToCodeView(language);
                            updateChartViewActionVisibility(true, language);
                            if (floatToolbarPane != null) {
                                floatToolbarPane.switchViewPanel.setVisible(false);
                            }
                            if (fixedToolbarPane != null) {
                                fixedToolbarPane.switchViewPanel.setVisible(false);
                            }
                        } else {
                            // A height change resizes the browser, reloads the page and scrolls
                            // the outer chat pane to its end, then returns without telemetry. The
                            // reload reports again, and once the reported height equals the
                            // browser height the query falls through and records success.
                            if (mermaidDivHeight != size.height) {
                                size.height = mermaidDivHeight;
                                jbCefBrowser.getComponent().setPreferredSize(size);
                                if (ApplicationInfo.getInstance().getBuild().getBaselineVersion() < CEF_SUPPORT_RELOAD_VERSION) {
                                    jbCefBrowser.loadHTML(chartPageHtml);
                                } else {
                                    jbCefBrowser.getCefBrowser().reload();
                                }
                                showMermaidChart();
                                JBScrollPane scrollPane;
                                if (SessionTypeEnum.CHAT.equals(sessionType)) {
                                    scrollPane = (JBScrollPane) SwingManager.INSTANCE.getComponent(project, "CHAT_MAIN_VERTICAL_SCROLLBAR_KEY");
                                } else if (SessionTypeEnum.ASSISTANT.equals(sessionType)) {
                                    scrollPane = (JBScrollPane) SwingManager.INSTANCE.getComponent(project, "AI_COMPOSER_MAIN_VERTICAL_SCROLLBAR_KEY");
                                } else if (SessionTypeEnum.INLINE.equals(sessionType)) {
                                    scrollPane = (JBScrollPane) SwingManager.INSTANCE.getComponent(project, "INLINE_CHAT_MAIN_VERTICAL_SCROLLBAR_KEY");
                                } else {
                                    scrollPane = (JBScrollPane) SwingManager.INSTANCE.getComponent(project, "AI_DEVELOPER_MAIN_VERTICAL_SCROLLBAR_KEY");
                                }
                                if (scrollPane != null) {
                                    scrollPane.validate();
                                    scrollPane.getVerticalScrollBar().setValue(scrollPane.getVerticalScrollBar().getMaximum());
                                }
                                return true;
                            }
                        }
                        String result = BooleanUtils.isTrue(isError) ? "fail" : "success";
                        TelemetryService.getInstance().telemetryChatPreviewResult(project, requestId,
                                chatTask, language, result);
                        return true;
                    }
                }));
        // The chart view is marked active and the zoom actions are shown before the page has
        // loaded; an error report later switches back to code.
        showCode = false;
        updateChartViewActionVisibility(false, language);
        return jbCefBrowser.getComponent();
    }

    /**
     * Runs on every basePane resize. It refreshes the cached parent size and sets the scroll pane
     * bounds and the layered pane size from whichever view is showing, using the same padding and
     * cap as the show methods.
     */
    private void updateLayerLocation() {
        Dimension editSize = editorTextField.getPreferredSize();
        if (!showCode) {
            editSize = chartPanel.getPreferredSize();
        }
        Dimension parentSize = parentComponent.getSize();
        parentComponentSize = parentSize;

        int height = editSize.height + SCROLL_HEIGHT_PADDING;

        if (limitCodeBlockHeight > 0 && height > limitCodeBlockHeight) {
            height = limitCodeBlockHeight;
            jbScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        }

        jbScrollPane.setBounds(0, 0, parentSize.width - HGAP, height);
        layeredPane.setPreferredSize(new Dimension(parentSize.width - HGAP, height));

        layeredPane.revalidate();
    }

    /**
     * Queued on the EDT so the reset to the left edge happens after pending layout and text
     * changes.
     */
    public void scrollLeft() {
        SwingUtilities.invokeLater(() -> jbScrollPane.getHorizontalScrollBar().setValue(0));
    }

    public boolean isShowCode() {
        return showCode;
    }


    @Override
    public Component getComponent() {
        return contentPane;
    }

    /**
     * After a theme change the chart is rendered again in a new browser with the new colors. Zoom
     * on both toolbars goes back to 100 percent with both buttons enabled, because the new page
     * starts unscaled. Nothing happens unless a browser was created before.
     */
    public void refreshColor(EditorColorsScheme scheme, Color themeColor) {
        if (chartPanel != null && jbCefBrowser != null) {
            if (canDisplayChartView(editorTextField.getLanguage())) {
                showGraph(editorTextField.getText(), editorTextField.getLanguage());
            }
            if (fixedToolbarPane != null) {
                fixedToolbarPane.switchViewPopupPanel.setBackground(ColorUtil.getToolWindowBackgroundColor());
                fixedToolbarPane.switchViewPopupPanel.repaint();
                fixedToolbarPane.scale = 100;
                fixedToolbarPane.zoomScaleLabel.setText(fixedToolbarPane.scale + "%");
                fixedToolbarPane.zoomInLabel.setEnabled(true);
                fixedToolbarPane.zoomInLabel.setIcon(CommonIcons.zoomInGreyIcon);
                fixedToolbarPane.zoomOutLabel.setEnabled(true);
                fixedToolbarPane.zoomOutLabel.setIcon(CommonIcons.zoomOutGreyIcon);
            }
            if (floatToolbarPane != null) {
                floatToolbarPane.switchViewPopupPanel.setBackground(ColorUtil.getToolWindowBackgroundColor());
                floatToolbarPane.switchViewPopupPanel.repaint();
                floatToolbarPane.scale = 100;
                floatToolbarPane.zoomScaleLabel.setText(floatToolbarPane.scale + "%");
                floatToolbarPane.zoomInLabel.setEnabled(true);
                floatToolbarPane.zoomInLabel.setIcon(CommonIcons.zoomInGreyIcon);
                floatToolbarPane.zoomOutLabel.setEnabled(true);
                floatToolbarPane.zoomOutLabel.setIcon(CommonIcons.zoomOutGreyIcon);
            }
        }
    }

    /**
     * One toolbar instance; the fixed and the float toolbar each own a full set of labels but act
     * on the outer block's shared state (showCode, the browser, the text pane and
     * applyResultPair). Lombok generates getters for its fields.
     */
    @Getter
    class ToolbarPane {
        private JPanel toolbarPane;
        private JLabel langLabel;
        private Boolean isTestcase;
        private String chatTask;
        private String language;
        private String applyFilePath;
        private CodeWithExt questionWithExt;
        private JPanel switchViewPanel;
        private JLabel switchViewLabel;
        private JLabel switchViewPopupLabel;
        private JPanel switchViewPopupPanel;
        private JBPopup switchViewPopup;
        private JLabel chartViewPopupLabel;
        private JLabel codeViewPopupLabel;
        private JLabel zoomOutLabel;
        private JLabel zoomInLabel;
        /**
         * Zoom level in percent, changed in steps of 20 and kept between 20 and 400.
         */
        private int scale = 100;
        private JLabel zoomScaleLabel;
        private JPanel zoomPanel;
        private JPanel actionPanel;
        private JLabel copyLabel;
        private final DisplayIcon expandLabel;
        private JLabel applyLabel;

        /**
         * The west side holds the language label, the view-switch control (hidden until
         * updateSwitchViewPopupPanel shows it) and the zoom panel (hidden until chart view). The
         * east side holds apply (only with a file path and an answer panel, hidden until
         * complete), insert, copy, the conditional diff, new file and collapse (hidden until a
         * chart is possible).
         */
        public ToolbarPane(Project project, String language, String applyFilePath,
                           CodeWithExt questionWithExt, String chatTask) {
            this.language = language;
            this.applyFilePath = applyFilePath;
            this.chatTask = chatTask;
            toolbarPane = new JPanel();
            toolbarPane.setBackground(editorTextField.getBackground());
            JBEmptyBorder leftAndRight = JBUI.Borders.empty(0, 12);
            Border bottom =
                    JBUI.Borders.customLine(ColorUtil.getToolWindowBackgroundColor(), 0, 0, 1, 0);
            toolbarPane.setBorder(BorderFactory.createCompoundBorder(bottom, leftAndRight));
            toolbarPane.setLayout(new BorderLayout());
            toolbarPane.setPreferredSize(new Dimension(-1, TOOLBAR_HEIGHT));

            JPanel toolbarBasePane = new JPanel();
            toolbarBasePane.setBorder(JBUI.Borders.empty());
            toolbarBasePane.setLayout(new BorderLayout());
            toolbarPane.add(toolbarBasePane, BorderLayout.CENTER);

            langLabel =
                    new JLabel(com.tordenix.intellij.qoder.util.StringUtils.upperFirstLetter(language));
            langLabel.setFont(langLabel.getFont().deriveFont(14.0F));
            langLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 16));

            switchViewPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
            switchViewPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
            switchViewPanel.setVisible(false);

            switchViewLabel = new JLabel();
            switchViewLabel.setIcon(CommonIcons.previewGreyIcon);
            switchViewLabel.setPreferredSize(new Dimension(20, 20));

            switchViewPopupLabel = new JLabel(QoderIcons.ArrowdownEmptyGreyIcon);
            switchViewPopupLabel.setPreferredSize(new Dimension(20, 20));

            switchViewPanel.add(switchViewLabel);
            switchViewPanel.add(switchViewPopupLabel);

            // Both children of the view-switch control open the view popup, and hovering
            // highlights the whole control.
            SwingUtil.foreachChildComponent(switchViewPanel, cp -> {
                addSwitchViewPopupEvent((JComponent) cp);
                setupSwitchViewPanelColor((JComponent) cp, switchViewPanel);
            });

            zoomPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
            zoomPanel.setVisible(false);
            zoomPanel.setBorder(BorderFactory.createEmptyBorder(0, 12, 0, 0));

            zoomOutLabel = new DisplayIcon(CommonIcons.zoomOutGreyIcon);
            zoomOutLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            setupTabColor(zoomOutLabel);
            zoomOutLabel.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    zoomOut();
                }
            });

            zoomInLabel = new DisplayIcon(CommonIcons.zoomInGreyIcon);
            zoomInLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            setupTabColor(zoomInLabel);
            zoomInLabel.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    zoomIn();
                }
            });

            zoomScaleLabel = new JLabel();
            zoomScaleLabel.setText(scale + "%");
            zoomScaleLabel.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
            zoomScaleLabel.setFont(zoomScaleLabel.getFont().deriveFont(12F));
            zoomScaleLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());

            setupTabColor(zoomInLabel);
            setupTabColor(zoomOutLabel);

            zoomPanel.add(zoomOutLabel);
            zoomPanel.add(zoomScaleLabel);
            zoomPanel.add(zoomInLabel);

            JPanel langPane = new JPanel();
            langPane.setOpaque(false);
            langPane.setBorder(BorderFactory.createEmptyBorder(4, 0, 0, 0));
            langPane.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
            langPane.add(langLabel);
            langPane.add(switchViewPanel);
            langPane.add(zoomPanel);
            toolbarBasePane.add(langPane, BorderLayout.WEST);

            actionPanel = new JPanel();
            actionPanel.setBorder(BorderFactory.createEmptyBorder(4, 0, 0, 0));
            actionPanel.setLayout(new RightFlowLayout(FlowLayout.RIGHT,16,0));

            if (StringUtils.isNotBlank(applyFilePath) && generateAnswerPanel != null) {
                SessionTypeEnum sessionTypeEnum = generateAnswerPanel.getSessionType();
                String chatMode = generateAnswerPanel.getChatMode();
                applyLabel = new JLabel(QoderIcons.ApplyBlueIcon);
                applyLabel.setToolTipText(CosyBundle.message("markdown.code.toolbar.apply"));
                applyLabel.setFont(applyLabel.getFont().deriveFont(14.0F));
                applyLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                applyLabel.setForeground(ColorUtil.getLinkForegroundColor());
                applyLabel.addMouseListener(applyClickAdapter(applyFilePath, language, sessionType != null ? sessionTypeEnum.getTelemetryType() : null, chatMode));
                actionPanel.add(applyLabel);
                if (BooleanUtils.isNotTrue(isCompleted)) {
                    applyLabel.setVisible(false);
                }
            }
            JLabel insertLabel = new JLabel(QoderIcons.InsertBlueIcon);
            insertLabel.setToolTipText(CosyBundle.message("markdown.code.toolbar.insert"));
            insertLabel.setFont(insertLabel.getFont().deriveFont(14.0F));
            insertLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            insertLabel.setForeground(ColorUtil.getLinkForegroundColor());
            // Runs in a write command so the edit can be undone. Non-empty text replaces the
            // selection in the selected editor or is inserted at the caret; a read-only document
            // or a missing editor does nothing. The inserted text and its 0-based start line are
            // reported as an accepted chat change.
            insertLabel.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent evt) {
                    TelemetryService.getInstance().telemetryChatCodeAccept(project, TrackEventTypeEnum.CHAT_CODE_INSERT,
                            requestId, sessionId, chatTask, editorTextField.getText());

                    WriteCommandAction.runWriteCommandAction(project, "Chat Insert Code", "TONGYI", () -> {
                        String text = editorTextField.getText();
                        if (StringUtils.isNotBlank(text)) {
                            Editor editor = EditorUtil.getSelectedEditorSafely(project);
                            if (editor != null && editor.getDocument().isWritable()) {
                                int start = editor.getSelectionModel().getSelectionStart();
                                int end = editor.getSelectionModel().getSelectionEnd();
                                Integer startLineNumber = null;
                                if (editor.getSelectionModel().hasSelection() && start < end) {
                                    if (needFullLineInsert()) {
                                        VisualPosition visualStartPosition = editor.getSelectionModel().getSelectionStartPosition();
                                        VisualPosition visualEndPosition = editor.getSelectionModel().getSelectionEndPosition();
                                        if (visualStartPosition != null && visualEndPosition != null) {
                                            start = editor.getDocument().getLineStartOffset(editor.visualToLogicalPosition(visualStartPosition).line);
                                            end = editor.getDocument().getLineEndOffset(editor.visualToLogicalPosition(visualEndPosition).line);
                                        }
                                        String textToReplace = editor.getDocument().getText(new TextRange(start, end));
                                        text = com.tordenix.intellij.qoder.util.StringUtils.makeIndentationConsistent(textToReplace, text);
                                    }
                                    startLineNumber = editor.getDocument().getLineNumber(start);
                                    // IntelliJ documents reject \r characters, so carriage returns
                                    // are filtered out before the text is written.
                                    text = DocumentUtils.filterDocumentSlashR(editor.getDocument(), text);
                                    editor.getDocument().replaceString(start, end, text);
                                    // The importer receives the range just written, from start to
                                    // start plus the inserted length.
                                    MarkupContextImporter.tryToImport(editor, project, start, start + text.length());
                                } else {
                                    int caret = editor.getCaretModel().getOffset();
                                    startLineNumber = editor.getDocument().getLineNumber(caret);
                                    text = DocumentUtils.filterDocumentSlashR(editor.getDocument(), text);
                                    editor.getDocument().insertString(caret, text);
                                    MarkupContextImporter.tryToImport(editor, project, caret, caret + text.length());
                                }
                                String filePath = EditorUtil.getEditorFilePath(editor);
                                TelemetryService.getInstance().telemetryTextChange(TextChangeContext.builder()
                                        .project(editor.getProject())
                                        .filePath(filePath)
                                        .addedText(text)
                                        .startLineNumber(startLineNumber)
                                        .accepted(true)
                                        .language(LanguageUtil.getLanguageByFilePath(filePath))
                                        .source("chat")
                                        .chatTask(chatTask)
                                        .build());

                            }
                        }
                    });
                }
            });
            actionPanel.add(insertLabel);

            copyLabel = new JLabel(QoderIcons.CopyBlueIcon);
            copyLabel.setToolTipText(CosyBundle.message("markdown.code.toolbar.copy"));
            copyLabel.setFont(copyLabel.getFont().deriveFont(14.0F));
            copyLabel.setForeground(ColorUtil.getLinkForegroundColor());
            copyLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

            // Copies the full block text, not the selection, to the system clipboard and stores it
            // with the chat task under an application-level key.
            copyLabel.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent evt) {

                    TelemetryService.getInstance().telemetryChatCodeAccept(project, TrackEventTypeEnum.CHAT_CODE_COPY,
                            requestId, sessionId, chatTask, editorTextField.getText());
                    StringSelection selection = new StringSelection(editorTextField.getText());
                    Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                    clipboard.setContents(selection, selection);
                    NotificationFactory.showToast(copyLabel, QoderIcons.AcceptIcon,
                            CosyBundle.message("notifications.code.btn.copied"));
                    CosyCacheKeys.KEY_COPY_PASTE.set(ApplicationManager.getApplication(), ChatCopyContext.builder()
                            .text(editorTextField.getText())
                            .chatTask(chatTask)
                            .build());
                }
            });

            actionPanel.add(copyLabel);

            this.questionWithExt = questionWithExt;
            // The diff event carries the code, this toolbar's current language, the question's
            // code and the session type.
            if (needDiffButton()) {
                JLabel diffLabel = new JLabel(QoderIcons.DiffBlueIcon);
                diffLabel.setToolTipText(CosyBundle.message("markdown.code.toolbar.diff"));
                diffLabel.setFont(diffLabel.getFont().deriveFont(14.0F));
                diffLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                diffLabel.setForeground(ColorUtil.getLinkForegroundColor());
                diffLabel.addMouseListener(new MouseAdapter() {
                      @Override
                      public void mouseClicked(MouseEvent e) {
                          TelemetryService.getInstance().telemetryChatCodeAccept(project,
                                  TrackEventTypeEnum.CHAT_CODE_DIFF,
                                  requestId,
                                  sessionId,
                                  chatTask,
                                  editorTextField.getText());
                          project.getMessageBus().
                                  syncPublisher(QoderCodeDiffNotifier.LINGMA_CODE_DIFF).
                                  codeDiff(editorTextField.getText(),
                                          ToolbarPane.this.language,
                                          questionWithExt,
                                          sessionType);
                      }
                  }
                );
                actionPanel.add(diffLabel);
            }
            JLabel newLabel = new JLabel(QoderIcons.NewBlueIcon);
            newLabel.setToolTipText(CosyBundle.message("markdown.code.toolbar.newFile"));
            newLabel.setFont(newLabel.getFont().deriveFont(14.0F));
            newLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            newLabel.setForeground(ColorUtil.getLinkForegroundColor());
            isTestcase = needTestcaseNewFileButton();
            newLabel.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    TelemetryService.getInstance().telemetryChatCodeAccept(project, TrackEventTypeEnum.CHAT_CODE_NEWFILE,
                            requestId, sessionId, chatTask, editorTextField.getText());
                    TelemetryService.getInstance().telemetryTextChange(TextChangeContext.builder()
                            .project(project)
                            .filePath(null)
                            .addedText(editorTextField.getText())
                            .startLineNumber(0)
                            .accepted(true)
                            .language((ToolbarPane.this.language))
                            .source("chat")
                            .sceneType(isTestcase? SceneTypeEnum.TESTCASE.getKey(): SceneTypeEnum.COMMON.getKey())
                            .chatTask(chatTask)
                            .build());
                    project.getMessageBus().syncPublisher(QoderCodeNewFileNotifier.LINGMA_CODE_NEW_FILE).
                            newFile(editorTextField.getText(), ToolbarPane.this.language, questionWithExt, isTestcase, sessionType);
                }
            });
            actionPanel.add(newLabel);

            expandLabel = new DisplayIcon(QoderIcons.ArrowUpEmptyGreyIcon);
            expandLabel.setToolTipText(CosyBundle.message("markdown.code.toolbar.collapse"));
            expandLabel.setFont(newLabel.getFont().deriveFont(14.0F));
            expandLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            expandLabel.setForeground(ColorUtil.getLinkForegroundColor());
            expandLabel.setVisible(false);
            // Collapse hides only layeredPane, so the toolbar stays visible. The icon then shows
            // the action now available: down arrow and expand tooltip while collapsed, up arrow
            // and collapse tooltip while expanded.
            expandLabel.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent evt) {
                    boolean visible = layeredPane.isVisible();
                    Icon icon = visible ? QoderIcons.ArrowdownEmptyGreyIcon : QoderIcons.ArrowUpEmptyGreyIcon;
                    String tooltipKey = visible ? "markdown.code.toolbar.expand" : "markdown.code.toolbar.collapse";
                    expandLabel.setIcon(icon);
                    expandLabel.setToolTipText(CosyBundle.message(tooltipKey));
                    layeredPane.setVisible(!visible);
                    TrackEventTypeEnum eventType = visible ? TrackEventTypeEnum.CHAT_CODE_COLLAPSE :
                            TrackEventTypeEnum.CHAT_CODE_EXPAND;
                    TelemetryService.getInstance().telemetryChatCodeExpand(project, eventType, requestId,
                            sessionId, chatTask, editorTextField.getText());
                    // 刷新整个 panel
                    basePane.revalidate();
                    basePane.repaint();
                }
            });
            actionPanel.add(expandLabel);
            toolbarBasePane.add(actionPanel, BorderLayout.EAST);
        }

        /**
         * The new language also applies to later diff, new-file and zoom events from this toolbar.
         */
        public void updateLanguage(String language) {
            this.language = language;
            langLabel.setText(com.tordenix.intellij.qoder.util.StringUtils.upperFirstLetter(language));
        }

        /**
         * Each click cancels any open popup and builds a new one, with the entry for the current
         * view highlighted and focused. The control is shown only by updateSwitchViewPopupPanel
         * after it has built the popup panel and both entries, so clicks can only arrive once they
         * exist.
         */
        private void addSwitchViewPopupEvent(JComponent component) {
            component.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    if (switchViewPopup != null && switchViewPopup.isVisible()) {
                        switchViewPopup.cancel();
                    }
                    JLabel focusLabel;
                    if (showCode) {
                        codeViewPopupLabel.setBackground(ColorUtil.getPopupMenuSelectionBackground());
                        codeViewPopupLabel.setOpaque(true);
                        chartViewPopupLabel.setBackground(ColorUtil.getToolWindowBackgroundColor());
                        chartViewPopupLabel.setOpaque(false);
                        focusLabel = codeViewPopupLabel;
                    } else {
                        codeViewPopupLabel.setBackground(ColorUtil.getToolWindowBackgroundColor());
                        codeViewPopupLabel.setOpaque(false);
                        chartViewPopupLabel.setBackground(ColorUtil.getPopupMenuSelectionBackground());
                        chartViewPopupLabel.setOpaque(true);
                        focusLabel = chartViewPopupLabel;
                    }
                    switchViewPopup =
                            JBPopupFactory.getInstance().createComponentPopupBuilder(switchViewPopupPanel,
                                            focusLabel).
                                    setFocusable(true).setRequestFocus(true)
                                    .setResizable(false).setCancelOnClickOutside(true)
                                    .createPopup();
                    switchViewPopup.showUnderneathOf(switchViewPanel);
                    switchViewPopupPanel.invalidate();
                    switchViewPopupPanel.repaint();
                }
            });
        }

        /**
         * Adds 20 percent up to 400. From 380 the click gives 400 and zoom-in stays enabled; the
         * next click gives 420, which is clamped to 400 and disables zoom-in. Any zoom-in
         * re-enables zoom-out.
         */
        private void zoomIn() {
            zoomOutLabel.setEnabled(true);
            zoomOutLabel.setIcon(CommonIcons.zoomOutGreyIcon);
            scale = scale + 20;
            if (scale > 400) {
                scale = 400;
                zoomInLabel.setEnabled(false);
                zoomInLabel.setIcon(CommonIcons.zoomInDisabledGreyIcon);
            }
            zoomScaleLabel.setText(scale + "%");
            Double zoomScale = (double) scale / 100;
            doZoomPage(zoomScale);
            if (!hasZoomInTelemetry) {
                hasZoomInTelemetry = true;
                TelemetryService.getInstance().telemetryChatPreviewAction(project, requestId,
                        chatTask, language, "zoom_in");
            }
        }

        /**
         * Mirror of zoomIn with a floor of 20: from 40 the click gives 20 and zoom-out stays
         * enabled, while the next gives 0, clamped to 20 and disabled.
         */
        private void zoomOut() {
            zoomInLabel.setEnabled(true);
            zoomInLabel.setIcon(CommonIcons.zoomInGreyIcon);
            scale = scale - 20;
            if (scale < 20) {
                scale = 20;
                zoomOutLabel.setEnabled(false);
                zoomOutLabel.setIcon(CommonIcons.zoomOutDisabledGreyIcon);
            }
            Double zoomScale = (double) scale / 100;
            zoomScaleLabel.setText(scale + "%");
            doZoomPage(zoomScale);
            if (!hasZoomOutTelemetry) {
                hasZoomOutTelemetry = true;
                TelemetryService.getInstance().telemetryChatPreviewAction(project, requestId,
                        chatTask, language, "zoom_out");
            }

        }

        /**
         * Scales the page's first element with class flowchart from its top-left corner through a
         * CSS transform; scale 140 becomes scale(1.4). It needs the browser created by
         * renderMermaid.
         */
        private void doZoomPage(Double zoomScale) {
            jbCefBrowser.getCefBrowser().executeJavaScript(
                    "document.getElementsByClassName(\"flowchart\")[0].style.transformOrigin=\"top left\";document.getElementsByClassName(\"flowchart\")[0].style.transform= `scale(" + zoomScale + ")`",
                    jbCefBrowser.getCefBrowser().getURL(), 0);
        }

        /**
         * If no chart is possible, both toolbars get code-view actions and their view-switch
         * controls are hidden. Otherwise the controls are shown on both toolbars, and the popup
         * panel and its two entries are built once on first use and kept. Either way the panel is
         * returned.
         */
        public JPanel updateSwitchViewPopupPanel() {
            if (!checkIfDisplayChartView(language)) {
                updateChartViewActionVisibility(true, language);
                if (floatToolbarPane != null) {
                    floatToolbarPane.switchViewPanel.setVisible(false);
                }
                if (fixedToolbarPane != null) {
                    fixedToolbarPane.switchViewPanel.setVisible(false);
                }
                return switchViewPopupPanel;
            }
            updateChartViewActionVisibility(showCode, language);
            if (floatToolbarPane != null) {
                floatToolbarPane.switchViewPanel.setVisible(true);
            }
            if (fixedToolbarPane != null) {
                fixedToolbarPane.switchViewPanel.setVisible(true);
            }

            if (switchViewPopupPanel == null) {
                switchViewPopupPanel = new JPanel();
                switchViewPopupPanel.setLayout(new VerticalFlowLayout(0, 0));
                switchViewPopupPanel.setBorder(JBUI.Borders.empty(8));
            }
            if (chartViewPopupLabel == null) {
                chartViewPopupLabel = new JLabel(CosyBundle.message("code.panel.view.chart"),
                        CommonIcons.previewGreyIconBig, SwingConstants.LEADING);
                chartViewPopupLabel.setFont(chartViewPopupLabel.getFont().deriveFont(14.0F));
                chartViewPopupLabel.setBorder(JBUI.Borders.empty(6, 4));
                chartViewPopupLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                chartViewPopupLabel.addMouseListener(new MouseAdapter() {
                    @Override
                    public void mouseClicked(MouseEvent e) {
                        // Picking the chart view reuses the existing browser when there is one and
                        // renders from content otherwise. It also hides the float toolbar, which
                        // is only shown in code view.
                        switchViewPopup.cancel();
                        if (!showCode) {
                            return;
                        }
                        showCode = false;
                        if (chartPanel != null && jbCefBrowser != null) {
                            showMermaidChart();
                        } else {
                            showGraph(content, language);
                        }
                        hideFloatToolbar();
                        updateChartViewActionVisibility(showCode, language);
                        TelemetryService.getInstance().telemetryChatPreviewAction(project, requestId,
                                chatTask, language, "as_preview");

                    }

                    @Override
                    public void mouseEntered(MouseEvent e) {
                        chartViewPopupLabel.setOpaque(true);
                        chartViewPopupLabel.setBackground(ColorUtil.getPopupMenuSelectionBackground());
                        chartViewPopupLabel.invalidate();
                        chartViewPopupLabel.repaint();
                    }

                    @Override
                    public void mouseExited(MouseEvent e) {
                        chartViewPopupLabel.setOpaque(false);
                        chartViewPopupLabel.setBackground(ColorUtil.getToolWindowBackgroundColor());
                        chartViewPopupLabel.invalidate();
                        chartViewPopupLabel.repaint();
                    }
                });
                switchViewPopupPanel.add(chartViewPopupLabel);
            }
            if (codeViewPopupLabel == null) {
                codeViewPopupLabel =
                        new JLabel(CosyBundle.message("code.panel.view.code"), CommonIcons.codeGreyIconBig,
                                SwingConstants.LEADING);
                codeViewPopupLabel.setFont(codeViewPopupLabel.getFont().deriveFont(14.0F));
                codeViewPopupLabel.setBorder(JBUI.Borders.empty(6, 4));
                codeViewPopupLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                codeViewPopupLabel.addMouseListener(new MouseAdapter() {
                    @Override
                    public void mouseClicked(MouseEvent e) {
                        // Picking the code view is ignored when code is already showing; otherwise
                        // the flag flips at once and the viewport swap is queued on the EDT.
                        switchViewPopup.cancel();
                        if (showCode) {
                            return;
                        }
                        showCode = true;
                        switchToCodeView(language);
                        updateChartViewActionVisibility(showCode, language);
                        TelemetryService.getInstance().telemetryChatPreviewAction(project, requestId,
                                chatTask, language, "as_code");
                    }

                    @Override
                    public void mouseEntered(MouseEvent e) {
                        codeViewPopupLabel.setOpaque(true);
                        codeViewPopupLabel.setBackground(ColorUtil.getPopupMenuSelectionBackground());
                        codeViewPopupLabel.invalidate();
                        codeViewPopupLabel.repaint();
                    }

                    @Override
                    public void mouseExited(MouseEvent e) {
                        codeViewPopupLabel.setOpaque(false);
                        codeViewPopupLabel.setBackground(ColorUtil.getToolWindowBackgroundColor());
                        codeViewPopupLabel.invalidate();
                        codeViewPopupLabel.repaint();
                    }
                });
                switchViewPopupPanel.add(codeViewPopupLabel);
            }
            return switchViewPopupPanel;
        }

        /**
         * The hover colors are attached to the whole switch-view panel; the child passed in is not
         * used here.
         */
        private void setupSwitchViewPanelColor(JComponent component, JComponent switchViewPanel) {
            setupTabColor(switchViewPanel);
        }

        /**
         * The component takes the code pane's background and switches to the tab hover color while
         * the pointer is over it.
         */
        private void setupTabColor(JComponent component) {
            component.setBackground(editorTextField.getBackground());
            component.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseEntered(MouseEvent e) {
                    component.setOpaque(true);
                    component.setBackground(ColorUtil.getTabbedHoverBgColor());
                    component.invalidate();
                    component.repaint();
                }

                @Override
                public void mouseExited(MouseEvent e) {
                    component.setOpaque(true);
                    component.setBackground(editorTextField.getBackground());
                    component.invalidate();
                    component.repaint();
                }
            });
        }
    }

    /**
     * A chart needs JCEF support, a language in the chart list and a completed answer. After that
     * only the IDE baseline build matters: 221 or later on macOS, 231 or later on Windows 10 or
     * newer, and 231 or later elsewhere. For example, build 230 on Linux gives false.
     */
    private Boolean checkIfDisplayChartView(String language) {
        boolean jcefNotSupport = !JBCefApp.isSupported();
        boolean languageNotSupport = !CodeMarkdownRenderUtils.LANGUAGE_SUPPORT_CHART.contains(language);
        boolean isNotCompleted = !BooleanUtils.isTrue(isCompleted);

        if (jcefNotSupport || languageNotSupport || isNotCompleted) {
            LOG.info("jcefNotSupport: " + jcefNotSupport + ", languageNotSupport: " + language + " " + languageNotSupport
                    + ", isNotCompleted: " + isNotCompleted);
            return false;
        }

        int version = ApplicationInfo.getInstance().getBuild().getBaselineVersion();
        LOG.info("version: " + version);
        if (SystemInfo.isMac) {
            return version >= SUPPORT_MERMAID_CHART_VERSION_FOR_MAC;
        } else if (SystemInfo.isWindows) {
            return version >= SUPPORT_MERMAID_CHART_VERSION_FOR_WIN && SystemInfo.isWin10OrNewer;
        } else {
            return version >= SUPPORT_MERMAID_CHART_VERSION_FOR_WIN;
        }
    }

    /**
     * The zoom panel shows only in chart view. The collapse action shows whenever a chart is
     * possible at all, and the switch icon reflects the view passed in, on both toolbars.
     */
    private void updateChartViewActionVisibility(boolean showCode, String language) {
        boolean isVisible = !showCode;
        boolean displayChartView = checkIfDisplayChartView(language);
        if (floatToolbarPane != null) {
            floatToolbarPane.zoomPanel.setVisible(isVisible);
            floatToolbarPane.expandLabel.setVisible(displayChartView);
            if (showCode) {
                floatToolbarPane.switchViewLabel.setIcon(CommonIcons.codeGreyIcon);
            } else {
                floatToolbarPane.switchViewLabel.setIcon(CommonIcons.previewGreyIcon);
            }

        }
        if (fixedToolbarPane != null) {
            fixedToolbarPane.zoomPanel.setVisible(isVisible);
            fixedToolbarPane.expandLabel.setVisible(displayChartView);
            if (showCode) {
                fixedToolbarPane.switchViewLabel.setIcon(CommonIcons.codeGreyIcon);
            } else {
                fixedToolbarPane.switchViewLabel.setIcon(CommonIcons.previewGreyIcon);
            }
        }
    }

    /**
     * Queued on the EDT because the browser's query handler also calls this. The horizontal bar
     * becomes AS_NEEDED here, unlike ALWAYS in the constructor, and the code is rebuilt from
     * content.
     */
    private void switchToCodeView(String language) {
        SwingUtilities.invokeLater(() -> {
            jbScrollPane.setViewportView(editorTextField);
            Dimension editSize = editorTextField.getPreferredSize();
            if (limitCodeBlockHeight > 0 && editSize.height > limitCodeBlockHeight) {
                jbScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
            } else {
                jbScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
            }
            jbScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            showCodeContent(content, language);
        });
    }
}
