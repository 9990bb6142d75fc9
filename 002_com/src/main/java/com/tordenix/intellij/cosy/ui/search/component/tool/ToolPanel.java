/*
 * Renders one agent tool call as a card in a chat answer. The card has a rounded 32-pixel title
 * row with a status icon, the tool name, a scope label and a right-hand area for a result count,
 * an expand arrow or action links, and it can show an approval panel and a detail panel below. The
 * constructor takes every piece of per-tool behaviour from the tool type's context provider and
 * subscribes to language-change and terminal-open notifications. syncToolCall applies updates
 * whose id matches this call: it changes the shared ToolCallInfo in place and rebuilds the
 * affected parts of the card. A hover flag shared by the mouse listeners and the title painter
 * picks background colours, and getContent exports the card as Markdown text.
 */
package com.tordenix.intellij.cosy.ui.search.component.tool;

import com.alibaba.fastjson.JSONObject;
import com.tordenix.intellij.qoder.chat.context.tool.BaseToolContextProvider;
import com.tordenix.intellij.qoder.chat.enums.aidev.AIDevFileStatusEnum;
import com.tordenix.intellij.qoder.chat.enums.aidev.AIDevFileUsageEnum;
import com.tordenix.intellij.qoder.core.lsp.model.tool.ToolCallInfo;
import com.tordenix.intellij.qoder.core.lsp.model.tool.ToolCallSyncResult;
import com.tordenix.intellij.qoder.tool.excutor.TerminalCommandExecutor;
import com.tordenix.intellij.cosy.ui.chat.AIDevFilePanel;
import com.tordenix.intellij.cosy.ui.search.component.tool.approval.ToolApprovalPanel;
import com.tordenix.intellij.cosy.ui.search.component.tool.common.ToolCallConstant;
import com.tordenix.intellij.cosy.ui.search.component.tool.result.RunInTerminalToolDetailPanel;
import com.tordenix.intellij.cosy.ui.search.component.tool.result.ToolDetailPanel;
import com.tordenix.intellij.qoder.ui.search.enums.ToolCallStatusEnum;
import com.tordenix.intellij.qoder.ui.search.enums.ToolCountStyleEnum;
import com.tordenix.intellij.qoder.ui.search.enums.ToolTypeEnum;
import com.tordenix.intellij.cosy.ui.search.generate.GenerateAnswerPanel;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.qoder.ui.search.topic.LanguageChangedNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.OpenMemoryRecordPageNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.tool.ToolRunInTerminalOpenTerminalNotifier;
import com.tordenix.intellij.qoder.util.ColorUtil;
import com.tordenix.intellij.qoder.util.EditorUtil;
import com.tordenix.intellij.qoder.util.FileUtil;
import com.tordenix.intellij.qoder.util.FontUtil;
import com.tordenix.intellij.qoder.util.IconUtil;
import com.tordenix.intellij.qoder.util.SwingUtil;
import com.tordenix.intellij.cosy.util.TerminalUtils;
import com.tordenix.intellij.qoder.util.ThreadUtil;
import com.intellij.ide.BrowserUtil;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.util.messages.MessageBusConnection;
import com.intellij.util.ui.JBUI;

import icons.CommonIcons;
import icons.LingmaIcons;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import lombok.Getter;
import lombok.Setter;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.text.StringEscapeUtils;
import org.jetbrains.annotations.NotNull;

public class ToolPanel extends JPanel {

    private static final Logger log = Logger.getInstance(ToolPanel.class);

    /**
     * Used as both the arc width and the arc height of the rounded shapes painted behind the title
     * row, so each visible corner has a radius of 8 pixels.
     */
    private static final int CORNER_RADIUS = 16;

    /**
     * Pixel width threshold for error tooltips. A message whose rendered width reaches this value
     * is wrapped in an HTML body of this width, so the tooltip wraps lines instead of growing
     * wider.
     */
    private static final int ERROR_LABEL_TOOL_TIP_WIDTH = 312;

    /**
     * 项目对象
     */
    private Project project;

    /**
     * 工具调用ID
     */
    @Getter
    public String toolCallId;

    /**
     * 标题Panel 是否 hover
     */
    @Getter
    public AtomicReference<Boolean> titlePanelIsHover = new AtomicReference<>(false);

    /**
     * 工具类型
     */
    @Getter
    private ToolTypeEnum toolTypeEnum;

    /**
     * Per-tool strategy taken from the tool type. It supplies the icon, title text, scope label,
     * detail and approval panels, count style and parameter lookups, so nearly every rendering
     * choice in this card is delegated to it.
     */
    private BaseToolContextProvider toolContextProvider;

    /**
     * 工具调用信息
     */
    @Getter
    private AtomicReference<ToolCallInfo> toolCallInfo = new AtomicReference<>();

    /**
     * 对话父容器
     */
    @Getter
    JPanel basePanel;

    /**
     * 文件Panel
     */
    @Getter
    AIDevFilePanel aiDevFilePanel;

    /**
     * 标题Panel
     */
    JPanel titlePanel;

    /**
     * 标题and状态栏容器
     */
    Box titleAndStatusBox;

    /**
     * 标题左侧状态图标
     */
    JLabel statusIcon;

    /**
     * 工具名称标题
     */
    JLabel titleLabel;

    /**
     * 工具作用范围容器
     */
    Box scopeBox;

    /**
     * 工具作用范围文本
     */
    JComponent scopeLabel;

    /**
     * 结果和操作按钮容器
     */
    @Getter
    Box resultAndOperateBox;

    /**
     * 自动运行选择器，由工具上下文提供者放入结果和操作按钮容器
     */
    @Getter
    @Setter
    JComponent toolAutoRunChooser;

    /**
     * 命令有风险或在拒绝列表中，此时审批后仍显示自动运行选择器
     */
    @Getter
    @Setter
    boolean hasRiskOrInDenyList;

    /**
     * 结果数量文本
     */
    JLabel resultCountLabel;

    /**
     * 查看记忆按钮
     */
    JLabel viewMemoryBtn;

    /**
     * 背景文本
     */
    JLabel backgroundLabel;

    /**
     * run_background 按钮
     */
    JLabel runBackgroundLabel;

    /**
     * 取消按钮
     */
    JLabel cancelLabel;

    /**
     * 展开|收起 按钮
     */
    JLabel expandCollapseBtn;

    /**
     * 工具审批Panel（跳过或者展示审批）
     */
    ToolApprovalPanel toolApprovalPanel;

    /**
     * 工具调用详情Panel
     */
    ToolDetailPanel toolDetailPanel;

    /**
     * 错误时展示错误信息的图标
     */
    JLabel errorLabel;

    /**
     * 对话生成绘图界面
     */
    GenerateAnswerPanel generateAnswerPanel;

    /**
     * 事件订阅
     */
    MessageBusConnection messageBusConnection;

    /**
     * The card is built top-down: detail panel first (hidden, SOUTH), then the title row (NORTH),
     * then the bus subscriptions. The approval panel is only added later, into CENTER, by
     * syncToolCall.
     */
    public ToolPanel(Project project, GenerateAnswerPanel generateAnswerPanel, String toolName, String toolCallId, String toolCallStatus) {
        log.debug("init tool panel, toolName: " + toolName + ", toolCallId: " + toolCallId + ", toolCallStatus: " + toolCallStatus);
        this.project = project;
        this.generateAnswerPanel = generateAnswerPanel;
        this.toolCallId = toolCallId;
        // The provider is read from the result on the next line, so the lookup has to give a value
        // for every tool name that reaches this constructor, or construction throws.
        this.toolTypeEnum = ToolTypeEnum.getByToolName(toolName);
        this.toolContextProvider = toolTypeEnum.getToolContextProvider();
        // The initial record holds only the session and request ids, tool name, call id and
        // status. Parameters, results and error details arrive later through syncToolCall.
        toolCallInfo.set(new ToolCallInfo(generateAnswerPanel.getSessionId(), generateAnswerPanel.getRequestId(), toolName, toolCallId, toolCallStatus));

        setLayout(new BorderLayout());
        setBorder(JBUI.Borders.empty(0, 12));
        setBackground(ColorUtil.getChatCardBackgroundColor());

        basePanel = new JPanel(new BorderLayout());
        basePanel.setBorder(JBUI.Borders.empty());
        add(basePanel, BorderLayout.CENTER);
        // Created up front but kept hidden until the expand arrow or title row is clicked. Its
        // visibility also changes the shape the title row paints.
        toolDetailPanel = toolContextProvider.initToolDetailPanel(project, this);
        if (toolDetailPanel != null) {
            toolDetailPanel.getComponent().setVisible(false);
            basePanel.add(toolDetailPanel.getComponent(), BorderLayout.SOUTH);
        }

        // The title row paints its own background. With a panel shown below it, a rounded
        // rectangle fills the top half and a plain rectangle fills from a quarter of the height to
        // the bottom. With height 32 that gives a rounded shape over rows 0 to 16 and a square
        // fill over rows 8 to 32. The square fill covers the lower rounded corners (radius 8, rows
        // 8 to 16), so only the top corners stay round and the row joins the panel beneath it.
        titlePanel = new JPanel(new BorderLayout()) {
            @Override
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                Graphics2D g2 = (Graphics2D) g;

                // 设置文本抗锯齿和普通抗锯齿
                g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

                int width = getWidth();
                int height = getHeight();
                // Before the first layout the size is zero, and there is nothing to paint.
                if (width <= 0 || height <= 0) {
                    return;
                }

                if (isToolApprovalPanelVisible() || isToolDetailPanelVisible()) {
                    int halfHeight = height / 2;
                    int quarterHeight = height / 4;

                    RoundRectangle2D upperRoundRect = new RoundRectangle2D.Float(0, 0, width, halfHeight, CORNER_RADIUS, CORNER_RADIUS);
                    Rectangle lowerRect = new Rectangle(0, quarterHeight, width, height - quarterHeight);

                    // A finished terminal call that is expanded and not hovered, whether over the
                    // title or over the terminal body, uses the darker tool-window colour. Any
                    // other case with a panel below uses the editor colour, which is also the
                    // hover colour.
                    if (ToolTypeEnum.RUN_IN_TERMINAL.getToolName().equals(toolTypeEnum.getToolName())
                            && isToolCallFinished() && !titlePanelIsHover.get() && !isTerminalDetailsPanelHover()) {
                        g2.setColor(ColorUtil.getToolWindowBackgroundColor());
                    } else {
                        g2.setColor(ColorUtil.getEditorBackgroundColor());
                    }
                    g2.fill(upperRoundRect);
                    g2.fill(lowerRect);
                } else {
                    RoundRectangle2D roundRect = new RoundRectangle2D.Float(0, 0, width, height, CORNER_RADIUS, CORNER_RADIUS);
                    // When the card is collapsed, the hover flag alone switches between the editor
                    // colour (hovered) and the tool-window colour (idle).
                    g2.setColor(titlePanelIsHover.get() ? ColorUtil.getEditorBackgroundColor() : ColorUtil.getToolWindowBackgroundColor());
                    g2.fill(roundRect);
                }

                // Children are painted again after the background fill so the labels sit on top of
                // the custom shape.
                paintChildren(g2);
                g2.dispose();
            }

            @Override
            public Dimension getPreferredSize() {
                // The height is fixed at 32 pixels whatever the children ask for. Only the width
                // comes from the layout.
                return new Dimension(super.getPreferredSize().width, 32);
            }
        };
        titlePanel.setBorder(JBUI.Borders.empty(0, 8));
        titlePanel.setBackground(ColorUtil.getChatCardBackgroundColor());

        // A single adapter is shared by the title row and all of its current children. A child
        // that has its own mouse listener receives its own events, so without this the hover state
        // and clicks would be lost over the labels.
        MouseAdapter mouseAdapter = myMouseAdapter();
        titlePanel.addMouseListener(mouseAdapter);

        titleAndStatusBox = Box.createHorizontalBox();
        ToolCallStatusEnum toolCallStatusEnum = ToolCallStatusEnum.getStatus(toolCallStatus);
        statusIcon = new JLabel(toolContextProvider.getIcon(toolCallStatusEnum));
        titleAndStatusBox.add(statusIcon);
        titleAndStatusBox.add(Box.createHorizontalStrut(8));
        titleLabel = new JLabel(toolContextProvider.getToolNameAndStatus(toolCallStatusEnum, toolName));
        titleLabel.setFont(titleLabel.getFont().deriveFont(Font.PLAIN, 13));
        titleLabel.setForeground(ColorUtil.getLabelForegroundColor());
        titleAndStatusBox.add(titleLabel);
        titleAndStatusBox.add(Box.createHorizontalStrut(8));
        titlePanel.add(titleAndStatusBox, BorderLayout.WEST);

        scopeBox = Box.createHorizontalBox();
        // At this point the scope box has not been laid out, so its width is 0. The resize
        // listener below rebuilds the label once a real width is known.
        scopeLabel = toolContextProvider.getScopeLabel(project, toolCallInfo.get(), getScopeSize());
        if (scopeLabel != null) {
            resetScopeLabelDimension();
            scopeBox.add(scopeLabel);
        }
        titlePanel.add(scopeBox, BorderLayout.CENTER);

        // Each resize rebuilds the scope label to fit the new width. The check skips resizes that
        // happen while the title row still has no width.
        scopeBox.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
               if (titlePanel.getWidth() > 0) {
                   repaintScopeLabel();
               }
            }
        });

        resultAndOperateBox = Box.createHorizontalBox();
        titlePanel.add(resultAndOperateBox, BorderLayout.EAST);

        // This reaches only the children that exist now. Components added later, such as the
        // rebuilt scope label, the count label and the expand arrow, are given their own adapters
        // where they are created.
        SwingUtil.foreachChildComponent(titlePanel, cp -> cp.addMouseListener(mouseAdapter));
        basePanel.add(titlePanel, BorderLayout.NORTH);

        // Language changes re-text every label through updateUiTexts. The terminal-open
        // notification scrolls the answer only when its id is this call's id.
        messageBusConnection = this.project.getMessageBus().connect();
        messageBusConnection.subscribe(LanguageChangedNotifier.LANGUAGE_CHANGED_NOTIFIER, (LanguageChangedNotifier) this::updateUiTexts);
        messageBusConnection.subscribe(ToolRunInTerminalOpenTerminalNotifier.TOOL_RUN_IN_TERMINAL_OPEN_TERMINAL_NOTIFICATION,
                (ToolRunInTerminalOpenTerminalNotifier) this::openTerminalWindowNotify);
    }

    /**
     * Discards the current scope label and asks the provider for a new one that fits the current
     * scope width. It runs on every resize and at the end of every syncToolCall, so the scope text
     * follows the latest parameters. A fresh mouse adapter is attached to the new label each time.
     */
    private void repaintScopeLabel() {
        scopeBox.removeAll();
        int maxWidth = getScopeSize();
        scopeLabel = toolContextProvider.getScopeLabel(project, toolCallInfo.get(), maxWidth);
        if (scopeLabel != null) {
            resetScopeLabelDimension();
            scopeBox.add(scopeLabel);
            SwingUtil.foreachChildComponent(scopeBox, cp -> cp.addMouseListener(myMouseAdapter()));
        }
    }

    /**
     * Returns 0 until the box has been laid out, so the provider gets no usable width limit on the
     * first call.
     */
    private int getScopeSize() {
        return scopeBox.getWidth();
    }

    /**
     * Gives the scope label the title label's height and makes its minimum size equal to this
     * preferred size, so the horizontal Box keeps the two labels aligned and does not shrink the
     * scope label below its preferred width.
     */
    private void resetScopeLabelDimension() {
        if (titleLabel == null) {
            return;
        }
        Dimension dimension = new Dimension(scopeLabel.getPreferredSize().width, titleLabel.getHeight());
        scopeLabel.setPreferredSize(dimension);
        scopeLabel.setMinimumSize(dimension);
    }

    /**
     * Updates that are blank or carry another call's id are ignored. This lets callers pass every
     * update for the answer without filtering first.
     */
    public void syncToolCall(ToolCallSyncResult result) {
        log.debug("syncToolCall result=" + JSONObject.toJSONString(result));
        String toolCallId = result.getToolCallId();
        if (StringUtils.isBlank(toolCallId) || !toolCallId.equals(toolCallInfo.get().getToolCallId())) {
            log.debug("toolCallId is null or not current tool:" + toolCallId);
            return;
        }
        // The same ToolCallInfo object is changed in place and then set back into the reference.
        // Anyone already holding the object, such as an open detail panel, sees the new status,
        // parameters, results and error.
        ToolCallInfo updateToolCallInfo = toolCallInfo.get();
        updateToolCallInfo.setToolCallStatus(result.getToolCallStatus());
        updateToolCallInfo.setParameters(result.getParameters());
        updateToolCallInfo.setResults(result.getResults());
        updateToolCallInfo.setErrorCode(result.getErrorCode());
        updateToolCallInfo.setErrorMsg(result.getErrorMsg());
        toolCallInfo.set(updateToolCallInfo);

        // Edit-file calls have a separate lifecycle. Once both parameters and results are present
        // and no file panel exists yet, the whole card is replaced by a file panel. Only the first
        // result is read for the file id, so the results list must be non-empty here. A blank path
        // or blank id leaves the card as it is.
        if (ToolTypeEnum.EDIT_FILE.getToolName().equals(updateToolCallInfo.getToolName())) {
            if (aiDevFilePanel == null && result.getParameters() != null && result.getResults() != null) {
                String filePath = "";
                Map<String, Object> fileParams = result.getParameters();
                if (fileParams.containsKey("file_path")) {
                    filePath = (String) fileParams.get("file_path");
                }
                String id = "";
                Map<String, Object> fileResult = result.getResults().get(0);
                if (fileResult.containsKey("fileId")) {
                    id = (String) fileResult.get("fileId");
                }
                if (StringUtils.isBlank(filePath) || StringUtils.isBlank(id)) {
                    log.warn("syncToolCall edit file id or path is blank, result=" + JSONObject.toJSONString(result));
                    return;
                }
                // The item's path comes from the file_path parameter and its working-item id from
                // the first result's fileId. constructFileItem marks it as still generating.
                List<AIDevFilePanel.FileItem> referenceItems = getFileItemsFromBlock(result.getSessionId(), filePath, id);
                aiDevFilePanel = new AIDevFilePanel(project, AIDevFileUsageEnum.TOOL_PANEL, referenceItems);
                // The side padding is removed so the file panel spans the full width.
                // basePanel.removeAll drops the title row and detail panel for good, so later
                // calls on this card only reach the file panel.
                setBorder(JBUI.Borders.empty());
                basePanel.removeAll();
                basePanel.add(aiDevFilePanel);
                basePanel.revalidate();
                basePanel.repaint();
                generateAnswerPanel.moveScrollToBottom(false);
            } else if (aiDevFilePanel == null) {
                if (ToolCallStatusEnum.CANCELLED.getStatus().equals(updateToolCallInfo.getToolCallStatus())) {
                    ToolCallStatusEnum toolCallStatusEnum = ToolCallStatusEnum.getStatus(updateToolCallInfo.getToolCallStatus());
                    if (toolCallStatusEnum != null) {
                        statusIcon.setIcon(toolContextProvider.getIcon(toolCallStatusEnum));
                        titleLabel.setText(toolContextProvider.getToolNameAndStatus(toolCallStatusEnum, updateToolCallInfo.getToolName()));
                    }
                } else if (ToolCallStatusEnum.ERROR.getStatus().equals(updateToolCallInfo.getToolCallStatus())) {
                    ToolCallStatusEnum toolCallStatusEnum = ToolCallStatusEnum.getStatus(updateToolCallInfo.getToolCallStatus());
                    if (toolCallStatusEnum != null) {
                        statusIcon.setIcon(toolContextProvider.getIcon(toolCallStatusEnum));
                        titleLabel.setText(toolContextProvider.getToolNameAndStatus(toolCallStatusEnum, updateToolCallInfo.getToolName()));
                    }
                    if (errorLabel == null) {
                        errorLabel = new JLabel(CommonIcons.infoIcon);
                        errorLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                        errorLabel.setToolTipText(BaseToolContextProvider.getErrorMsg(result.getErrorCode(), result.getErrorMsg()));
                        titleAndStatusBox.add(errorLabel);
                        titleAndStatusBox.add(Box.createHorizontalStrut(8));
                        titleAndStatusBox.repaint();
                    }
                }
            }
            // Edit-file updates always stop here, so none of the generic status, approval, count
            // or terminal handling below applies to them.
            return;
        }

        ToolCallStatusEnum toolCallStatusEnum = ToolCallStatusEnum.getStatus(updateToolCallInfo.getToolCallStatus());
        if (toolCallStatusEnum != null) {
            statusIcon.setIcon(toolContextProvider.getIcon(toolCallStatusEnum));
            titleLabel.setText(toolContextProvider.getToolNameAndStatus(toolCallStatusEnum, updateToolCallInfo.getToolName()));
        }
        // A pending status means the user must approve the call. The provider may return no
        // approval panel, in which case the card just shows the pending title. When a panel is
        // returned it takes the CENTER slot between the title row and the detail panel.
        if (toolCallStatusEnum != null && ToolCallStatusEnum.PENDING.getStatus().equals(toolCallStatusEnum.getStatus())) {
            toolApprovalPanel = toolContextProvider.initToolApprovalPanel(project, this);
            if (toolApprovalPanel != null) {
                toolApprovalPanel.initToolApprovalPanel(project, toolCallInfo.get());
                basePanel.add(toolApprovalPanel.getComponent(), BorderLayout.CENTER);
                basePanel.revalidate();
                basePanel.repaint();
                generateAnswerPanel.moveScrollToBottom(true);
            }
        } else if (toolApprovalPanel != null && toolApprovalPanel.getComponent() != null) {
            toolApprovalPanel.getComponent().setVisible(false);
            basePanel.remove(toolApprovalPanel.getComponent());
            if (SwingUtilities.isEventDispatchThread()) {
                titlePanel.repaint();
            } else {
                SwingUtilities.invokeLater(() -> titlePanel.repaint());
            }
        }
        // The error icon is created only once per card. It must be assigned before buildErrorMsg
        // runs, because the message is measured with this label's font.
        if (toolCallStatusEnum != null && ToolCallStatusEnum.ERROR.getStatus().equals(toolCallStatusEnum.getStatus()) && errorLabel == null) {
            errorLabel = new JLabel(CommonIcons.infoIcon);
            errorLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            errorLabel.setToolTipText(buildErrorMsg(result.getErrorCode(), result.getErrorMsg()));
            titleAndStatusBox.add(errorLabel);
            titleAndStatusBox.add(Box.createHorizontalStrut(8));
            titleAndStatusBox.repaint();
        }
        // The count style comes from the provider. With COUNT_AND_DOWN_ARROW a label such as "3
        // results" is shown when results exist. The arrow and hand cursor are added only if the
        // list is non-empty; otherwise a 16-pixel strut keeps the label in the same place the
        // arrow would have taken.
        if (ToolCountStyleEnum.COUNT_AND_DOWN_ARROW == toolContextProvider.needRenderResultCount()) {
            if (toolCallInfo.get().getResults() != null) {
                boolean resultNotEmpty = !toolCallInfo.get().getResults().isEmpty();
                resultCountLabel = new JLabel(toolCallInfo.get().getResults().size() + " " + CosyBundle.message("tool.text.results"));
                resultCountLabel.setFont(resultCountLabel.getFont().deriveFont(Font.PLAIN, 12));
                resultCountLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());
                if (resultNotEmpty) {
                    resultCountLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                }
                resultAndOperateBox.add(resultCountLabel);
                resultAndOperateBox.add(Box.createHorizontalStrut(4));
                if (resultNotEmpty) {
                    expandCollapseBtn = new JLabel(LingmaIcons.ArrowrightEmptyGreyIcon);
                    expandCollapseBtn.setPreferredSize(new Dimension(16, 16));
                    expandCollapseBtn.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                    resultAndOperateBox.add(expandCollapseBtn);
                } else {
                    resultAndOperateBox.add(Box.createHorizontalStrut(16));
                }
                SwingUtil.foreachChildComponent(resultAndOperateBox, cp -> cp.addMouseListener(myMouseAdapter()));
            }
        } else if (ToolCountStyleEnum.DOWN_ARROW == toolContextProvider.needRenderResultCount()) {
            boolean resultNotEmpty = CollectionUtils.isNotEmpty(toolCallInfo.get().getResults());
            boolean paramsNotEmpty = MapUtils.isNotEmpty(toolCallInfo.get().getParameters());
            boolean finished = ToolCallStatusEnum.isFinished(toolCallInfo.get().getToolCallStatus());
            if (finished && (resultNotEmpty || paramsNotEmpty)) {
                expandCollapseBtn = new JLabel(LingmaIcons.ArrowrightEmptyGreyIcon);
                expandCollapseBtn.setPreferredSize(new Dimension(16, 16));
                expandCollapseBtn.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                resultAndOperateBox.add(expandCollapseBtn);
                SwingUtil.foreachChildComponent(resultAndOperateBox, cp -> cp.addMouseListener(myMouseAdapter()));
            }
        } else if (ToolTypeEnum.CREATE_MEMORY.getToolName().equals(updateToolCallInfo.getToolName())
                && CollectionUtils.isNotEmpty(toolCallInfo.get().getResults())) {
            // 查看记忆
            String id = (String) toolCallInfo.get().getResults().get(0).get("id");
            if (StringUtils.isNotBlank(id)) {
                viewMemoryBtn = new JLabel(CosyBundle.message("tool.add.memory.text.view"));
                viewMemoryBtn.setFont(viewMemoryBtn.getFont().deriveFont(Font.PLAIN, 13));
                viewMemoryBtn.setForeground(ColorUtil.getLinkForegroundColor());
                viewMemoryBtn.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                viewMemoryBtn.addMouseListener(new MouseAdapter() {
                    @Override
                    public void mouseClicked(MouseEvent e) {
                        try {
                            project.getMessageBus().syncPublisher(OpenMemoryRecordPageNotifier.OPEN_MEMORY_RECORD_PAGE_NOTIFIER)
                                    .openMemoryRecordPage(id);
                        } catch (Exception ex) {
                            log.warn("fail to send message. " + ex.getMessage(), ex);
                        }
                    }
                });
                resultAndOperateBox.add(viewMemoryBtn);
            }
        } else if (ToolTypeEnum.RUN_IN_TERMINAL.getToolName().equals(updateToolCallInfo.getToolName())) {
            ToolCallInfo toolCall = toolCallInfo.get();
            if (ToolCallConstant.checkTerminalDisabled(toolCall) == null
                    && toolCall.getParameters() != null && toolCall.getParameters().containsKey("is_background")) {
                boolean background = BooleanUtils.isTrue(ToolCallConstant.isTerminalRunInBackground(toolCall));
                if (background) {
                    if (backgroundLabel == null) {
                        backgroundLabel = new JLabel(CosyBundle.message("tool.run.terminal.text.background"));
                        backgroundLabel.setFont(backgroundLabel.getFont().deriveFont(Font.PLAIN, 12));
                        backgroundLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());
                        resultAndOperateBox.add(backgroundLabel);
                    }
                } else {
                    if (toolCall.getToolCallStatus() != null
                            && ToolCallStatusEnum.RUNNING.getStatus().equals(toolCall.getToolCallStatus())) {
                        // The executor is looked up by call id. If the terminal has not registered
                        // it yet, the links are built asynchronously once it appears.
                        TerminalCommandExecutor executor = TerminalUtils.getTerminalCommandExecutor(toolCall.getToolCallId());
                        if (executor != null) {
                            // 运行时，同步执行命令需要展示“转为后台执行” 和 ”取消“的操作按钮
                            initTerminalOperatePanel(toolCall, false);
                        } else {
                            // 执行器尚未就绪时，异步等待终端启动后再展示按钮
                            waitForTerminalStartup(toolCall);
                        }
                    } else {
                        // 运行结束，则需要隐藏掉按钮，只保留结果信息
                        if (resultAndOperateBox != null && runBackgroundLabel != null) {
                            // This clears every component in the right-hand box, not just the two
                            // links, and runs only if the links were built at some point.
                            resultAndOperateBox.removeAll();
                            resultAndOperateBox.revalidate();
                            resultAndOperateBox.repaint();
                        }
                    }
                }
            }
        }
        // The detail panel is refreshed even while hidden, so it shows current data whenever it is
        // expanded.
        if (toolDetailPanel != null) {
            toolDetailPanel.refreshToolDetailPanel(toolCallInfo.get());
        }
        repaintScopeLabel();
    }

    /**
     * Measures the message in the error label's font. For example, a message 200 pixels wide is
     * returned as plain unescaped text, while a 400-pixel message is wrapped in an HTML body 312
     * pixels wide so the tooltip breaks into lines.
     */
    private String buildErrorMsg(String errorCode, String errorMsg) {
        String errorMessage = BaseToolContextProvider.getErrorMsg(errorCode, errorMsg);
        FontMetrics fm = FontUtil.fontMetrics(errorLabel, errorLabel.getFont());
        int textWidth = fm.stringWidth(errorMessage);
        if (textWidth < ERROR_LABEL_TOOL_TIP_WIDTH) {
            return StringEscapeUtils.unescapeHtml4(errorMessage);
        }
        return "<html><body width='" + ERROR_LABEL_TOOL_TIP_WIDTH + "'>" + StringEscapeUtils.unescapeHtml4(errorMessage) + "</body></html>";
    }

    /**
     * The wait runs on a pool thread so the event thread never blocks. When the executor shows up,
     * the links are built back on the event thread. A timeout or an exception is only logged, and
     * the card then has no links.
     */
    private void waitForTerminalStartup(ToolCallInfo toolCallInfo) {
        CompletableFuture.runAsync(() -> {
            try {
                String toolCallId = toolCallInfo.getToolCallId();
                boolean isReady = waitUntilReady(toolCallId);
                if (isReady) {
                    SwingUtilities.invokeLater(() -> initTerminalOperatePanel(toolCallInfo, true));
                } else {
                    log.warn("waiting for terminal startup timeout,toolCallId=" + toolCallId);
                }
            } catch (Exception e) {
                log.warn("Error waiting for terminal startup", e);
            }
        });
    }

    /**
     * Checks every 100 ms for at most 10000 ms, which is about 100 lookups, and returns true as
     * soon as an executor is registered for the id.
     */
    private static boolean waitUntilReady(String toolCallId) {
        long startTime = System.currentTimeMillis();
        long timeoutMs = 10000;
        while (System.currentTimeMillis() - startTime < timeoutMs) {
            TerminalCommandExecutor executor = TerminalUtils.getTerminalCommandExecutor(toolCallId);
            if (executor != null) {
                log.debug("waitUntilReady finish," + (System.currentTimeMillis() - startTime));
                return true;
            }
            ThreadUtil.sleep(100);
        }
        return false;
    }

    /**
     * Each link looks the executor up again by call id when it is clicked, rather than keeping a
     * reference. If none is registered at that moment, the click only logs a warning.
     */
    private void initTerminalOperatePanel(ToolCallInfo toolCallInfo, boolean async) {
        // 转为后台执行
        runBackgroundLabel = new JLabel(CosyBundle.message("tool.run.terminal.operation.run.background"));
        runBackgroundLabel.setFont(runBackgroundLabel.getFont().deriveFont(Font.PLAIN, 13));
        runBackgroundLabel.setForeground(ColorUtil.getLinkForegroundColor());
        runBackgroundLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        runBackgroundLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                TerminalCommandExecutor executor = TerminalUtils.getTerminalCommandExecutor(toolCallInfo.getToolCallId());
                if (executor != null) {
                    log.debug("runBackgroundLabel mouseClicked, toolCallId=" + toolCallInfo.getToolCallId());
                    executor.runInBackground();
                } else {
                    log.warn("runBackgroundLabel mouseClicked,executor is null,toolCallId=" + toolCallInfo.getToolCallId());
                }
            }
        });
        resultAndOperateBox.add(runBackgroundLabel);
        // 取消
        cancelLabel = new JLabel(CosyBundle.message("tool.run.terminal.operation.cancel"));
        cancelLabel.setFont(cancelLabel.getFont().deriveFont(Font.PLAIN, 13));
        cancelLabel.setForeground(ColorUtil.getLinkForegroundColor());
        cancelLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        cancelLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                TerminalCommandExecutor executor = TerminalUtils.getTerminalCommandExecutor(toolCallInfo.getToolCallId());
                if (executor != null) {
                    log.debug("cancelLabel mouseClicked, toolCallId=" + toolCallInfo.getToolCallId());
                    executor.cancel();
                } else {
                    log.warn("cancelLabel mouseClicked,executor is null,toolCallId=" + toolCallInfo.getToolCallId());
                }
            }
        });
        // A 10-pixel gap separates the two links.
        resultAndOperateBox.add(Box.createHorizontalStrut(10));
        resultAndOperateBox.add(cancelLabel);
        resultAndOperateBox.revalidate();
        resultAndOperateBox.repaint();
    }

    /**
     * The notification is broadcast on the project bus, so the id check keeps every other tool
     * card from scrolling the answer.
     */
    private void openTerminalWindowNotify(String toolCallId) {
        if (StringUtils.isNotBlank(toolCallId) && toolCallInfo.get() != null && toolCallId.equals(toolCallInfo.get().getToolCallId())) {
            generateAnswerPanel.moveScrollToBottom(false);
        }
    }

    /**
     * Both the detail panel and the arrow must exist. The arrow exists only when the count style
     * allowed one, so other cards never toggle here. isShowing decides the current state. The
     * arrow pointing right means collapsed and pointing down means expanded, and the panel is
     * refreshed before it is shown.
     */
    private void toggleDetailPanel() {
        if (toolDetailPanel == null || expandCollapseBtn == null) {
            return;
        }

        if (toolDetailPanel.getComponent().isShowing()) {
            // 当前展开，执行收起
            toolDetailPanel.getComponent().setVisible(false);
            expandCollapseBtn.setIcon(LingmaIcons.ArrowrightEmptyGreyIcon);
        } else {
            // 当前收起，执行展开
            toolDetailPanel.refreshToolDetailPanel(toolCallInfo.get());
            toolDetailPanel.getComponent().setVisible(true);
            toolDetailPanel.getComponent().revalidate();
            toolDetailPanel.getComponent().repaint();
            expandCollapseBtn.setIcon(LingmaIcons.ArrowdownEmptyGreyIcon);
        }
    }

    /**
     * Used by the title painter and the hover handlers. A visible detail panel switches the title
     * row to the joined, top-rounded shape.
     */
    private boolean isToolDetailPanelVisible() {
        return toolDetailPanel != null && toolDetailPanel.getComponent() != null && toolDetailPanel.getComponent().isVisible();
    }

    private boolean isToolApprovalPanelVisible() {
        return toolApprovalPanel != null && toolApprovalPanel.getComponent() != null && toolApprovalPanel.getComponent().isVisible();
    }

    /**
     * 判断工具调用是否结束
     */
    private boolean isToolCallFinished() {
        if (toolCallInfo.get() == null) {
            return false;
        }
        return ToolCallStatusEnum.isFinished(toolCallInfo.get().getToolCallStatus());
    }

    /**
     * 构造只含单个文件条目的列表
     */
    private List<AIDevFilePanel.FileItem> getFileItemsFromBlock(String sessionId, String filePath, String workingItemId) {
        List<AIDevFilePanel.FileItem> fileItemList = new ArrayList<>();
        fileItemList.add(constructFileItem(sessionId, filePath, workingItemId));
        return fileItemList;
    }

    /**
     * The item's fileId is set to the file path. Its id is the working-item id taken from the
     * result's fileId. The status starts as GENERATING and the icon is chosen from the file type
     * of the path.
     */
    private AIDevFilePanel.@NotNull FileItem constructFileItem(String sessionId, String filePath, String workingItemId) {
        String fileName = FileUtil.getFileName(filePath);
        AIDevFilePanel.FileItem fileItem = new AIDevFilePanel.FileItem();
        fileItem.setName(fileName);
        fileItem.setStatus(AIDevFileStatusEnum.GENERATING);
        fileItem.setPath(filePath);
        fileItem.setFileId(filePath);
        fileItem.setId(workingItemId);
        fileItem.setIcon(IconUtil.getFileTypeIcon(project, filePath));
        fileItem.setSessionId(sessionId);
        return fileItem;
    }

    /**
     * Each call returns a new adapter instance. Enter and exit set the shared hover flag and
     * repaint the whole card. An expanded terminal detail panel also repaints its own background,
     * because its colour depends on hover too. Clicks open the read file in the editor, preferring
     * the first result's path and falling back to the file_path parameter. Fetch-content calls
     * open their url in the browser, and all other tools toggle the detail panel. Events that are
     * already consumed are ignored, and handled events are consumed.
     */
    private MouseAdapter myMouseAdapter() {
        return new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                if (e.isConsumed()) {
                    return;
                }
                titlePanelIsHover.set(true);
                if (isToolDetailPanelVisible() && toolDetailPanel instanceof RunInTerminalToolDetailPanel) {
                    RunInTerminalToolDetailPanel runInTerminalToolPanel = (RunInTerminalToolDetailPanel) toolDetailPanel;
                    runInTerminalToolPanel.repaintBackground();
                    runInTerminalToolPanel.getComponent().repaint();
                }
                ToolPanel.this.repaint();
                e.consume();
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.isConsumed()) {
                    return;
                }
                if (ToolTypeEnum.READ_FILE.getToolName().equals(toolTypeEnum.getToolName())) {
                    // 读取文件时打开编辑框
                    List<Map<String, Object>> results = toolCallInfo.get().getResults();
                    if (results != null && !results.isEmpty()) {
                        Map<String, Object> result = results.get(0);
                        if (result.containsKey("path")) {
                            String path = (String) result.get("path");
                            if (StringUtils.isNotBlank(path)) {
                                EditorUtil.openEditorFile(project, path, null, titlePanel);
                                return;
                            }
                        }
                    }
                    String filePath = toolContextProvider.getParamValue(toolCallInfo.get(), "file_path");
                    if (StringUtils.isNotBlank(filePath)) {
                        EditorUtil.openEditorFile(project, filePath, null, titlePanel);
                    }
                } else if (ToolTypeEnum.FETCH_CONTENT.getToolName().equals(toolTypeEnum.getToolName())) {
                    String url = toolContextProvider.getParamValue(toolCallInfo.get(), "url");
                    if (StringUtils.isNotBlank(url)) {
                        try {
                            BrowserUtil.browse(url.trim());
                        } catch (Exception ex) {
                            log.warn("browse url error", ex);
                        }
                    }
                } else {
                    toggleDetailPanel();
                }
                e.consume();
            }

            @Override
            public void mouseExited(MouseEvent e) {
                if (e.isConsumed()) {
                    return;
                }
                titlePanelIsHover.set(false);
                if (isToolDetailPanelVisible() && toolDetailPanel instanceof RunInTerminalToolDetailPanel) {
                    RunInTerminalToolDetailPanel runInTerminalToolPanel = (RunInTerminalToolDetailPanel) toolDetailPanel;
                    runInTerminalToolPanel.repaintBackground();
                    runInTerminalToolPanel.getComponent().repaint();
                }
                ToolPanel.this.repaint();
                e.consume();
            }
        };
    }

    /**
     * Called on a language change to rebuild every localized text from the current call state.
     * Each label is updated only if it was ever created, and the approval and detail panels update
     * their own texts.
     */
    void updateUiTexts() {
        ToolCallInfo toolCall = toolCallInfo.get();
        if (toolCall == null) {
            return;
        }
        if (titleLabel != null) {
            ToolCallStatusEnum toolCallStatusEnum = ToolCallStatusEnum.getStatus(toolCall.getToolCallStatus());
            titleLabel.setText(toolContextProvider.getToolNameAndStatus(toolCallStatusEnum, toolCall.getToolName()));
        }
        if (resultCountLabel != null) {
            resultCountLabel.setText(toolCallInfo.get().getResults().size() + " " + CosyBundle.message("tool.text.results"));
        }
        if (viewMemoryBtn != null) {
            viewMemoryBtn.setText(CosyBundle.message("tool.add.memory.text.view"));
        }
        if (backgroundLabel != null) {
            backgroundLabel.setText(CosyBundle.message("tool.run.terminal.text.background"));
        }
        if (runBackgroundLabel != null) {
            runBackgroundLabel.setText(CosyBundle.message("tool.run.terminal.operation.run.background"));
        }
        if (cancelLabel != null) {
            cancelLabel.setText(CosyBundle.message("tool.run.terminal.operation.cancel"));
        }
        if (toolApprovalPanel != null) {
            toolApprovalPanel.updateUiTexts();
        }
        if (toolDetailPanel != null) {
            toolDetailPanel.updateUiTexts();
        }
    }

    /**
     * Lets the title painter keep an expanded terminal card highlighted while the pointer is over
     * the terminal body rather than over the title row.
     */
    private boolean isTerminalDetailsPanelHover() {
        if (isToolDetailPanelVisible() && toolDetailPanel instanceof RunInTerminalToolDetailPanel) {
            RunInTerminalToolDetailPanel run = (RunInTerminalToolDetailPanel) toolDetailPanel;
            return run.getRunTerminalPanelIsHover().get();
        }
        return false;
    }

    /**
     * Exports the card as Markdown. A card showing a file panel becomes a single link line,
     * "\n[name](path)\n", with the name from FileUtil.getFileName. Otherwise the title is bold,
     * the scope is in italics and the count follows. For example, title "Read file", scope
     * "Foo.java" and count "2 results" give "\n**Read file** *Foo.java* 2 results\n". Terminal
     * calls also append their command in a fenced block. A blank title yields an empty string.
     */
    public String getContent() {
        if (aiDevFilePanel != null) {
            Map<String, Object> fileParams = toolCallInfo.get().getParameters();
            if (fileParams != null && fileParams.containsKey("file_path")) {
                String filePath = (String) fileParams.get("file_path");
                if (StringUtils.isNotBlank(filePath)) {
                    String fileName = FileUtil.getFileName(filePath);
                    StringBuilder sb = new StringBuilder();
                    sb.append("\n[").append(fileName).append("](").append(filePath).append(")\n");
                    return sb.toString();
                }
            }
        }
        if (titleLabel == null || StringUtils.isBlank(titleLabel.getText())) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("\n**").append(titleLabel.getText()).append("**");
        if (scopeLabel != null) {
            String scopeContent = toolContextProvider.getScopeContent(project, toolCallInfo.get());
            if (StringUtils.isNotBlank(scopeContent)) {
                sb.append(" *").append(scopeContent).append("*");
            }
        }
        if (resultCountLabel != null && StringUtils.isNotBlank(resultCountLabel.getText())) {
            sb.append(" ").append(resultCountLabel.getText());
        }
        if (ToolTypeEnum.RUN_IN_TERMINAL.getToolName().equals(toolCallInfo.get().getToolName())) {
            Map<String, Object> params = toolCallInfo.get().getParameters();
            if (params != null && params.containsKey("command")) {
                String command = (String) params.get("command");
                if (StringUtils.isNotBlank(command)) {
                    sb.append("\n```\n").append(command).append("\n```");
                }
            }
        }
        sb.append("\n");
        return sb.toString();
    }

}
