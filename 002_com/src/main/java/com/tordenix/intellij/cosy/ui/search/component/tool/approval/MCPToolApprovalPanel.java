/*
 * Shows approval controls for a pending MCP tool call: the call's parameters as formatted JSON in
 * a scroll area, plus an execute label and a cancel label. Clicking either label, or using the
 * enter and delete shortcuts on the focused panel, passes the agree flag to the inherited operate
 * method with the call's session, request and tool call ids. The single contentPanel is created in
 * the constructor and rebuilt by each initToolApprovalPanel call. updateUiTexts later relabels the
 * buttons from the localized bundle.
 */
package com.tordenix.intellij.cosy.ui.search.component.tool.approval;

import com.tordenix.intellij.qoder.core.lsp.model.tool.ToolCallInfo;
import com.tordenix.intellij.qoder.ui.search.component.RoundRectLabel;
import com.tordenix.intellij.qoder.ui.search.component.RoundRectPanel;
import com.tordenix.intellij.cosy.ui.search.component.tool.ToolPanel;
import com.tordenix.intellij.cosy.ui.search.component.tool.result.BaseToolCallHandler;
import com.tordenix.intellij.qoder.ui.search.enums.ToolCallStatusEnum;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.qoder.util.ColorUtil;
import com.intellij.openapi.project.Project;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.util.ui.JBUI;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

public class MCPToolApprovalPanel extends BaseToolCallHandler implements ToolApprovalPanel {

    private Project project;

    private JPanel contentPanel;

    private JLabel parametersLabel;

    private RoundRectLabel agreeLabel;

    private JLabel refuseLabel;

    /**
     * Holds the call last passed to initToolApprovalPanel, which the keyboard shortcuts act on; it
     * is set before the pending check.
     */
    private ToolCallInfo currentToolCallInfo;

    private final ToolPanel toolPanel;

    public MCPToolApprovalPanel(Project project, ToolPanel toolPanel) {
        this.project = project;
        // The content panel is built once here and kept; later calls only replace its children.
        this.contentPanel = initContentPanel(toolPanel.getToolTypeEnum().isWeekUi());
        this.toolPanel = toolPanel;
    }

    @Override
    public JPanel getComponent() {
        return this.contentPanel;
    }


    @Override
    public void initToolApprovalPanel(Project project, ToolCallInfo toolCallInfo) {
        // Clears earlier children so repeated calls do not stack panels. For any status other than
        // pending the panel is left empty, so no controls show.
        this.contentPanel.removeAll();
        currentToolCallInfo = toolCallInfo;

        if (!ToolCallStatusEnum.PENDING.getStatus().equals(toolCallInfo.getToolCallStatus())) return;

        RoundRectPanel mcpPanel = new RoundRectPanel();
        mcpPanel.setLayout(new BorderLayout());
        mcpPanel.setBorder(JBUI.Borders.empty(8));
        mcpPanel.setBackground(ColorUtil.getEditorBackgroundColor());

        // 创建内容面板
        JPanel paramsPanel = initParamsPanel(toolCallInfo);
        if (paramsPanel != null) {
            mcpPanel.add(paramsPanel, BorderLayout.CENTER);
        }

        // 创建工具审批面板
        JPanel toolApprovalPanel = initToolApprovalLabels(toolCallInfo);
        mcpPanel.add(toolApprovalPanel, BorderLayout.SOUTH);

        // 添加快捷键监听
        mcpPanel.setFocusable(true);
        mcpPanel.addKeyListener(createCommandEnterKeyListener(() -> executeMcpCommand(true)));
        mcpPanel.addKeyListener(createCommandDeleteKeyListener(() -> executeMcpCommand(false)));

        // 设置content panel属性
        contentPanel.add(mcpPanel);
        contentPanel.setVisible(true);
        contentPanel.setFocusable(true);
        contentPanel.addKeyListener(createCommandEnterKeyListener(() -> executeMcpCommand(true)));
        contentPanel.addKeyListener(createCommandDeleteKeyListener(() -> executeMcpCommand(false)));
        contentPanel.revalidate();
        contentPanel.repaint();

        // Focus is requested after the current event finishes, once the new panel is in the
        // hierarchy, so the shortcuts work without a click.
        SwingUtilities.invokeLater(mcpPanel::requestFocusInWindow);
    }

    private void executeMcpCommand(boolean isAgree) {
        // Does nothing until a call has been shown.
        if (currentToolCallInfo != null) {
            operate(project, currentToolCallInfo.getSessionId(), currentToolCallInfo.getRequestId(), currentToolCallInfo.getToolCallId(), isAgree);
        }
    }

    /**
     * Lays out the execute and cancel labels in a row with 10 pixels between them. Each click
     * handler captures the toolCallInfo passed here, not the current field.
     */
    private JPanel initToolApprovalLabels(ToolCallInfo toolCallInfo) {
        JPanel toolApprovalPanel = new JPanel();
        toolApprovalPanel.setLayout(new BoxLayout(toolApprovalPanel, BoxLayout.X_AXIS));
        toolApprovalPanel.setBorder(JBUI.Borders.empty());
        toolApprovalPanel.setBackground(ColorUtil.getEditorBackgroundColor());

        Box toolApprovalBox = Box.createHorizontalBox();
        // Kept in a field so updateUiTexts can relabel it. Clicking agree also hides the tool
        // panel's auto-run chooser; clicking refuse does not.
        agreeLabel = new RoundRectLabel(getAgreeText(), ColorUtil.getItemSelectionBackground(), 8, 3, 8, 0);
        agreeLabel.setBackground(ColorUtil.getItemSelectionBackground());
        agreeLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        agreeLabel.setFont(agreeLabel.getFont().deriveFont(Font.PLAIN, 13.0F));
        agreeLabel.setForeground(ColorUtil.getItemSelectionForeground());
        agreeLabel.setHorizontalAlignment(SwingConstants.CENTER);
        agreeLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                operate(project, toolCallInfo.getSessionId(),
                        toolCallInfo.getRequestId(), toolCallInfo.getToolCallId(), true);
                toolPanel.getToolAutoRunChooser().setVisible(false);
            }
        });
        toolApprovalBox.add(agreeLabel);
        toolApprovalBox.add(Box.createHorizontalStrut(10));

        refuseLabel = new JLabel(getRefuseText());
        refuseLabel.setOpaque(true);
        refuseLabel.setBackground(ColorUtil.getEditorBackgroundColor());
        refuseLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        refuseLabel.setFont(refuseLabel.getFont().deriveFont(Font.PLAIN, 13.0F));
        refuseLabel.setForeground(ColorUtil.getTextForegroundColor());
        refuseLabel.setBorder(JBUI.Borders.empty(3, 8, 3, 14));
        refuseLabel.setHorizontalAlignment(SwingConstants.CENTER);
        refuseLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                operate(project, toolCallInfo.getSessionId(),
                        toolCallInfo.getRequestId(), toolCallInfo.getToolCallId(), false);
            }
        });
        toolApprovalBox.add(refuseLabel);
        toolApprovalPanel.add(toolApprovalBox);
        return toolApprovalPanel;
    }


    /**
     * Returns null when the call has no parameters, and the caller then leaves the centre area
     * empty. Otherwise the parameters are formatted as JSON, trimmed and shown read-only.
     */
    private JPanel initParamsPanel(ToolCallInfo toolCallInfo) {
        if (toolCallInfo.getParameters() != null) {
            // 创建参数面板容器
            JPanel parametersPanel = new JPanel(new BorderLayout());
            parametersPanel.setBorder(JBUI.Borders.emptyBottom(8));
            parametersPanel.setBackground(ColorUtil.getEditorBackgroundColor());

            // 添加参数标签
            parametersLabel = new JLabel(CosyBundle.message("tool.mcp.execute.params"));
            parametersLabel.setOpaque(true);
            parametersLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());
            parametersLabel.setFont(parametersLabel.getFont().deriveFont(Font.PLAIN, 12.0F));
            parametersLabel.setBackground(ColorUtil.getEditorBackgroundColor());
            parametersLabel.setBorder(JBUI.Borders.emptyBottom(4));
            parametersPanel.add(parametersLabel, BorderLayout.NORTH);

            // 创建内容面板
            JPanel jPanel = new RoundRectPanel(new BorderLayout());
            jPanel.setBorder(JBUI.Borders.empty(8));
            jPanel.setBackground(ColorUtil.getToolWindowBackgroundColor());

            JTextPane jsonPane = new JTextPane();
            jsonPane.setEditable(false);
            jsonPane.setBackground(ColorUtil.getToolWindowBackgroundColor());

            String formattedJson = formatJson(toolCallInfo.getParameters());
            addStyledText(jsonPane, StringUtils.trim(formattedJson));

            // Caps the preferred height at 120 pixels so long parameter text scrolls: a preferred
            // height of 300 becomes 120, while 80 stays 80.
            JBScrollPane scrollPane = new JBScrollPane(jsonPane) {
                @Override
                public Dimension getPreferredSize() {
                    Dimension size = super.getPreferredSize();
                    if (size.height > 120) {
                        size.height = 120;
                    }
                    return size;
                }
            };
            scrollPane.setBorder(JBUI.Borders.empty());
            scrollPane.setBackground(ColorUtil.getToolWindowBackgroundColor());
            scrollPane.getViewport().setBackground(ColorUtil.getToolWindowBackgroundColor());

            jPanel.add(scrollPane, BorderLayout.CENTER);
            parametersPanel.add(jPanel, BorderLayout.CENTER);
            return parametersPanel;
        }
        return null;
    }

    @Override
    public void updateUiTexts() {
        // Both labels are null until the first pending call is shown, so each is checked first.
        if (agreeLabel != null) {
            agreeLabel.setText(getAgreeText());
            agreeLabel.repaint();
        }
        if (refuseLabel != null) {
            refuseLabel.setText(getRefuseText());
            refuseLabel.repaint();
        }
    }

    /**
     * Rebuilt on every call, so updateUiTexts picks up a changed language. The text is the
     * shortcut key name, a space, then the localized text.
     */
    private static @NotNull String getRefuseText() {
        return getCmdDeleteKey() + " " + CosyBundle.message("tool.mcp.execute.operation.cancel");
    }

    private static @NotNull String getAgreeText() {
        return getCmdReturnKey() + " " + CosyBundle.message("tool.mcp.execute.operation.execute");
    }
}
