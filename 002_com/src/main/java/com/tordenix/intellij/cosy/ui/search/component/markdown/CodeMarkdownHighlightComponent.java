/*
 * Renders one fenced code block from a chat answer as a Swing card: a rounded panel holding a
 * fixed toolbar on top and a layered pane whose scroll pane shows either the highlighted code or,
 * for chart languages once the answer is complete, a PlantUML image or a Mermaid page in an
 * embedded JCEF browser. updateText is the entry point: it refreshes both toolbars, then picks the
 * code or chart view and recomputes sizes. A second toolbar instance floats over the code when the
 * card's top has scrolled out of the conversation's main scroll pane. Toolbar actions insert,
 * copy, diff, create files, run SQL or shell code, and apply code through a background request.
 * That request's completion arrives on the message bus and is shown as an inline diff. The fields
 * showCode, content and applyResultPair are shared across these paths.
 */
package com.tordenix.intellij.cosy.ui.search.component.markdown;

import com.alibaba.fastjson.JSON;
import com.tordenix.intellij.cosy.chat.enums.ChatTaskEnum;
import com.tordenix.intellij.cosy.chat.model.ChatCodeChangeApplyParam;
import com.tordenix.intellij.cosy.chat.model.result.ChatCodeChangeApplyResult;
import com.tordenix.intellij.cosy.common.CosyCacheKeys;
import com.tordenix.intellij.cosy.constants.CosyKey;
import com.tordenix.intellij.cosy.db.DataSourceService;
import com.tordenix.intellij.cosy.layout.RightFlowLayout;
import com.tordenix.intellij.cosy.search.enums.TrackEventTypeEnum;
import com.tordenix.intellij.cosy.search.util.WelcomePanelUtil;
import com.tordenix.intellij.cosy.service.CosyService;
import com.tordenix.intellij.cosy.service.TelemetryService;
import com.tordenix.intellij.cosy.service.enums.SceneTypeEnum;
import com.tordenix.intellij.cosy.service.handler.ChatAskApplyDiffHandler;
import com.tordenix.intellij.cosy.service.impl.CosyServiceImpl;
import com.tordenix.intellij.cosy.service.model.TextChangeContext;
import com.tordenix.intellij.cosy.tool.TerminalService;
import com.tordenix.intellij.cosy.ui.chat.BaseChatPanel;
import com.tordenix.intellij.cosy.ui.chat.inline.InlineChatAnswerPanel;
import com.tordenix.intellij.cosy.ui.ineditordiff.InEditorDiffRenderer;
import com.tordenix.intellij.cosy.ui.notifications.NotificationFactory;
import com.tordenix.intellij.cosy.ui.search.SwingManager;
import com.tordenix.intellij.cosy.ui.search.component.CodeTextPane;
import com.tordenix.intellij.cosy.ui.search.component.DisplayIcon;
import com.tordenix.intellij.cosy.ui.search.component.RoundRectPanel;
import com.tordenix.intellij.cosy.ui.search.enums.SessionTypeEnum;
import com.tordenix.intellij.cosy.ui.search.generate.GenerateAnswerPanel;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.cosy.ui.search.model.ChatContextTag;
import com.tordenix.intellij.cosy.ui.search.model.ChatCopyContext;
import com.tordenix.intellij.cosy.ui.search.model.CodeWithExt;
import com.tordenix.intellij.cosy.ui.search.topic.ChatCodeChangeApplyFinishNotifier;
import com.tordenix.intellij.cosy.ui.search.topic.LanguageChangedNotifier;
import com.tordenix.intellij.cosy.ui.search.topic.LingmaCodeDiffNotifier;
import com.tordenix.intellij.cosy.ui.search.topic.LingmaCodeNewFileNotifier;
import com.tordenix.intellij.cosy.util.CodeMarkdownRenderUtils;
import com.tordenix.intellij.cosy.util.ColorUtil;
import com.tordenix.intellij.cosy.util.DocumentUtils;
import com.tordenix.intellij.cosy.util.EditorUtil;
import com.tordenix.intellij.cosy.util.FileUtil;
import com.tordenix.intellij.cosy.util.JCefUtil;
import com.tordenix.intellij.cosy.util.LanguageUtil;
import com.tordenix.intellij.cosy.util.ProjectUtils;
import com.tordenix.intellij.cosy.util.SwingUtil;
import com.intellij.icons.AllIcons;
import com.intellij.ide.plugins.PluginManagerCore;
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
import com.intellij.openapi.extensions.PluginId;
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
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.ui.jcef.JBCefApp;
import com.intellij.ui.jcef.JBCefBrowser;
import com.intellij.ui.jcef.JBCefJSQuery;
import com.intellij.util.messages.MessageBusConnection;
import com.intellij.util.ui.JBEmptyBorder;
import com.intellij.util.ui.JBUI;

import icons.CommonIcons;
import icons.LingmaIcons;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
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
import org.jetbrains.annotations.Nullable;

/**
 * Implements MarkdownComponent: getComponent hands the outer content panel to the answer view, and
 * updateText is called again as more text for this block arrives, with isCompleted turning true
 * once the block is final.
 */
public class CodeMarkdownHighlightComponent implements MarkdownComponent {
    private static final Logger LOG = Logger.getInstance(CodeMarkdownHighlightComponent.class);
    /**
     * Client-property key that the constructor sets to true on the rounded base panel, marking
     * that panel as the container of a code block; it is public so code outside this class can
     * read the same key.
     */
    public static final String CODE_PANE_PROPERTIES_KEY = "codePane";

    // 横向padding
    private static final int HGAP = 24;
    // 工具条高度
    private static final int TOOLBAR_HEIGHT = 32;
    // scroll的高度padding
    private static final int SCROLL_HEIGHT_PADDING = 4;
    /**
     * Chart preview thresholds compared with the IDE build's baseline version in
     * checkIfDisplayChartView: on macOS the build must be at least 221; on Windows at least 231
     * and also Windows 10 or newer; on other systems at least 231.
     */
    private static final int SUPPORT_MERMAID_CHART_VERSION_FOR_MAC = 221;
    private static final int SUPPORT_MERMAID_CHART_VERSION_FOR_WIN = 231;
    /**
     * Below this baseline version a resized Mermaid page is re-rendered by loading the stored HTML
     * again; from this version on the browser's own reload is used instead.
     */
    private static final int CEF_SUPPORT_RELOAD_VERSION = 241;
    /**
     * The apply timeout timer fires every 5000 ms and gives up once its tick counter exceeds 25,
     * that is on the 26th tick, about 130 seconds after the apply request was sent.
     */
    private static final int ASK_APPLY_RESULT_CHECK_INTERVAL = 5000;
    private static final int ASK_APPLY_RESULT_CHECK_COUNT = 25;

    /**
     * Fence languages for which configExecuteLabel may add a run-in-terminal button; the button
     * also requires the project's recorded terminal shell to match the language.
     */
    private static final List<String> SHELL_LANGUAGES = List
            .of("bash", "sh", "shell", "zsh", "powershell", "fish", "cmd", "nushell", "nu", "xonsh");

    /**
     * Evaluated once when the class loads; the SQL execute button is offered only when the
     * database plugin is installed, since executeSQL goes through that plugin's data source
     * service.
     */
    private static final boolean DB_PLUGIN_AVAILABLE = PluginManagerCore.getPlugin(PluginId.getId("com.intellij.database")) != null;

    private Project project;
    private String chatTask;
    private String requestId;

    private String sessionId;

    private CodeTextPane codeTextPane;

    private List<ChatContextTag> contextTags;
    /**
     * Viewport content for chart mode; it holds a single child (the browser component or a scroll
     * pane around the PlantUML image) and reports that child's preferred size, so the outer scroll
     * pane sizes to the diagram rather than to the BorderLayout's own computation.
     */
    private JPanel chartPanel;


    /**
     * One scroll pane serves both views: its viewport is swapped between codeTextPane and
     * chartPanel, and its bounds are recomputed by showCodeContent, showChartDiagram and
     * updateLayerLocation.
     */
    JScrollPane codeBlockScrollPane;
    // 父组件
    private JComponent parentComponent;

    private GenerateAnswerPanel generateAnswerPanel;

    private final JPanel contentPane;

    private RoundRectPanel basePane;

    /**
     * Stacks the code scroll pane on the default layer and, while shown, the floating toolbar on
     * the popup layer above it at the same left edge.
     */
    private JLayeredPane layeredPane;

    private ToolbarPane fixedToolbarPane;

    private ToolbarPane floatToolbarPane;

    /**
     * True while the floating toolbar is added to the layered pane; showFloatToolbar and
     * hideFloatToolbar check it so the toolbar is neither added twice nor removed when absent.
     */
    private boolean showFloatToolbar;

    /**
     * Cached parent size used by showCodeContent, showChartDiagram and showGraph for their width;
     * it is captured in the constructor and refreshed only by updateLayerLocation when the base
     * panel is resized.
     */
    Dimension parentComponentSize;

    private static Code2HtmlConverter converter = new PrismCode2HtmlConverter();

    /**
     * Latest raw text passed to updateText; the view switchers re-render from it when the user
     * toggles between code and chart.
     */
    private String content;

    private String languageName;

    /**
     * True while the viewport shows the code text, false while it shows the chart; it decides
     * which pane the floating toolbar tracks and which entry the view popup highlights.
     */
    private boolean showCode = true;

    private boolean isCompleted = false;

    /**
     * Set only by renderMermaid, so non-null means a Mermaid page has been rendered; zooming and
     * refreshColor branch on this to tell a browser chart from a PlantUML image.
     */
    private JBCefBrowser jbCefBrowser;

    /**
     * Unscaled PlantUML image; zooming always rescales from this original rather than from the
     * currently displayed icon, so repeated zoom steps do not compound.
     */
    private ImageIcon diagramImage;

    private double chartZoomLevel;

    /**
     * The filled-in Mermaid page, kept so the page can be loaded again after its height is
     * corrected on builds without browser reload support.
     */
    private String chartPageHtml;

    /**
     * These flags live on the outer component, so the zoom telemetry events are sent at most once
     * per code block even though both toolbars can zoom.
     */
    private Boolean hasZoomInTelemetry = false;

    private Boolean hasZoomOutTelemetry = false;

    /**
     * First-round chat tasks for which needDiffButton adds the diff action to the toolbar.
     */
    private static Set<String> DIFF_TASK_SET = new HashSet<String>() {{
        add(ChatTaskEnum.CODE_GENERATE_COMMENT.getName());
        add(ChatTaskEnum.OPTIMIZE_CODE.getName());
    }};

    /**
     * Maximum height in pixels of the scroll area; zero or less means no cap, and when the content
     * is taller than a positive cap the vertical scrollbar is enabled instead.
     */
    private int limitCodeBlockHeight = 0;

    private SessionTypeEnum sessionType;

    private CosyService cosyService;

    /**
     * State of the current apply: the first value is the apply id, the second is true once the
     * result has been shown; a null reference means no apply is in flight, which also stops the
     * timeout timer on its next tick.
     */
    private AtomicReference<Pair<String, Boolean>> applyResultPair = new AtomicReference<>();

    /**
     * Inline diff shown in the target file for the last finished apply; it is disposed before a
     * new apply starts or when stopApplyOrDisposeDiffRenderer is called.
     */
    private InEditorDiffRenderer inEditorDiffRenderer;


    /**
     * Builds the card, wires mouse and resize listeners, creates both toolbars when an answer
     * panel is given, renders any initial content and subscribes to language changes and, if a
     * target file path is known, to apply results. The toolbars must exist before the first
     * updateText so that it can reveal and update them.
     */
    public CodeMarkdownHighlightComponent(
            Project project,
            String content,
            String language,
            String filePath,
            JComponent parentComponent,
            GenerateAnswerPanel generateAnswerPanel,
            int limitCodeBlockHeight,
            boolean isCompleted,
            @Nullable List<ChatContextTag> contextTags
    ) {
        // The fence language is lower-cased before use, so later checks such as the chart language
        // list and the shell list compare in lower case.
        this.languageName = language;
        if (languageName != null) {
            this.languageName = languageName.toLowerCase();
        }

        this.project = project;
        this.contextTags = contextTags;
        this.parentComponent = parentComponent;
        this.generateAnswerPanel = generateAnswerPanel;
        this.sessionType = generateAnswerPanel.getSessionType();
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

        // 编辑区域
        codeTextPane = new CodeTextPane(project, content, languageName, this.chatTask, this.requestId, this.sessionId);

        contentPane.setBackground(ColorUtil.getChatCardChildBackgroundColor());
        // 增加外边距
        contentPane.setBorder(JBUI.Borders.empty(0, 12));
        contentPane.add(basePane, BorderLayout.CENTER);
        basePane.putClientProperty(CODE_PANE_PROPERTIES_KEY, true);
        parentComponentSize = parentComponent.getSize();
        // Overridden preferred size: with no child the panel's normal size is returned; otherwise
        // the first child's preferred width and height are used as they are.
        this.chartPanel = new JPanel(new BorderLayout()) {
            @Override
            public Dimension getPreferredSize() {
                Dimension size = super.getPreferredSize();
                if (ArrayUtils.isEmpty(chartPanel.getComponents())) {
                    return size;
                }
                Component child = chartPanel.getComponent(0);
                return new Dimension(child.getPreferredSize().width, child.getPreferredSize().height);
            }
        };
        this.chartPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        this.chartPanel.setBackground(codeTextPane.getBackground());
        // Preferred size follows the live parent width minus the 24 px horizontal gap and the view
        // height plus 4 px, capped by the limit. Example: a 300 px view with a limit of 200 gives
        // 304, which is capped to 200, and a 600 px wide parent gives a width of 576.
        this.codeBlockScrollPane = new JBScrollPane(10) {
            @Override
            public Dimension getPreferredSize() {
                Dimension size = super.getPreferredSize();
                Dimension parentSize = parentComponent.getSize();
                int height = size.height + SCROLL_HEIGHT_PADDING;
                if (limitCodeBlockHeight > 0 && height > limitCodeBlockHeight) {
                    height = limitCodeBlockHeight;
                }
                return new Dimension(parentSize.width - HGAP, height);
            }
        };
        codeTextPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, HGAP));
        codeBlockScrollPane.setViewportView(codeTextPane);
        codeBlockScrollPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        // The constructor shows the horizontal scrollbar at all times; switchToCodeView later
        // relaxes this to as-needed.
        codeBlockScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);

        // The vertical scrollbar is offered only when the code is taller than a positive height
        // limit; otherwise the outer conversation does the vertical scrolling.
        Dimension editSize = codeTextPane.getPreferredSize();
        if (limitCodeBlockHeight > 0 && editSize.height > limitCodeBlockHeight) {
            codeBlockScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        } else {
            codeBlockScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        }

        // 编辑区域选文后拖动 实现以外部scrollPane为主的自动滚动
        codeTextPane.addMouseMotionListener(new MouseMotionAdapter() {
            // Last pointer Y, seeded by mouse moves and updated on each drag; -1 until the first
            // event.
            private int lastMouseY = -1;

            @Override
            public void mouseDragged(MouseEvent e) {
                if (codeTextPane.getVisibleRect().contains(e.getPoint())) {
                    lastMouseY = e.getY();
                } else {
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
                    lastMouseY = handleTextDragEvent(project, e, lastMouseY, scrollPane);
                }
            }

            @Override
            public void mouseMoved(MouseEvent e) {
                lastMouseY = e.getY();
            }
        });

        codeTextPane.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // A double click copies the current selection of the code pane through its own
                // copy action and shows a toast next to it.
                if (e.getClickCount() == 2) {
                    // 双击复制并提示
                    codeTextPane.copy();
                    NotificationFactory.showToast(codeTextPane, LingmaIcons.AcceptIcon,
                            CosyBundle.message("notifications.code.btn.copied"));
                }
            }
        });

        layeredPane.add(codeBlockScrollPane, JLayeredPane.DEFAULT_LAYER);
        // Without an answer panel no toolbars are built, and updateText then skips its toolbar
        // updates because both toolbar fields stay null.
        if (generateAnswerPanel != null) {
            initToolbar(languageName, filePath);
            initFloatToolbar(languageName, filePath);
        }
        // Initial render; blank content leaves the fixed toolbar hidden, and a later updateText
        // call makes it visible once text arrives.
        if (StringUtils.isNotBlank(content)) {
            updateText(content, languageName, this.isCompleted);
        }
        // Children of the toolbar and the layered pane are made non-opaque so the base panel's
        // editor background, set just after, shows through them.
        SwingUtil.foreachChildComponent(fixedToolbarPane.toolbarPane, cp -> cp.setOpaque(false));
        SwingUtil.foreachChildComponent(layeredPane, cp -> cp.setOpaque(false));

        basePane.add(layeredPane, BorderLayout.CENTER);
        SwingUtil.setComponentBackgroudColor(basePane, ColorUtil.getEditorBackgroundColor());
        // On resize the layered pane and scroll pane bounds are recomputed from the parent's new
        // width, since the layered pane does no layout of its own.
        basePane.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                updateLayerLocation();
                basePane.revalidate();
                basePane.repaint();
            }
        });

        // Inline chat code panes carry this client property; it is read elsewhere and not in this
        // class.
        if (this.sessionType == SessionTypeEnum.INLINE) {
            codeTextPane.putClientProperty("AuxEditorComponent", true);
        }

        // 语言切换
        MessageBusConnection messageBusConnection = project.getMessageBus().connect();
        messageBusConnection.subscribe(LanguageChangedNotifier.LANGUAGE_CHANGED_NOTIFIER, this::updateUiTexts);
        // The apply result subscription mirrors the apply button, which ToolbarPane creates only
        // when a non-blank target file path is given.
        if (StringUtils.isNotBlank(filePath)) {
            messageBusConnection.subscribe(ChatCodeChangeApplyFinishNotifier.CHAT_CODE_CHANGE_APPLY_NOTIFICATION, this::applyFinishNotify);
        }
    }


    /**
     * Runs on a language change notification and re-reads tooltip texts from the bundle for
     * whichever toolbars exist.
     */
    private void updateUiTexts() {
        if (null != fixedToolbarPane) {
            updateToolbarUiTexts(fixedToolbarPane);
        }
        if (null != floatToolbarPane) {
            updateToolbarUiTexts(floatToolbarPane);
        }
    }

    private void updateToolbarUiTexts(ToolbarPane toolbarPane) {
        toolbarPane.copyLabel.setToolTipText(CosyBundle.message("markdown.code.toolbar.copy"));
        toolbarPane.insertLabel.setToolTipText(CosyBundle.message("markdown.code.toolbar.insert"));
        toolbarPane.newLabel.setToolTipText(CosyBundle.message("markdown.code.toolbar.newFile"));
        toolbarPane.expandLabel.setToolTipText(CosyBundle.message("markdown.code.toolbar.expand"));
        // The apply, execute and diff labels are optional and may still be null, so each is
        // checked before its tooltip is updated.
        if (null != toolbarPane.applyLabel) {
            toolbarPane.applyLabel.setToolTipText(CosyBundle.message("markdown.code.toolbar.apply"));
        }
        if (null != toolbarPane.executeLabel) {
            toolbarPane.executeLabel.setToolTipText(CosyBundle.message("markdown.code.toolbar.execute"));
        }
        if (null != toolbarPane.diffLabel) {
            toolbarPane.diffLabel.setToolTipText(CosyBundle.message("markdown.code.toolbar.diff"));
        }
    }

    /**
     * Builds the apply button's click handler. It resolves the target file, checks it lies inside
     * the project base directory, saves the document and then, off the UI thread, sends the code
     * to the service with a fresh apply id and starts the timeout timer. The result returns
     * through applyFinishNotify.
     */
    MouseAdapter applyClickAdapter(String applyFilePath, String language, String sessionType, String chatMode) {
        return new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                // A second click while an apply is pending (pair present, finished flag not true)
                // is ignored and only logged.
                if (null != applyResultPair.get() && BooleanUtils.isNotTrue(applyResultPair.get().getSecond())) {
                    LOG.warn("Apply Label is applying, apply id=" + applyResultPair.get().getFirst());
                    return;
                }

                if (null != inEditorDiffRenderer) {
                    inEditorDiffRenderer.dispose();
                }

                // The path is first tried as given; a relative path that does not resolve is then
                // retried against the project base directory, for example "src/A.java" becomes
                // base directory plus "src/A.java".
                File ioFile = new File(applyFilePath);
                VirtualFile file = VfsUtil.findFileByIoFile(ioFile, true);

                // 如果绝对路径找不到文件，尝试将其作为相对于工作空间的路径处理
                if (file == null && !ioFile.isAbsolute()) {
                    String projectBaseDir = ProjectUtils.getProjectBaseDir(project);
                    if (projectBaseDir != null) {
                        File resolvedFile = new File(projectBaseDir, applyFilePath);
                        file = VfsUtil.findFileByIoFile(resolvedFile, true);
                        if (file != null) {
                            LOG.info("Resolved relative path '" + applyFilePath + "' to workspace file: " + resolvedFile.getAbsolutePath());
                        }
                    }
                }

                if (file == null) {
                    LOG.warn("getApplyLabel file not found:" + applyFilePath);
                    NotificationFactory.showToast((JComponent) evt.getComponent(),
                            MessageType.ERROR,
                            CosyBundle.message("notifications.not.found.file"));
                    return;
                }

                // 限制只能应用到工作空间（workspace）中的文件
                String projectBaseDir = ProjectUtils.getProjectBaseDir(project);
                if (projectBaseDir != null) {
                    String resolvedFilePath = file.getPath().replace('/', File.separatorChar);
                    String baseDirNormalized = projectBaseDir.replace('/', File.separatorChar);
                    String workspacePrefix = baseDirNormalized.endsWith(File.separator)
                            ? baseDirNormalized : baseDirNormalized + File.separator;
                    if (!resolvedFilePath.equals(baseDirNormalized) && !resolvedFilePath.startsWith(workspacePrefix)) {
                        LOG.warn("getApplyLabel file not in workspace: " + resolvedFilePath + ", workspace: " + baseDirNormalized);
                        NotificationFactory.showToast((JComponent) evt.getComponent(),
                                MessageType.ERROR,
                                CosyBundle.message("notifications.file.not.in.workspace"));
                        return;
                    }
                }

                // Effectively final copy of the resolved file so it can be captured by the lambdas
                // below.
                VirtualFile resolvedFile = file;
                // Document lookup runs inside a read action as the platform requires for document
                // access.
                Document document = ApplicationManager.getApplication().runReadAction((Computable<Document>) () ->
                        FileDocumentManager.getInstance().getDocument(resolvedFile));
                if (document == null) {
                    LOG.warn("getApplyLabel document not found:" + applyFilePath);
                    NotificationFactory.showToast((JComponent) evt.getComponent(),
                            MessageType.ERROR,
                            CosyBundle.message("notifications.not.found.file"));
                    return;
                }

                // Unsaved editor changes are written to disk before the apply request is built, so
                // the file on disk matches what the user sees in the editor.
                FileDocumentManager.getInstance().saveDocument(document);

                // The request is prepared on a background thread so the click handler returns at
                // once.
                CompletableFuture.runAsync(() -> {
                    ChatCodeChangeApplyParam chatCodeChangeApplyParam = new ChatCodeChangeApplyParam();
                    chatCodeChangeApplyParam.setApplyId(UUID.randomUUID().toString());
                    chatCodeChangeApplyParam.setProjectPath(ProjectUtils.getProjectBaseDir(project));
                    chatCodeChangeApplyParam.setFilePath(applyFilePath);
                    chatCodeChangeApplyParam.setLanguage(language);
                    chatCodeChangeApplyParam.setCodeEdit(codeTextPane.getText());
                    chatCodeChangeApplyParam.setRequestId(requestId);
                    chatCodeChangeApplyParam.setSessionId(sessionId);
                    chatCodeChangeApplyParam.setSessionType(sessionType);
                    chatCodeChangeApplyParam.setMode(chatMode);
                    // The pending marker is stored before the request is sent, so the click guard
                    // and applyFinishNotify can match the result by this apply id.
                    applyResultPair.set(new Pair<>(chatCodeChangeApplyParam.getApplyId(), false));
                    updateToolbarApplyLabelIcons(LingmaIcons.StatusBarLoadingIcon);
                    ChatAskApplyDiffHandler.addChatAskApplyDiffHandler(project, applyFilePath, CodeMarkdownHighlightComponent.this);
                    // The service call runs on a further background task, so the timeout timer and
                    // telemetry below start without waiting for the call to return.
                    CompletableFuture.runAsync(() -> cosyService.chatCodeChangeApply(project, chatCodeChangeApplyParam));
                    scheduleApplyTimeout(chatCodeChangeApplyParam.getApplyId(), applyResultPair);
                    TelemetryService.getInstance().telemetryChatAskApply(project, requestId, sessionId, resolvedFile.getPresentableUrl());
                });
            }
        };
    }

    /**
     * Polls the shared pair every 5000 ms. A matching id marked finished stops the timer. A
     * matching id still pending after more than 25 ticks is cleared and the apply icon restored. A
     * pair that was cleared or replaced by another apply also stops this timer.
     */
    private void scheduleApplyTimeout(String applyId, AtomicReference<Pair<String, Boolean>> applyResultPair) {
        AtomicInteger counter = new AtomicInteger(0);
        Timer timer = new Timer(ASK_APPLY_RESULT_CHECK_INTERVAL, evt -> {
            counter.incrementAndGet();
            Pair<String, Boolean> currentPair = applyResultPair.get();
            if (null != currentPair && applyId.equals(currentPair.getFirst())) {
                if (Boolean.TRUE.equals(currentPair.getSecond())) {
                    ((Timer) evt.getSource()).stop();
                    return;
                }
                // The counter is incremented before this test, so the timeout fires on tick 26,
                // about 130 seconds after start.
                if (counter.get() > ASK_APPLY_RESULT_CHECK_COUNT) {
                    applyResultPair.set(null);
                    updateToolbarApplyLabelIcons(LingmaIcons.ApplyBlueIcon);
                    ((Timer) evt.getSource()).stop();
                }
            } else {
                ((Timer) evt.getSource()).stop();
            }
        });
        timer.setRepeats(true);
        timer.start();
    }

    /**
     * Handles an apply result from the message bus. Results are dropped when nothing is pending,
     * when the apply id differs from the pending one, or when that id was already shown, so a late
     * or foreign result cannot open a diff.
     */
    void applyFinishNotify(ChatCodeChangeApplyResult result) {
        Pair<String, Boolean> oldApplyResult = applyResultPair.get();
        if (null == oldApplyResult) {
            LOG.debug("applyFinishNotify oldApplyResult is null&result=" + JSON.toJSONString(result));
            return;
        }
        if (!oldApplyResult.getFirst().equals(result.getApplyId())) {
            LOG.debug("applyFinishNotify not same applyId=" + oldApplyResult.getFirst() + "&result=" + JSON.toJSONString(result));
            return;
        }
        if (BooleanUtils.isTrue(oldApplyResult.getSecond())) {
            LOG.debug("applyFinishNotify the applyId has finished apply, applyId=" + oldApplyResult.getFirst() + "&result=" + JSON.toJSONString(result));
            return;
        }
        // The file type is picked from the extension and falls back to plain text when the
        // extension is blank or unknown; the current document text is captured as the diff's
        // original side.
        ApplicationManager.getApplication().runReadAction(() -> {
            VirtualFile file = VfsUtil.findFileByIoFile(new File(result.getFilePath()), true);
            if (file == null) {
                LOG.warn("applyFinishNotify file not found:" + result.getFilePath());
                return;
            }
            String fileExtension = file.getExtension();
            FileType fileType = null;
            if (!StringUtils.isBlank(fileExtension)) {
                fileType = FileTypeRegistry.getInstance().getFileTypeByExtension(fileExtension);
            }
            if (null == fileType || fileType instanceof UnknownFileType) {
                fileType = FileTypes.PLAIN_TEXT;
            }
            Document document = FileDocumentManager.getInstance().getDocument(file);
            if (null == document) {
                LOG.warn("applyFinishNotify document is null, filePath=" + result.getFilePath());
                return;
            }
            String originalText = document.getText();
            FileType finalFileType = fileType;
            VirtualFile finalFile = file;
            String finalOriginalText = originalText;
            // Editor work runs later on the UI thread: the file is opened and focused, and the
            // selected editor receives the inline diff of the original text against the returned
            // code with line separators turned into "\n".
            ApplicationManager.getApplication().invokeLater(() -> {
                FileEditorManager.getInstance(project).openFile(finalFile, true);
                Editor editor = FileEditorManager.getInstance(project).getSelectedTextEditor();
                if (null == editor) {
                    LOG.warn("applyFinishNotify editor is null, filePath=" + result.getFilePath());
                    return;
                }
                inEditorDiffRenderer = InEditorDiffRenderer.create(editor, project, finalFileType, 0, finalOriginalText,
                        requestId, sessionId, null);
                inEditorDiffRenderer.renderInlineDiffs(DocumentUtils.convertSeparatorToSlashN(result.getApplyCode()));
                // Marking the id as finished stops the timeout timer on its next tick and lets the
                // apply button accept clicks again.
                applyResultPair.set(new Pair<>(oldApplyResult.getFirst(), true));
                updateToolbarApplyLabelIcons(LingmaIcons.ApplyBlueIcon);
            });
        });
    }

    /**
     * Sets the same icon on the apply label of both toolbars when present, such as the loading
     * icon while pending and the apply icon when done.
     */
    private void updateToolbarApplyLabelIcons(Icon icon) {
        if (null != fixedToolbarPane && null != fixedToolbarPane.applyLabel) {
            fixedToolbarPane.applyLabel.setIcon(icon);
        }
        if (null != floatToolbarPane && null != floatToolbarPane.applyLabel) {
            floatToolbarPane.applyLabel.setIcon(icon);
        }
    }

    /**
     * Cancels a pending apply by clearing the pair, which makes the timeout timer stop on its next
     * tick and makes any later result for that id be ignored; an existing inline diff is disposed
     * on the UI thread.
     */
    public void stopApplyOrDisposeDiffRenderer() {
        if (null != applyResultPair.get() && (!applyResultPair.get().getSecond())) {
            applyResultPair.set(null);
            updateToolbarApplyLabelIcons(LingmaIcons.ApplyBlueIcon);
        }
        if (null != inEditorDiffRenderer) {
            ApplicationManager.getApplication().invokeLater(() -> inEditorDiffRenderer.dispose());
        }
    }

    /**
     * The floating toolbar is a second ToolbarPane with its own labels and listeners. It is shown
     * when the pointer enters the code or when the conversation is scrolled while the pointer
     * hovers over it.
     */
    private void initFloatToolbar(String language, String filePath) {
        floatToolbarPane = new ToolbarPane(project, language, filePath,
                generateAnswerPanel == null ? null :
                        generateAnswerPanel.getGenerateContentForm().getQuestionCodeWithExt(), this.chatTask);
        SwingUtil.setComponentBackgroudColor(floatToolbarPane.getToolbarPane(), ColorUtil.getEditorBackgroundColor());
        codeTextPane.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                showFloatToolbar(e);
            }

            @Override
            public void mouseExited(MouseEvent e) {
                // Leaving the code pane hides the floating toolbar unless the pointer moved onto
                // the toolbar itself, which sits above the code in the layered pane.
                if (showFloatToolbar) {
                    Rectangle rectangle = new Rectangle(floatToolbarPane.getToolbarPane().getLocationOnScreen(),
                            floatToolbarPane.getToolbarPane().getSize());
                    if (!rectangle.contains(e.getLocationOnScreen())) {
                        hideFloatToolbar();
                    }
                }
            }
        });
        // The main conversation scroll pane is looked up by session type: chat, assistant and
        // inline have their own keys, and every other type uses the developer key.
        JBScrollPane scrollPane;
        if (SessionTypeEnum.CHAT.equals(this.sessionType)) {
            scrollPane = (JBScrollPane) SwingManager.INSTANCE.getComponent(project, "CHAT_MAIN_VERTICAL_SCROLLBAR_KEY");
        } else if (SessionTypeEnum.ASSISTANT.equals(this.sessionType)) {
            scrollPane = (JBScrollPane) SwingManager.INSTANCE.getComponent(project, "AI_COMPOSER_MAIN_VERTICAL_SCROLLBAR_KEY");
        } else if (SessionTypeEnum.INLINE.equals(this.sessionType)) {
            scrollPane = (JBScrollPane) SwingManager.INSTANCE.getComponent(project, "INLINE_CHAT_MAIN_VERTICAL_SCROLLBAR_KEY");
        } else {
            scrollPane = (JBScrollPane) SwingManager.INSTANCE.getComponent(project, "AI_DEVELOPER_MAIN_VERTICAL_SCROLLBAR_KEY");
        }

        // 滚动hover讯息流时展示编辑区域浮层工具条
        scrollPane.addMouseWheelListener(e -> {
            if (showFloatToolbar) {
                if (showCode) {
                    if (codeTextPane.isShowing() && isShowFloatToolbar(e, scrollPane)) {
                        Dimension size = fixedToolbarPane.getToolbarPane().getSize();
                        // The offset is the scroll pane top minus the code pane top in screen
                        // coordinates: with the scroll pane at y=100 and the code pane at y=40,
                        // the toolbar is placed at y=60 inside the layered pane, pinned to the
                        // visible top.
                        floatToolbarPane.getToolbarPane().setBounds(0, scrollPane.getLocationOnScreen().y - codeTextPane.getLocationOnScreen().y, size.width, size.height);
                        layeredPane.revalidate();
                        layeredPane.repaint();
                    } else {
                        hideFloatToolbar();
                    }
                } else {
                    if (!chartPanel.isShowing() || !isShowFloatToolbarForChart(e, scrollPane)) {
                        hideFloatToolbar();
                    }
                }
            } else {
                showFloatToolbar(e);
            }
        });
    }

    /**
     * Removes the floating toolbar from the popup layer; the flag check makes repeated calls
     * harmless.
     */
    private void hideFloatToolbar() {
        if (!showFloatToolbar) {
            return;
        }
        layeredPane.remove(floatToolbarPane.getToolbarPane());
        layeredPane.revalidate();
        layeredPane.repaint();
        showFloatToolbar = false;
    }

    /**
     * Shows the floating toolbar when the code view is active, the code pane is on screen, the
     * toolbar is not already shown, and isShowFloatToolbar accepts the pointer position.
     */
    private void showFloatToolbar(MouseEvent e) {
        if (!showCode) {
            return;
        }

        JBScrollPane scrollPane;
        if (SessionTypeEnum.CHAT.equals(this.sessionType)) {
            scrollPane = (JBScrollPane) SwingManager.INSTANCE.getComponent(project, "CHAT_MAIN_VERTICAL_SCROLLBAR_KEY");
        } else if (SessionTypeEnum.ASSISTANT.equals(this.sessionType)) {
            scrollPane = (JBScrollPane) SwingManager.INSTANCE.getComponent(project, "AI_COMPOSER_MAIN_VERTICAL_SCROLLBAR_KEY");
        } else if (SessionTypeEnum.INLINE.equals(this.sessionType)) {
            scrollPane = (JBScrollPane) SwingManager.INSTANCE.getComponent(project, "INLINE_CHAT_MAIN_VERTICAL_SCROLLBAR_KEY");
        } else {
            scrollPane = (JBScrollPane) SwingManager.INSTANCE.getComponent(project, "AI_DEVELOPER_MAIN_VERTICAL_SCROLLBAR_KEY");
        }

        if (showCode) {
            if (showFloatToolbar) {
                return;
            }
            if (!codeTextPane.isShowing()) {
                return;
            }
            if (!isShowFloatToolbar(e, scrollPane)) {
                return;
            }
        } else {
            if (showFloatToolbar) {
                return;
            }
            if (!chartPanel.isShowing()) {
                return;
            }
            if (!isShowFloatToolbarForChart(e, scrollPane)) {
                return;
            }
        }

        showFloatToolbar = true;
        // The floating toolbar takes the fixed toolbar's current size so both look the same.
        layeredPane.add(floatToolbarPane.getToolbarPane(), JLayeredPane.POPUP_LAYER);
        Dimension size = fixedToolbarPane.getToolbarPane().getSize();
        try {
            if (showCode) {
                floatToolbarPane.getToolbarPane().setBounds(0,
                        scrollPane.getLocationOnScreen().y - codeTextPane.getLocationOnScreen().y, size.width, size.height);
            } else {
                floatToolbarPane.getToolbarPane().setBounds(0,
                        scrollPane.getLocationOnScreen().y - chartPanel.getLocationOnScreen().y, size.width, size.height);
            }
        } catch (Exception ex) {
            LOG.warn("showFloatToolbar error", ex);
        }
        layeredPane.revalidate();
    }

    /**
     * Accepts only when the code pane's top is at least 2 px above the scroll pane's top and its
     * bottom is still below it, and the pointer lies in the part of the code still visible.
     * Example: scroll top 100, code top 40, height 300: the area is 240 px tall starting at the
     * scroll pane's top.
     */
    private boolean isShowFloatToolbar(MouseEvent e, JBScrollPane scrollPane) {
        try {
            if (codeTextPane.getLocationOnScreen().y - scrollPane.getLocationOnScreen().y > -2
                    || (codeTextPane.getLocationOnScreen().y + codeTextPane.getHeight() - scrollPane.getLocationOnScreen().y < 0)) {
                return false;
            }
        } catch (Exception locationException) {
            LOG.warn("getLocationOnScreen error", locationException);
            return true;
        }
        // scrollPane视窗底部离codeTextPane底部的距离
        Dimension editorDimensions = codeTextPane.getSize();
        Dimension size = new Dimension(editorDimensions.width,
                editorDimensions.height - scrollPane.getLocationOnScreen().y + codeTextPane.getLocationOnScreen().y);
        Rectangle rectangle = new Rectangle(scrollPane.getLocationOnScreen(), size);
        return rectangle.contains(e.getLocationOnScreen());
    }

    /**
     * Same test as isShowFloatToolbar, applied to the chart panel, without the exception fallback.
     */
    private boolean isShowFloatToolbarForChart(MouseEvent e, JBScrollPane scrollPane) {
        if (chartPanel.getLocationOnScreen().y - scrollPane.getLocationOnScreen().y <= -2
                && (chartPanel.getLocationOnScreen().y + chartPanel.getHeight() - scrollPane.getLocationOnScreen().y >= 0)) {
            Dimension chartPanelDimensions = chartPanel.getSize();
            // scrollPane视窗底部离chartPanel底部的距离
            Dimension size = new Dimension(chartPanelDimensions.width,
                    chartPanelDimensions.height - scrollPane.getLocationOnScreen().y + chartPanel.getLocationOnScreen().y);
            Rectangle rectangle = new Rectangle(scrollPane.getLocationOnScreen(), size);
            if (!rectangle.contains(e.getLocationOnScreen())) {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }


    /**
     * Builds the fixed toolbar on top of the base panel; for inline chat answers the action area
     * keeps only the copy button.
     */
    private void initToolbar(String language, String filePath) {
        // 工具条
        fixedToolbarPane = new ToolbarPane(project, language, filePath,
                generateAnswerPanel == null ? null :
                        generateAnswerPanel.getGenerateContentForm().getQuestionCodeWithExt(), this.chatTask);
        SwingUtil.foreachChildComponent(fixedToolbarPane.toolbarPane, cp -> cp.setOpaque(false));
        basePane.add(fixedToolbarPane.toolbarPane, BorderLayout.NORTH);

        if (generateAnswerPanel instanceof InlineChatAnswerPanel) {
            fixedToolbarPane.actionPanel.removeAll();
            fixedToolbarPane.actionPanel.add(fixedToolbarPane.copyLabel);
        }

        // 初始隐藏, 有内容时由updateText显示
        fixedToolbarPane.toolbarPane.setVisible(false);
    }

    /**
     * 是否需要新建单测
     */
    private boolean needTestcaseNewFileButton() {
        // True only for generate-testcase chats; the new-file button passes this flag on and tags
        // its telemetry with the testcase scene.
        if (generateAnswerPanel == null || generateAnswerPanel.getGenerateContentForm() == null) {
            return false;
        }

        return ChatTaskEnum.GENERATE_TESTCASE.getName().equals(generateAnswerPanel.getChatTask());
    }

    /**
     * 是否需要显示diff按钮
     */
    private boolean needDiffButton() {
        // The diff button is added only while the first round of the chat is still being processed
        // and that round's task is in DIFF_TASK_SET.
        if (generateAnswerPanel == null || generateAnswerPanel.getGenerateContentForm() == null) {
            return false;
        }

        BaseChatPanel form = generateAnswerPanel.getGenerateContentForm();
        // 仅首轮处理中且指定任务才显示按钮
        return (form.isFirstRoundChatProcessing()) && DIFF_TASK_SET.contains(form.getFirstRoundTask());
    }

    /**
     * 是否全行插入
     */
    private boolean needFullLineInsert() {
        // Full-line insertion applies to comment-generation chats, whose output replaces whole
        // lines of the selection.
        return isCommentGenerate();
    }

    private boolean isCommentGenerate() {

        if (generateAnswerPanel == null || generateAnswerPanel.getGenerateContentForm() == null) {
            return false;
        }

        BaseChatPanel form = generateAnswerPanel.getGenerateContentForm();

        return ChatTaskEnum.CODE_GENERATE_COMMENT.getName().equals(form.getFirstRoundTask());
    }

    /**
     * Refreshes both toolbars for the new language and text, then chooses the view: a completed
     * block in a previewable chart language is drawn as a chart, and everything else, including
     * chart code still streaming, is shown as code. The switch icon is updated last.
     */
    @Override
    public void updateText(String s, String language, boolean isCompleted) {
        this.isCompleted = isCompleted;
        // 先更新工具条
        if (null != fixedToolbarPane) {
            if (fixedToolbarPane.langLabel != null && StringUtils.isNotBlank(language)) {
                fixedToolbarPane.updateLanguage(language);
                fixedToolbarPane.updateSwitchViewPopupPanel();
            }
            if (fixedToolbarPane.toolbarPane != null && StringUtils.isNotBlank(s)) {
                fixedToolbarPane.toolbarPane.setVisible(true);

                // The apply button stays hidden while the block streams and appears once the block
                // is completed.
                if (isCompleted && null != fixedToolbarPane.applyLabel && !fixedToolbarPane.applyLabel.isVisible()) {
                    fixedToolbarPane.applyLabel.setVisible(true);
                }
                // The execute button is created lazily, once, when the block completes, since it
                // depends on the language and on the project's terminal shell.
                if (isCompleted && null == fixedToolbarPane.executeLabel) {
                    fixedToolbarPane.configExecuteLabel(project, language, this.chatTask);
                }
            }
        }
        if (null != floatToolbarPane) {
            if (floatToolbarPane.langLabel != null && StringUtils.isNotBlank(language)) {
                floatToolbarPane.updateLanguage(language);
                floatToolbarPane.updateSwitchViewPopupPanel();
            }
            if (isCompleted && null != floatToolbarPane.applyLabel && !floatToolbarPane.applyLabel.isVisible()) {
                floatToolbarPane.applyLabel.setVisible(true);
            }
            if (isCompleted && null == floatToolbarPane.executeLabel) {
                floatToolbarPane.configExecuteLabel(project, language, this.chatTask);
            }
        }

        // The raw text is stored before rendering so the view switches later re-render this exact
        // text.
        content = s;
        boolean canDisplayChartView = canDisplayChartView(language);
        if (canDisplayChartView && isCompleted) {
            // 图像
            showCode = false;
            showGraph(s, language);
            updateChartViewActionVisibility(showCode, language);
        } else {
            showCode = true;
            showCodeContent(s, language);
        }
        updateSwitchViewLabel();
    }

    /**
     * Does nothing until the block is complete; then the switch icon shows code or preview to
     * match showCode.
     */
    private void updateSwitchViewLabel() {
        if (!isCompleted) {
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
     * Returns whether the chart view can be shown; when a completed block's language is in the
     * chart list but preview is not possible here, an "unsupport" preview result is reported on
     * each such call.
     */
    private boolean canDisplayChartView(String language) {
        Boolean ifDisplayChartView = checkIfDisplayChartView(language);
        LOG.info("canDisplayChartView, language: " + language + ", ifDisplayChartView: " + ifDisplayChartView);
        if (ifDisplayChartView) {
            return true;
        }
        // 支持图表(非折叠且完成)但不支持预览
        if (BooleanUtils.isTrue(isCompleted)
                && CodeMarkdownRenderUtils.LANGUAGE_SUPPORT_CHART.contains(language)) {
            TelemetryService.getInstance().telemetryChatPreviewResult(project, requestId, this.chatTask, language, "unsupport");
        }
        return false;
    }

    /**
     * Draws the chart for the text: PlantUML becomes an image, other chart languages become a
     * Mermaid page sized to the scroll pane's preferred width. The result replaces any previous
     * chart in chartPanel.
     */
    private void showGraph(String s, String language) {
        LOG.info("showGraph, text: " + s + ", language: " + language);
        // 根据当前配色方案判断是否为暗色主题
        EditorColorsScheme editorColorsScheme = EditorColorsManager.getInstance().getGlobalScheme();
        // The scheme counts as dark when it defines no read-only fragment background color, and
        // that flag selects the PlantUML rendering variant.
        boolean isDarkScheme = editorColorsScheme.getColor(EditorColors.READONLY_FRAGMENT_BACKGROUND_COLOR) == null;

        Object graph;
        if (language.equalsIgnoreCase("plantuml")) {
            diagramImage = CodeMarkdownRenderUtils.renderPlantUml(s, isDarkScheme);
            graph = diagramImage;
        } else {
            graph = renderMermaid(s, codeBlockScrollPane.getPreferredSize().width, language);
        }

        // 渲染具体的图表
        showCode = false;
        // Old chart content is removed first; when rendering yields nothing the panel stays empty
        // and the viewport is left unchanged.
        chartPanel.removeAll();
        if (null != graph) {
           // An image is wrapped in its own scroll pane around a label; doZoomPage later unwraps
           // this same structure to rescale the label's icon.
           if(graph instanceof ImageIcon) {
               JLabel iconLabel = new JLabel((ImageIcon) graph);
               chartPanel.add(new JBScrollPane(iconLabel), BorderLayout.CENTER);
            } else {
                chartPanel.add((JComponent) graph, BorderLayout.CENTER);
            }
            showChartDiagram();
        }
    }

    /**
     * Puts chartPanel into the viewport and sizes the scroll pane and layered pane from its
     * preferred size. Example: a 500 px chart with a 300 px limit gives 504, which is capped to
     * 300 with the vertical scrollbar enabled.
     */
    private void showChartDiagram() {
        codeBlockScrollPane.setViewportView(chartPanel);
        Dimension parentSize = parentComponentSize;
        Dimension editSize = chartPanel.getPreferredSize();
        if (limitCodeBlockHeight > 0 && editSize.height > limitCodeBlockHeight) {
            codeBlockScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        } else {
            codeBlockScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        }

        // 强制schedule canvas 大小需要和mermaid容器一致
        chartPanel.setSize(editSize);
        int height = editSize.height + SCROLL_HEIGHT_PADDING;
        if (limitCodeBlockHeight > 0 && height > limitCodeBlockHeight) {
            height = limitCodeBlockHeight;
            codeBlockScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        }
        codeBlockScrollPane.setPreferredSize(new Dimension(parentSize.width - HGAP, height));
        layeredPane.setPreferredSize(new Dimension(parentSize.width - HGAP, height));
        codeBlockScrollPane.setBounds(0, 0, parentSize.width - HGAP, height);
        layeredPane.revalidate();
    }

    /**
     * Re-highlights the text in the given language and resizes the scroll and layered panes to the
     * code height plus 4 px, capped by the limit, and the cached parent width minus 24 px.
     */
    private void showCodeContent(String s, String language) {
        codeTextPane.setLanguage(language);
        codeTextPane.setText(s);

        Dimension parentSize = parentComponentSize;
        Dimension editSize = codeTextPane.getPreferredSize();
        codeTextPane.setSize(editSize);
        int height = editSize.height + SCROLL_HEIGHT_PADDING;
        if (limitCodeBlockHeight > 0 && height > limitCodeBlockHeight) {
            height = limitCodeBlockHeight;
            codeBlockScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        }
        codeBlockScrollPane.setPreferredSize(new Dimension(parentSize.width - HGAP, height));
        layeredPane.setPreferredSize(new Dimension(parentSize.width - HGAP, height));
        codeBlockScrollPane.setBounds(0, 0, parentSize.width - HGAP, height);
        layeredPane.revalidate();
    }

    private void showGraph(Icon graph) {
        if (null != graph) {
            codeTextPane.setIcon(graph);

            showCode = false;

            Dimension parentSize = parentComponentSize;
            Dimension editSize = codeTextPane.getPreferredSize();
            codeTextPane.setSize(editSize);
            int height = editSize.height + SCROLL_HEIGHT_PADDING;
            if (limitCodeBlockHeight > 0 && height > limitCodeBlockHeight) {
                height = limitCodeBlockHeight;
                codeBlockScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
            }
            codeBlockScrollPane.setPreferredSize(new Dimension(parentSize.width - HGAP, height));
            layeredPane.setPreferredSize(new Dimension(parentSize.width - HGAP, height));
            codeBlockScrollPane.setBounds(0, 0, parentSize.width - HGAP, height);
            layeredPane.revalidate();
        }
    }

    /**
     * Builds the Mermaid page from the HTML template, loads it into a new embedded browser and
     * wires two channels back: a JS query forwarding wheel events, and a message router reporting
     * load results with the page height. Returns the browser component for chartPanel.
     */
    private JComponent renderMermaid(String s, int maxWidth, String language) {
        // The new-file prefix is stripped so it does not reach the diagram source.
        s = cleanTextCode(s);
        jbCefBrowser = new JBCefBrowser();
        JCefUtil.initCefSettings();

        final String COMMON_SCRIPT_PATH = "/js/mermaidPage.html";
        final Color textColor = ColorUtil.getTextForegroundColor();
        final Color auxiliaryColor = ColorUtil.getAuxiliaryForegroundColor();
        final Color cardBgColor = ColorUtil.getChatCardBackgroundColor();
        final Color lineColor = ColorUtil.getToolWindowBackgroundColor();
        final Color backgroundColor = ColorUtil.getEditorBackgroundColor();
        // Colors become six-digit hex without a leading mark: for example red 187, green 187, blue
        // 187 becomes "bbbbbb".
        final String textColorStr = String.format("%02x%02x%02x", textColor.getRed(), textColor.getGreen(), textColor.getBlue());
        final String auxiliaryColorStr = String.format("%02x%02x%02x", auxiliaryColor.getRed(), auxiliaryColor.getGreen(), auxiliaryColor.getBlue());
        final String cardBackgroundColorStr = String.format("%02x%02x%02x", cardBgColor.getRed(), cardBgColor.getGreen(), cardBgColor.getBlue());
        final String lineColorStr = String.format("%02x%02x%02x", lineColor.getRed(), lineColor.getGreen(), lineColor.getBlue());
        final String backgroundColorStr = String.format("%02x%02x%02x", backgroundColor.getRed(), backgroundColor.getGreen(), backgroundColor.getBlue());
        try {
            chartPageHtml = new String(Objects.requireNonNull(WelcomePanelUtil.class.getResourceAsStream(COMMON_SCRIPT_PATH)).readAllBytes());
            // The diagram source is XML-escaped before substitution, so characters such as < and &
            // in it enter the page as entities rather than markup.
            chartPageHtml = chartPageHtml.replace("${content}", StringUtil.escapeXmlEntities(s));
            chartPageHtml = chartPageHtml.replace("${cardBgColor}", cardBackgroundColorStr);
            chartPageHtml = chartPageHtml.replace("${textColor}", textColorStr);
            chartPageHtml = chartPageHtml.replace("${borderColor}", lineColorStr);
            // Both the lineColor and auxiliaryColor placeholders receive the auxiliary color,
            // while borderColor receives the tool window background color.
            chartPageHtml = chartPageHtml.replace("${lineColor}", auxiliaryColorStr);
            chartPageHtml = chartPageHtml.replace("${auxiliaryColor}", auxiliaryColorStr);
            chartPageHtml = chartPageHtml.replace("${backgroundColorStr}", backgroundColorStr);
            chartPageHtml = chartPageHtml.replace("${pageWidth}", String.valueOf(maxWidth) );
        } catch (IOException e) {
            // A missing template surfaces as a NullPointerException from requireNonNull, and a
            // read failure is rethrown unchecked.
            throw new RuntimeException(e);
        }

        JCefUtil.registerLifeSpanHandler(jbCefBrowser);

        jbCefBrowser.loadHTML(chartPageHtml);

        JBCefJSQuery mouseWheelQuery = JBCefJSQuery.create(jbCefBrowser);
        // Parses the wheel message by its markers: "Y:" is 2 chars, ",X:" is 3, ",scrollToTop:" 13
        // and ",scrollToBottom:" 16. Example:
        // "mousewheel:Y:-8.0,X:0.0,scrollToTop:false,scrollToBottom:true,clientHeight:..." gives
        // deltaY -8, deltaX 0, scrollToTop "false", scrollToBottom "true".
        mouseWheelQuery.addHandler(mouseWheelPosition -> {
            // mouseWheelPosition: mousewheel:Y:-8.0,X:0.0,scrollToTop:false,scrollToBottom:true,...
            int deltaYIndex = mouseWheelPosition.indexOf("Y:");
            int deltaXIndex = mouseWheelPosition.indexOf(",X:");
            int scrollToTopIndex = mouseWheelPosition.indexOf(",scrollToTop:");
            int scrollToBottomIndex = mouseWheelPosition.indexOf(",scrollToBottom:");
            int clientHeightIndex = mouseWheelPosition.indexOf(",clientHeight:");
            int deltaY = (int) Math.round(Double.valueOf(mouseWheelPosition.substring(deltaYIndex + 2, deltaXIndex)));
            int deltaX = (int) Math.round(Double.valueOf(mouseWheelPosition.substring(deltaXIndex + 3, scrollToTopIndex)));
            String scrollToTop = mouseWheelPosition.substring(scrollToTopIndex + 13, scrollToBottomIndex);
            String scrollToBottom = mouseWheelPosition.substring(scrollToBottomIndex + 16, clientHeightIndex);

            JBScrollPane scrollPane;
            if (SessionTypeEnum.CHAT.equals(this.sessionType)) {
                scrollPane = (JBScrollPane) SwingManager.INSTANCE.getComponent(project, "CHAT_MAIN_VERTICAL_SCROLLBAR_KEY");
            } else if (SessionTypeEnum.ASSISTANT.equals(this.sessionType)) {
                scrollPane = (JBScrollPane) SwingManager.INSTANCE.getComponent(project, "AI_COMPOSER_MAIN_VERTICAL_SCROLLBAR_KEY");
            } else if (SessionTypeEnum.INLINE.equals(this.sessionType)) {
                scrollPane = (JBScrollPane) SwingManager.INSTANCE.getComponent(project, "INLINE_CHAT_MAIN_VERTICAL_SCROLLBAR_KEY");
            } else {
                scrollPane = (JBScrollPane) SwingManager.INSTANCE.getComponent(project, "AI_DEVELOPER_MAIN_VERTICAL_SCROLLBAR_KEY");
            }
            // Wheel movement inside the page is passed to the conversation only when the page is
            // at its edge and the delta exceeds 10: scrolling down at the bottom moves the outer
            // bar by 10 px, up at the top by -10. A delta of -8 does nothing.
            if (deltaY > 10 && BooleanUtils.toBooleanObject(scrollToBottom)) {
                scrollPane.getVerticalScrollBar().setValue(scrollPane.getVerticalScrollBar().getValue() + 10);
            } else if (deltaY < -10 && BooleanUtils.toBooleanObject(scrollToTop)) {
                scrollPane.getVerticalScrollBar().setValue(scrollPane.getVerticalScrollBar().getValue() - 10);
            }

            // Horizontal deltas beyond 10 move the code scroll pane by 10 px; the direction is
            // reversed between macOS and other systems.
            if (SystemInfo.isMac) {
                if (deltaX > 10) {
                    codeBlockScrollPane.getHorizontalScrollBar().setValue(codeBlockScrollPane.getHorizontalScrollBar().getValue() + 10);
                } else if (deltaX < -10) {
                    codeBlockScrollPane.getHorizontalScrollBar().setValue(codeBlockScrollPane.getHorizontalScrollBar().getValue() - 10);
                }
            } else {
                if (deltaX > 10) {
                    codeBlockScrollPane.getHorizontalScrollBar().setValue(codeBlockScrollPane.getHorizontalScrollBar().getValue() - 10);
                } else if (deltaX < -10) {
                    codeBlockScrollPane.getHorizontalScrollBar().setValue(codeBlockScrollPane.getHorizontalScrollBar().getValue() + 10);
                }
            }


            return null;
        });

        // 在mermaid页面中绑定wheel事件拦截, 并把滚动信息回传给外层
        jbCefBrowser.getJBCefClient().addLoadHandler(new CefLoadHandlerAdapter() {
            @Override
            public void onLoadEnd(CefBrowser cefBrowser, CefFrame cefFrame, int i) {
                jbCefBrowser.getCefBrowser()
                        .executeJavaScript("window.callbackAfterMouseWheel = function(mouseWheelPosition) {" + mouseWheelQuery.inject("mouseWheelPosition") + "}", jbCefBrowser.getCefBrowser().getURL(), 0);

                jbCefBrowser.getCefBrowser().executeJavaScript("document.addEventListener('wheel', function(event) {\n" +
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
                        "    })", jbCefBrowser.getCefBrowser().getURL(), 0);
            }
        }, jbCefBrowser.getCefBrowser());

        // 获取mermaid加载完成状态
        jbCefBrowser.getJBCefClient()
                .getCefClient()
                .addMessageRouter(CefMessageRouter.create(new CefMessageRouterHandlerAdapter() {
                    // Handles the page's load report, shaped like
                    // "onLoadEnd...pageHeight:312.5,isError:false". "pageHeight:" is 11 chars and
                    // the value ends one char before "isError:", so this example yields height
                    // 313. On error the block falls back to code view with the view switch hidden.
                    // On a height mismatch the browser is resized and reloaded, and the card is
                    // resized and scrolled to the bottom. Telemetry is sent once a report passes
                    // without a height change.
                    @Override
                    public boolean onQuery(CefBrowser cefBrowser, CefFrame cefFrame, long l, String request, boolean b, CefQueryCallback cefQueryCallback) {
                        LOG.info("onQuery: " + request);
                        if (null == request) {
                            return false;
                        }
                        // request: onLoadEnd...pageHeight:xxx,isError:false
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
                        int mermaidDivHeight = (int) Math.round(Double.valueOf(request.substring(mermaidDivHeightIndex + 11, isErrorIndex - 1)));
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
                        } else if (mermaidDivHeight != size.height) {
                            size.height = mermaidDivHeight;
                            jbCefBrowser.getComponent().setPreferredSize(size);
                            if(ApplicationInfo.getInstance().getBuild().getBaselineVersion() < CEF_SUPPORT_RELOAD_VERSION) {
                                jbCefBrowser.loadHTML(chartPageHtml);
                            } else {
                                jbCefBrowser.getCefBrowser().reload();
                            }
                             // 窗口重置
                            showChartDiagram();
                            // 滚动到末尾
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
                            if (null != scrollPane) {
                                scrollPane.validate();
                                scrollPane.getVerticalScrollBar().setValue(scrollPane.getVerticalScrollBar().getMaximum());
                            }
                            // The resize path returns without telemetry; the reloaded page reports
                            // again, and the result is recorded once a report matches the current
                            // height.
                            return true;
                        }
                        String result = BooleanUtils.isTrue(isError) ? "fail" : "success";
                        TelemetryService.getInstance().telemetryChatPreviewResult(project, requestId, chatTask, language, result);
                        return true;
                    }
                }));

        // The chart view flag and toolbar state are set now, although the page renders
        // asynchronously and may still fall back to code through the load report.
        showCode = false;
        updateChartViewActionVisibility(false, language);

        return jbCefBrowser.getComponent();
    }

    /**
     * Runs on resize: re-reads the parent size into the cache and sets the scroll pane bounds and
     * layered pane size from whichever view is active, with the same 4 px padding and height cap
     * as the render methods.
     */
    private void updateLayerLocation() {
        Dimension editSize = codeTextPane.getPreferredSize();
        if (!showCode) {
            editSize = chartPanel.getPreferredSize();
        }
        Dimension parentSize = parentComponent.getSize();
        this.parentComponentSize = parentSize;
        int height = editSize.height + SCROLL_HEIGHT_PADDING;
        if (limitCodeBlockHeight > 0 && height > limitCodeBlockHeight) {
            height = limitCodeBlockHeight;
            codeBlockScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        }
        codeBlockScrollPane.setBounds(0, 0, parentSize.width - HGAP, height);
        layeredPane.setPreferredSize(new Dimension(parentSize.width - HGAP, height));
        layeredPane.revalidate();
    }

    /**
     * Resets horizontal scrolling to the start later on the UI thread.
     */
    public void scrollLeft() {
        SwingUtilities.invokeLater(() -> {
            codeBlockScrollPane.getHorizontalScrollBar().setValue(0);
        });
    }

    public boolean isShowCode() {
        return showCode;
    }

    @Override
    public Component getComponent() {
        return contentPane;
    }

    /**
     * Acts only if a Mermaid browser was created. When the chart view is still allowed, the chart
     * is rendered again from the code pane's text and language with the new scheme colors. Both
     * toolbars' zoom goes back to 100% with both zoom buttons enabled, because the freshly
     * rendered chart is unscaled.
     */
    public void refreshColor(EditorColorsScheme scheme, Color ideTextColor) {
        if (chartPanel != null && jbCefBrowser != null) {
            // chartPanel refresh color
            if (canDisplayChartView(codeTextPane.getLanguage())) {
                // 重新render
                showGraph(codeTextPane.getText(), codeTextPane.getLanguage());
            }
            // 缩放还原初始状态
            // 按钮样式切换
            if (fixedToolbarPane != null) {
                fixedToolbarPane.switchViewPopupPanel.setBackground(ColorUtil.getToolWindowBackgroundColor());
                fixedToolbarPane.switchViewPopupPanel.repaint();
                fixedToolbarPane.scale = 100;
                fixedToolbarPane.zoomScaleLabel.setText("100%");
                fixedToolbarPane.zoomInLabel.setEnabled(true);
                fixedToolbarPane.zoomInLabel.setIcon(CommonIcons.zoomInGreyIcon);
                fixedToolbarPane.zoomOutLabel.setEnabled(true);
                fixedToolbarPane.zoomOutLabel.setIcon(CommonIcons.zoomOutGreyIcon);
            }
            if (floatToolbarPane != null) {
                floatToolbarPane.switchViewPopupPanel.setBackground(ColorUtil.getToolWindowBackgroundColor());
                floatToolbarPane.switchViewPopupPanel.repaint();
                floatToolbarPane.scale = 100;
                floatToolbarPane.zoomScaleLabel.setText("100%");
                floatToolbarPane.zoomInLabel.setEnabled(true);
                floatToolbarPane.zoomInLabel.setIcon(CommonIcons.zoomInGreyIcon);
                floatToolbarPane.zoomOutLabel.setEnabled(true);
                floatToolbarPane.zoomOutLabel.setIcon(CommonIcons.zoomOutGreyIcon);
            }
        }
    }

    /**
     * 代码块Markdown渲染工具条
     */
    @Getter
    class ToolbarPane {
        /**
         * Root row of one toolbar: language label, view switch and zoom controls on the left,
         * action buttons on the right. The fixed and floating toolbars are separate instances of
         * this class reading the outer component's shared state.
         */
        private JPanel toolbarPane;
        private JLabel langLabel;
        /**
         * Set once in the constructor from needTestcaseNewFileButton and passed to the new-file
         * notifier and telemetry.
         */
        private Boolean isTestcase;
        private String chatTask;
        private String language;
        private String applyFilePath;
        private CodeWithExt questionWithExt;
        /**
         * The view switch and its popup entries are hidden or built lazily;
         * updateSwitchViewPopupPanel shows the switch only for languages that can be previewed.
         */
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
         * Zoom percentage, moved in steps of 20 and clamped between 20 and 400; refreshColor
         * resets it to 100.
         */
        private int scale = 100;
        private JLabel zoomScaleLabel;
        private JPanel zoomPanel;
        private JPanel actionPanel;
        private final JLabel copyLabel;
        private final DisplayIcon expandLabel;
        /**
         * Exists only when a target file path and an answer panel are given; the execute and diff
         * labels are likewise optional and checked for null before use.
         */
        private JLabel applyLabel = null;
        private JLabel executeLabel = null;
        private final JLabel newLabel;
        private final JLabel insertLabel;
        private JLabel diffLabel = null;

        /**
         * Builds the toolbar row and its buttons in order: language area, then apply (optional),
         * insert, copy, diff (optional), new file, execute (optional) and expand. Button clicks
         * read the outer component's current code text at click time.
         */
        public ToolbarPane(Project project, String language, String applyFilePath, CodeWithExt questionWithExt, String chatTask) {
            this.language = language;
            this.applyFilePath = applyFilePath;
            this.chatTask = chatTask;
            toolbarPane = new JPanel();
            toolbarPane.setBackground(codeTextPane.getBackground());

            JBEmptyBorder leftAndRight = JBUI.Borders.empty(0, 12);
            Border bottom = JBUI.Borders.customLine(ColorUtil.getToolWindowBackgroundColor(), 0, 0, 1, 0);
            toolbarPane.setBorder(BorderFactory.createCompoundBorder(bottom, leftAndRight));
            toolbarPane.setLayout(new BorderLayout());
            // Width -1 leaves the width to the layout while the height is fixed at 32 px.
            toolbarPane.setPreferredSize(new Dimension(-1, TOOLBAR_HEIGHT));

            JPanel toolbarBasePane = new JPanel();
            toolbarBasePane.setBorder(JBUI.Borders.empty());
            toolbarBasePane.setLayout(new BorderLayout());
            toolbarPane.add(toolbarBasePane, BorderLayout.CENTER);

            // 语言标识
            langLabel = new JLabel(com.tordenix.intellij.cosy.util.StringUtils.upperFirstLetter(language));
            langLabel.setFont(langLabel.getFont().deriveFont(14f));
            langLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 16));

            // 图表语言 提供预览/代码视图切换 & 缩放操作
            switchViewPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
            switchViewPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
            switchViewPanel.setVisible(false);
            switchViewLabel = new JLabel();
            switchViewLabel.setIcon(CommonIcons.previewGreyIcon);
            switchViewLabel.setPreferredSize(new Dimension(20, 20));
            switchViewPopupLabel = new JLabel(LingmaIcons.ArrowdownEmptyGreyIcon);
            switchViewPopupLabel.setPreferredSize(new Dimension(20, 20));
            switchViewPanel.add(switchViewLabel);
            switchViewPanel.add(switchViewPopupLabel);
            // Each child of the switch panel opens the view popup on click and gives the switch
            // panel a hover background.
            SwingUtil.foreachChildComponent(switchViewPanel, cp -> {
                addSwitchViewPopupEvent(cp);
                setupSwitchViewPanelColor(cp, switchViewPanel);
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
            zoomScaleLabel.setFont(zoomScaleLabel.getFont().deriveFont(12f));
            zoomScaleLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());
            setupTabColor(zoomInLabel);
            setupTabColor(zoomOutLabel);
            zoomPanel.add(zoomOutLabel);
            zoomPanel.add(zoomScaleLabel);
            zoomPanel.add(zoomInLabel);

            // 语言区Pane
            JPanel langPane = new JPanel();
            langPane.setOpaque(false);
            langPane.setBorder(BorderFactory.createEmptyBorder(4, 0, 0, 0));
            langPane.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
            langPane.add(langLabel);
            langPane.add(switchViewPanel);
            langPane.add(zoomPanel);
            toolbarBasePane.add(langPane, BorderLayout.WEST);

            // 操作区Pane
            actionPanel = new JPanel();
            actionPanel.setBorder(BorderFactory.createEmptyBorder(4, 0, 0, 0));
            // Buttons are arranged by RightFlowLayout with the given gap values.
            actionPanel.setLayout(new RightFlowLayout(2, 16, 0));

            // 应用
            if (StringUtils.isNotBlank(applyFilePath) && generateAnswerPanel != null) {
                SessionTypeEnum sessionTypeEnum = generateAnswerPanel.getSessionType();
                String chatMode = generateAnswerPanel.getChatMode();

                applyLabel = new JLabel(LingmaIcons.ApplyBlueIcon);
                applyLabel.setToolTipText(CosyBundle.message("markdown.code.toolbar.apply"));
                applyLabel.setFont(applyLabel.getFont().deriveFont(14f));
                applyLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                applyLabel.setForeground(ColorUtil.getLinkForegroundColor());
                // The session type passed to the apply request is the answer panel's telemetry
                // type string, together with the panel's chat mode.
                applyLabel.addMouseListener(applyClickAdapter(applyFilePath, language,
                                sessionType != null ? sessionTypeEnum.getTelemetryType() : null, chatMode)
                );

                actionPanel.add(applyLabel);

                // While the block is still streaming the apply button starts hidden; updateText
                // reveals it when the block completes.
                if (BooleanUtils.isNotTrue(isCompleted)) {
                    applyLabel.setVisible(false);
                }
            }

            // 插入
            insertLabel = new JLabel(LingmaIcons.InsertBlueIcon);
            insertLabel.setToolTipText(CosyBundle.message("markdown.code.toolbar.insert"));
            insertLabel.setFont(insertLabel.getFont().deriveFont(14f));
            insertLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            insertLabel.setForeground(ColorUtil.getLinkForegroundColor());
            insertLabel.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent evt) {
                    // 插入到编辑器
                    TelemetryService.getInstance().telemetryChatCodeAccept(project, TrackEventTypeEnum.CHAT_CODE_INSERT, requestId, sessionId, chatTask, codeTextPane.getText());

                    // Inserts the code into the focused editor inside a write command so it can be
                    // undone. With a non-empty selection the selection is replaced; otherwise the
                    // code is inserted at the caret. Nothing happens for blank code, no selected
                    // editor or a read-only document.
                    WriteCommandAction.runWriteCommandAction(
                            project,
                            "Chat Insert Code",
                            "TONGYI",
                            () -> {
                                String text = cleanTextCode(codeTextPane.getText());
                                if (StringUtils.isNotBlank(text)) {
                                    // 获取当前打开的编辑器
                                    Editor editor = EditorUtil.getSelectedEditorSafely(project);
                                    if (editor == null) {
                                        return;
                                    }
                                    // 文档可写时才插入
                                    if (editor.getDocument().isWritable()) {
                                        // 当前光标选择的位置
                                        int start = editor.getSelectionModel().getSelectionStart();
                                        int end = editor.getSelectionModel().getSelectionEnd();
                                        Integer startLineNumber = null;
                                        if (editor.getSelectionModel().hasSelection() && start < end) {
                                            if (needFullLineInsert()) {
                                                VisualPosition visualStartPosition = editor.getSelectionModel().getSelectionStartPosition();
                                                VisualPosition visualEndPosition = editor.getSelectionModel().getSelectionEndPosition();
                                                // 按行范围扩展选区
                                                if (visualStartPosition != null && visualEndPosition != null) {
                                                    start = editor.getDocument().getLineStartOffset(editor.visualToLogicalPosition(visualStartPosition).line);
                                                    end = editor.getDocument().getLineEndOffset(editor.visualToLogicalPosition(visualEndPosition).line);
                                                }

                                                // get current editor text
                                                String textToReplace = editor.getDocument().getText(new TextRange(start, end));
                                                // check indentation & adjust
                                                text = com.tordenix.intellij.cosy.util.StringUtils.makeIndentationConsistent(textToReplace, text);
                                            }
                                            // The start line is recorded for the text-change
                                            // telemetry, and carriage returns are filtered to suit
                                            // the target document before writing.
                                            startLineNumber = editor.getDocument().getLineNumber(start);
                                            text = DocumentUtils.filterDocumentSlashR(editor.getDocument(), text);
                                            // 直接替换选中的文字
                                            editor.getDocument().replaceString(start, end, text);


                                        } else {
                                            // 当前光标位置
                                            int caret = editor.getCaretModel().getOffset();
                                            startLineNumber = editor.getDocument().getLineNumber(caret);
                                            text = DocumentUtils.filterDocumentSlashR(editor.getDocument(), text);
                                            editor.getDocument().insertString(caret, text);
                                        }
                                        // 代码变更埋点
                                        String filePath = EditorUtil.getEditorFilePath(editor);
                                        TelemetryService.getInstance().telemetryTextChange(
                                                TextChangeContext.builder()
                                                        .project(editor.getProject())
                                                        .filePath(filePath)
                                                        .addedText(text)
                                                        .startLineNumber(startLineNumber)
                                                        .accepted(true)
                                                        .language(LanguageUtil.getLanguageByFilePath(filePath))
                                                        .source("chat")
                                                        .chatTask(chatTask)
                                                        .build()
                                        );
                                    }
                                }
                            },
                            new PsiFile[0]
                    );
                }
            });
            actionPanel.add(insertLabel);

            // 拷贝
            copyLabel = new JLabel(LingmaIcons.CopyBlueIcon);
            copyLabel.setToolTipText(CosyBundle.message("markdown.code.toolbar.copy"));
            copyLabel.setFont(copyLabel.getFont().deriveFont(14f));
            copyLabel.setForeground(ColorUtil.getLinkForegroundColor());
            copyLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            copyLabel.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent evt) {
                    // The new-file prefix is removed and one trailing newline dropped; that
                    // trimmed text goes to telemetry and to the copy-paste context, while the
                    // clipboard receives the code pane text as is.
                    String text = cleanTextCode(codeTextPane.getText());
                    if (text.endsWith("\n")) {
                        text = text.substring(0, text.length() - 1);
                    }
                    TelemetryService.getInstance().telemetryChatCodeAccept(project, TrackEventTypeEnum.CHAT_CODE_COPY, requestId, sessionId, chatTask, text);

                    StringSelection selection = new StringSelection(codeTextPane.getText());
                    Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                    clipboard.setContents(selection, selection);
                    // 气泡提示
                    NotificationFactory.showToast(copyLabel, LingmaIcons.AcceptIcon,
                            CosyBundle.message("notifications.code.btn.copied"));
                    // 记录拷贝上下文
                    CosyCacheKeys.KEY_COPY_PASTE.set(ApplicationManager.getApplication(),
                            ChatCopyContext.builder()
                                    .text(text)
                                    .chatTask(chatTask)
                                    .build());
                }
            });
            actionPanel.add(copyLabel);

            this.questionWithExt = questionWithExt;

            // diff
            if (needDiffButton()) {
                diffLabel = new JLabel(LingmaIcons.DiffBlueIcon);
                diffLabel.setToolTipText(CosyBundle.message("markdown.code.toolbar.diff"));
                diffLabel.setFont(diffLabel.getFont().deriveFont(14f));
                diffLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                diffLabel.setForeground(ColorUtil.getLinkForegroundColor());
                diffLabel.addMouseListener(new MouseAdapter() {
                    @Override
                    public void mouseClicked(MouseEvent e) {
                        // The diff request is published synchronously on the project bus with the
                        // code, this toolbar's current language, the question code and the session
                        // type.
                        TelemetryService.getInstance().telemetryChatCodeAccept(project, TrackEventTypeEnum.CHAT_CODE_DIFF, requestId, sessionId, chatTask, codeTextPane.getText());

                        ((LingmaCodeDiffNotifier) project.getMessageBus()
                                .syncPublisher(LingmaCodeDiffNotifier.LINGMA_CODE_DIFF))
                                .codeDiff(codeTextPane.getText(), ToolbarPane.this.language, questionWithExt, sessionType);

                    }
                });
                actionPanel.add(diffLabel);
            }

            // 新建文件
            newLabel = new JLabel(LingmaIcons.NewBlueIcon);
            newLabel.setToolTipText(CosyBundle.message("markdown.code.toolbar.newFile"));
            newLabel.setFont(newLabel.getFont().deriveFont(14f));
            newLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            newLabel.setForeground(ColorUtil.getLinkForegroundColor());
            isTestcase = needTestcaseNewFileButton();
            newLabel.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    TelemetryService.getInstance().telemetryChatCodeAccept(project, TrackEventTypeEnum.CHAT_CODE_NEWFILE, requestId, sessionId, chatTask, codeTextPane.getText());
                    TelemetryService.getInstance().telemetryTextChange(
                            TextChangeContext.builder()
                                    .project(project)
                                    .filePath(null)
                                    .addedText(cleanTextCode(codeTextPane.getText()))
                                    .startLineNumber(0)
                                    .accepted(true)
                                    .language(ToolbarPane.this.language)
                                    .source("chat")
                                    .sceneType(isTestcase ? SceneTypeEnum.TESTCASE.getKey() : SceneTypeEnum.COMMON.getKey())
                                    .chatTask(chatTask)
                                    .build()
                    );

                    ((LingmaCodeNewFileNotifier) project.getMessageBus()
                            .syncPublisher(LingmaCodeNewFileNotifier.LINGMA_CODE_NEW_FILE))
                            .newFile(codeTextPane.getText(), ToolbarPane.this.language, questionWithExt, isTestcase, sessionType);
                }
            });
            actionPanel.add(newLabel);

            // 执行
            configExecuteLabel(project, language, chatTask);

            // 展开/折叠
            expandLabel = new DisplayIcon(LingmaIcons.ArrowUpEmptyGreyIcon);
            expandLabel.setToolTipText(CosyBundle.message("markdown.code.toolbar.collapse"));
            expandLabel.setFont(newLabel.getFont().deriveFont(14f));
            expandLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            expandLabel.setForeground(ColorUtil.getLinkForegroundColor());
            // Hidden by default; updateChartViewActionVisibility shows it when the language can be
            // previewed as a chart.
            expandLabel.setVisible(false); // 默认隐藏
            expandLabel.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent evt) {
                    // Collapsing hides the layered pane holding the code or chart, so only the
                    // toolbar stays visible; the icon and tooltip flip to offer the opposite
                    // action.
                    boolean visible = layeredPane.isVisible();

                    Icon icon = visible ? LingmaIcons.ArrowdownEmptyGreyIcon : LingmaIcons.ArrowUpEmptyGreyIcon;
                    String tooltipKey = visible ? "markdown.code.toolbar.expand" : "markdown.code.toolbar.collapse";
                    expandLabel.setIcon(icon);
                    expandLabel.setToolTipText(CosyBundle.message(tooltipKey));

                    layeredPane.setVisible(!visible);
                    TrackEventTypeEnum eventType = visible ? TrackEventTypeEnum.CHAT_CODE_COLLAPSE : TrackEventTypeEnum.CHAT_CODE_EXPAND;
                    TelemetryService.getInstance().telemetryChatCodeExpand(project, eventType, requestId, sessionId, chatTask, codeTextPane.getText());

                    basePane.revalidate();
                    basePane.repaint();
                }
            });
            actionPanel.add(expandLabel);

            toolbarBasePane.add(actionPanel, BorderLayout.EAST);
        }

        /**
         * Adds an execute button at most once. SQL needs the database plugin. For shell languages
         * the project's recorded terminal shell must match: its lower-cased file name up to the
         * first dot is compared, so "powershell.exe" becomes "powershell". It matches on equality,
         * nushell against "nu", or when both names end in "sh" (e.g. bash with zsh), except for
         * xonsh. No recorded shell means no button.
         */
        private void configExecuteLabel(Project project, String language, String chatTask) {
            if (language == null) {
                return;
            }

            String languageName = language.toLowerCase();

            if ("sql".equals(languageName) && DB_PLUGIN_AVAILABLE && (null == executeLabel)) {
                // SQL execution
                createExecutableLabel(() -> executeSQL(project));
            } else if (SHELL_LANGUAGES.contains(languageName) && (null == executeLabel)) {
                // execute the current shell
                String terminalShell = CosyKey.PROJECT_SHELL_PATH_MAP.get(project.getBasePath());
                if (null != terminalShell) {
                    terminalShell = FileUtil.getFileName(terminalShell).toLowerCase();
                    if (terminalShell.contains(".")) {
                        terminalShell = terminalShell.substring(0, terminalShell.indexOf('.'));
                    }
                    if (terminalShell.equals(languageName)) {
                        createExecutableLabel(() -> executeShell(project));
                    } else if (languageName.equals("nushell") && terminalShell.equals("nu")) {
                        createExecutableLabel(() -> executeShell(project));
                    } else if ((languageName.endsWith("sh") || languageName.equals("shell"))
                            && terminalShell.endsWith("sh") && !"xonsh".equals(languageName)) {
                        createExecutableLabel(() -> executeShell(project));
                    }
                }
            }
        }

        /**
         * The button is appended to the action area at the time of creation; clicking it reports
         * the action and then runs the given SQL or shell runner.
         */
        private void createExecutableLabel(Runnable runnable) {
            executeLabel = new JLabel(AllIcons.Actions.Execute);
            executeLabel.setToolTipText(CosyBundle.message("markdown.code.toolbar.execute"));
            executeLabel.setFont(insertLabel.getFont().deriveFont(14f));
            executeLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            executeLabel.setForeground(ColorUtil.getLinkForegroundColor());
            executeLabel.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent evt) {
                    TelemetryService.getInstance().telemetryChatCodeAccept(project, TrackEventTypeEnum.CHAT_CODE_EXEC, requestId, sessionId, chatTask, codeTextPane.getText());
                    runnable.run();
                }
            });
            actionPanel.add(executeLabel);
        }

        /**
         * The query runs through the project's data source service against the database named in
         * the chat context, or with a null target when no database tag exists.
         */
        private void executeSQL(Project project) {
            DataSourceService dataSourceService = project.getService(DataSourceService.class);
            String sqlQuery = codeTextPane.getText();

            dataSourceService.executeQuery(executeLabel, sqlQuery, getSelectedDataBaseUrl());
        }

        /**
         * The whole code text is sent to the terminal as one command line; nothing happens when
         * the terminal service is unavailable.
         */
        private void executeShell(Project project) {
            TerminalService terminalService = project.getService(TerminalService.class);

            if (terminalService != null) {
                String commandLine = codeTextPane.getText();
                terminalService.executeInTerminal(commandLine, null);
            }
        }

        @Nullable
        private String getSelectedDataBaseUrl() {
            // Returns the file path of the first context tag whose path starts with the database
            // scheme, or null when there are no tags or none match.
            if (contextTags != null && !contextTags.isEmpty()) {
                for (ChatContextTag contextTag : contextTags) {
                    if (contextTag.getFilePath().startsWith("database://")) {
                        return contextTag.getFilePath();
                    }
                }
            }

            return null;
        }

        /**
         * 更新语言&视图刷新
         */
        public void updateLanguage(String language) {
            // The new language is used by later diff, new-file and view-switch actions as well as
            // by the label.
            this.language = language;
            this.langLabel.setText(com.tordenix.intellij.cosy.util.StringUtils.upperFirstLetter(language));
        }

        /**
         * Opens the view popup under the switch panel, highlighting the entry for the current
         * view; an already open popup is closed first so only one is shown.
         */
        private void addSwitchViewPopupEvent(JComponent component) {
            component.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    // 关闭已有popup
                    if (switchViewPopup != null && switchViewPopup.isVisible()) {
                        switchViewPopup.cancel();
                    }
                    // 切换选中样式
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

                    // 更新可视状态 & 绑定popup
                    switchViewPopup = JBPopupFactory.getInstance()
                            .createComponentPopupBuilder(switchViewPopupPanel, focusLabel)
                            .setFocusable(true)
                            .setRequestFocus(true)
                            .setResizable(false)
                            .setCancelOnClickOutside(true)
                            .createPopup();
                    switchViewPopup.showUnderneathOf(switchViewPanel);
                    switchViewPopupPanel.invalidate();
                    switchViewPopupPanel.repaint();
                }
            });
        }

        /**
         * 放大图片
         */
        private void zoomIn() {
            // Raises the zoom by 20 points up to 400. Example: from 100, the 15th click reaches
            // 400 with the button still enabled; the 16th would reach 420, is clamped to 400 and
            // disables the button. Zooming out re-enables it.
            zoomOutLabel.setEnabled(true);
            zoomOutLabel.setIcon(CommonIcons.zoomOutGreyIcon);
            scale += 20;
            if (scale > 400) {
                scale = 400;
                zoomInLabel.setEnabled(false);
                zoomInLabel.setIcon(CommonIcons.zoomInDisabledGreyIcon);
            }
            zoomScaleLabel.setText(scale + "%");
            Double zoomScale = scale / 100.0;
            doZoomPage(zoomScale);
            if (!hasZoomInTelemetry) {
                hasZoomInTelemetry = true;
                TelemetryService.getInstance().telemetryChatPreviewAction(project, requestId, chatTask, language, "zoom_in");
            }
        }

        /**
         * 缩小图片
         */
        private void zoomOut() {
            // Lowers the zoom by 20 points down to 20. Example: from 100, four clicks give 80, 60,
            // 40, 20; the fifth would reach 0, is clamped to 20 and disables the button.
            zoomInLabel.setEnabled(true);
            zoomInLabel.setIcon(CommonIcons.zoomInGreyIcon);
            scale -= 20;
            if (scale < 20) {
                scale = 20;
                zoomOutLabel.setEnabled(false);
                zoomOutLabel.setIcon(CommonIcons.zoomOutDisabledGreyIcon);
            }
            Double zoomScale = scale / 100.0;
            zoomScaleLabel.setText(scale + "%");
            doZoomPage(zoomScale);
            if (!hasZoomOutTelemetry) {
                hasZoomOutTelemetry = true;
                TelemetryService.getInstance().telemetryChatPreviewAction(project, requestId, chatTask, language, "zoom_out");
            }
        }

        /**
         * 缩放实际逻辑
         */
        private void doZoomPage(Double zoomScale) {
            // For a Mermaid page the first SVG is CSS-scaled from its top-left corner; for a
            // PlantUML image the label inside chartPanel's scroll pane is given a rescaled copy of
            // the original image.
            if (jbCefBrowser != null) {
                jbCefBrowser.getCefBrowser().executeJavaScript("document.getElementsByTagName('svg')[0].style.transformOrigin=\"top left\";" +
                        "document.getElementsByTagName('svg')[0].style.transform= `scale(" + zoomScale + ")`", jbCefBrowser.getCefBrowser().getURL(), 0);
            } else if (diagramImage != null) {
                Component component = chartPanel.getComponent(0);
                Component labelIcon;
                if (component instanceof JBScrollPane) {
                    labelIcon = ((JBScrollPane) component).getViewport().getComponent(0);
                } else {
                    labelIcon = component;
                }
                if (labelIcon instanceof JLabel) {
                    JLabel label = (JLabel) labelIcon;
                    scaleImageIconByPercentage(label, diagramImage, zoomScale);
                }
            }
        }

        /**
         * Scales from the given original, not the displayed icon. Example: a 600 by 400 image at
         * 1.2 becomes 720 by 480.
         */
        private void scaleImageIconByPercentage(JLabel label, ImageIcon originalIcon, double percentage) {
            // 计算缩放后的宽度和高度
            int newWidth = (int) (originalIcon.getIconWidth() * percentage);
            int newHeight = (int) (originalIcon.getIconHeight() * percentage);

            // 使用getScaledInstance方法进行缩放
            Image scaledImage = originalIcon.getImage().getScaledInstance(newWidth, newHeight, Image.SCALE_SMOOTH);

            // 更新JLabel的图标
            label.setIcon(new ImageIcon(scaledImage));
        }

        public JPanel updateSwitchViewPopupPanel() {

            // When the language cannot be previewed, code-mode actions are applied and both
            // toolbars' view switches are hidden, and the popup panel is returned as it is,
            // possibly still null. Otherwise both switches are shown and the popup entries are
            // built once on first use.
            if (!checkIfDisplayChartView(language)) {
                updateChartViewActionVisibility(true, language);
                if (floatToolbarPane != null) {
                    floatToolbarPane.switchViewPanel.setVisible(false);
                }
                if (fixedToolbarPane != null) {
                    fixedToolbarPane.switchViewPanel.setVisible(false);
                }
                return switchViewPopupPanel;
            } else {
                updateChartViewActionVisibility(showCode, language);
                if (floatToolbarPane != null) {
                    floatToolbarPane.switchViewPanel.setVisible(true);
                }
                if (fixedToolbarPane != null) {
                    fixedToolbarPane.switchViewPanel.setVisible(true);
                }
            }

            if (switchViewPopupPanel == null) {
                switchViewPopupPanel = new JPanel();
                switchViewPopupPanel.setLayout(new VerticalFlowLayout(0, 0));
                switchViewPopupPanel.setBorder(JBUI.Borders.empty(8));
            }
            if (chartViewPopupLabel == null) {
                chartViewPopupLabel = new JLabel(CosyBundle.message("code.panel.view.chart"),
                        CommonIcons.previewGreyIconBig,
                        SwingConstants.LEADING
                );
                chartViewPopupLabel.setFont(chartViewPopupLabel.getFont().deriveFont(14f));
                chartViewPopupLabel.setBorder(JBUI.Borders.empty(6, 4));
                chartViewPopupLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                chartViewPopupLabel.addMouseListener(new MouseAdapter() {
                    @Override
                    public void mouseClicked(MouseEvent e) {
                        // Choosing the chart view re-renders from the stored text when no browser
                        // exists yet, otherwise it shows the existing chart panel again; the
                        // floating toolbar is hidden since it tracks the code pane.
                        switchViewPopup.cancel();
                        if (!showCode) {
                            return;
                        }

                        showCode = false;
                        if (null == chartPanel || null == jbCefBrowser) {
                            showGraph(content, ToolbarPane.this.language);
                        } else {
                            showChartDiagram();
                        }
                        // 隐藏浮动tab
                        hideFloatToolbar();
                        updateChartViewActionVisibility(showCode, ToolbarPane.this.language);
                        TelemetryService.getInstance().telemetryChatPreviewAction(project, requestId, chatTask, language, "as_preview");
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
                codeViewPopupLabel = new JLabel(CosyBundle.message("code.panel.view.code"),
                        CommonIcons.codeGreyIconBig,
                        SwingConstants.LEADING
                );
                codeViewPopupLabel.setFont(codeViewPopupLabel.getFont().deriveFont(14f));
                codeViewPopupLabel.setBorder(JBUI.Borders.empty(6, 4));
                codeViewPopupLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                codeViewPopupLabel.addMouseListener(new MouseAdapter() {
                    @Override
                    public void mouseClicked(MouseEvent e) {
                        // Choosing the code view swaps the viewport back to the code pane with the
                        // stored text.
                        switchViewPopup.cancel();
                        if (showCode) {
                            return;
                        }

                        showCode = true;
                        switchToCodeView(ToolbarPane.this.language);
                        updateChartViewActionVisibility(showCode, ToolbarPane.this.language);
                        TelemetryService.getInstance().telemetryChatPreviewAction(project, requestId, chatTask, ToolbarPane.this.language, "as_code");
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

        private void setupSwitchViewPanelColor(JComponent component, JComponent switchViewPanel) {
            setupTabColor(switchViewPanel);
        }

        /**
         * Gives the component the code background and a hover background, restoring the code
         * background when the pointer leaves.
         */
        private void setupTabColor(JComponent component) {
            component.setBackground(codeTextPane.getBackground());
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
                    component.setBackground(codeTextPane.getBackground());
                    component.invalidate();
                    component.repaint();
                }
            });
        }
    }

    /**
     * Decides whether the chart view is possible. Languages outside the chart list are rejected
     * first; completed PlantUML is accepted without browser or version checks; other chart
     * languages need JCEF support, a completed block and a new enough build. Example: baseline 232
     * on Windows 10 passes, baseline 225 on Linux fails.
     */
    private Boolean checkIfDisplayChartView(String language) {
        boolean languageNotSupport = !CodeMarkdownRenderUtils.LANGUAGE_SUPPORT_CHART.contains(language);
        if (languageNotSupport) {
            return false;
        }
        // 暂时开启plantuml语言不做版本兼容
        if (language.equals("plantuml") && isCompleted) {
            return true;
        }

        boolean jcefNotSupport = !JBCefApp.isSupported();
        boolean isNotCompleted = !BooleanUtils.isTrue(isCompleted);
        if ( jcefNotSupport || isNotCompleted) {
            if (!isNotCompleted) {
                LOG.info("jcefNotSupport: " + jcefNotSupport + ", languageNotSupport: " + language + " false");
            }
            return false;
        } else {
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
    }

    /**
     * Shows the zoom controls only in chart view, shows the expand button whenever the language
     * can be previewed, and sets the switch icon, for both toolbars.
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
     * The swap is deferred to the Swing event thread; one caller is the browser's message-router
     * callback. Vertical scrolling follows the height limit as in the constructor, and the code is
     * re-rendered from the stored text.
     */
    private void switchToCodeView(String language) {
        SwingUtilities.invokeLater(()-> {
            codeBlockScrollPane.setViewportView(codeTextPane);
            Dimension editSize = codeTextPane.getPreferredSize();
            if (limitCodeBlockHeight > 0 && editSize.height > limitCodeBlockHeight) {
                codeBlockScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
            } else {
                codeBlockScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);

            }
            // 横向滚动条按需显示
            codeBlockScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            showCodeContent(content, language);
        });
    }

    /**
     * Removes the 13-character NEW_FILE_CODE prefix and trims the rest; other text and null are
     * returned unchanged. Example: "NEW_FILE_CODE\nfoo()\n" becomes "foo()".
     */
    public String cleanTextCode(String code) {
        if (code != null && code.startsWith("NEW_FILE_CODE")) {
            return code.substring(13).trim();
        }
        return code;
    }
}
