/*
 * Shows a run/cancel card for a pending web tool call, with no command preview.
 * initToolApprovalPanel clears and rebuilds the card, and stores the call in currentToolCallInfo
 * for the keyboard handlers. The mouse handlers use the call captured at build time. Both paths
 * end in operate from BaseToolCallHandler, and updateUiTexts relabels the buttons when the
 * language changes.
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
import com.intellij.util.ui.JBUI;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class WebToolApprovalPanel extends BaseToolCallHandler implements ToolApprovalPanel {

    private Project project;
    private JPanel contentPanel;
    private RoundRectLabel agreeLabel;
    private JLabel refuseLabel;
    private ToolCallInfo currentToolCallInfo;
    private final ToolPanel toolPanel;

    public WebToolApprovalPanel(Project project, ToolPanel toolPanel) {
        this.project = project;
        // Always passes false to initContentPanel, unlike the terminal panel, which takes the flag
        // from the tool type.
        this.contentPanel = initContentPanel(false);
        this.toolPanel = toolPanel;
    }

    @Override
    public JPanel getComponent() {
        return contentPanel;
    }

    @Override
    public void initToolApprovalPanel(Project project, ToolCallInfo toolCallInfo) {
        // A non-pending call still clears the panel and replaces the stored call. It then returns
        // with the panel empty.
        contentPanel.removeAll();
        this.currentToolCallInfo = toolCallInfo;

        // 只在pending状态下才需要显示工具执行面板
        if (!ToolCallStatusEnum.PENDING.getStatus().equals(toolCallInfo.getToolCallStatus())) {
            return;
        }

        RoundRectPanel webPanel = new RoundRectPanel();
        webPanel.setLayout(new BorderLayout());
        webPanel.setBorder(JBUI.Borders.empty(8));
        webPanel.setBackground(ColorUtil.getEditorBackgroundColor());

        // 添加工具执行按钮面板
        JPanel toolApprovalPanel = initToolApprovalLabels(toolCallInfo);
        webPanel.add(toolApprovalPanel, BorderLayout.SOUTH);

        // 确保面板可以获取焦点
        webPanel.setFocusable(true);
        // Listeners sit on both the card and the outer panel, so the enter and delete shortcuts
        // work whichever of them has focus.
        webPanel.addKeyListener(createCommandEnterKeyListener(() -> executeWebTools(true)));
        webPanel.addKeyListener(createCommandDeleteKeyListener(() -> executeWebTools(false)));

        contentPanel.add(webPanel);
        contentPanel.setVisible(true);
        contentPanel.setFocusable(true);  // 确保整个面板可以获取焦点
        contentPanel.addKeyListener(createCommandEnterKeyListener(() -> executeWebTools(true)));
        contentPanel.addKeyListener(createCommandDeleteKeyListener(() -> executeWebTools(false)));
        contentPanel.revalidate();
        contentPanel.repaint();

        // Deferred to a later event-queue turn so focus is requested after the card is added and
        // laid out.
        SwingUtilities.invokeLater(webPanel::requestFocusInWindow);
    }

    private void executeWebTools(boolean isAgree) {
        // Skips the action when no call has been stored yet. Otherwise it uses the most recently
        // stored call.
        if (currentToolCallInfo != null) {
            operate(project, currentToolCallInfo.getSessionId(), currentToolCallInfo.getRequestId(), currentToolCallInfo.getToolCallId(), isAgree);
        }
    }

    /**
     * 初始化同意和拒绝标签，提供工具同意和拒绝的按钮
     */
    private JPanel initToolApprovalLabels(ToolCallInfo toolCallInfo) {
        JPanel toolApprovalPanel = new JPanel();
        toolApprovalPanel.setLayout(new BoxLayout(toolApprovalPanel, BoxLayout.X_AXIS));
        toolApprovalPanel.setBorder(JBUI.Borders.empty());
        toolApprovalPanel.setBackground(ColorUtil.getEditorBackgroundColor());

        Box toolApprovalBox = Box.createHorizontalBox();

        // The labels come from inherited helpers. They are kept in fields so updateUiTexts can
        // overwrite their text later.
        this.agreeLabel = initWebToolsAgreeLabel();
        agreeLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                operate(project, toolCallInfo.getSessionId(), toolCallInfo.getRequestId(),
                        toolCallInfo.getToolCallId(), true);
                // Unlike the terminal panel, this hides the auto-run chooser after every approval
                // click, with no risk or deny-list check.
                toolPanel.getToolAutoRunChooser().setVisible(false);
            }
        });
        toolApprovalBox.add(agreeLabel);
        toolApprovalBox.add(Box.createHorizontalStrut(10));

        this.refuseLabel = initWebToolsRejectLabel();
        refuseLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                operate(project, toolCallInfo.getSessionId(), toolCallInfo.getRequestId(),
                        toolCallInfo.getToolCallId(), false);
            }
        });
        toolApprovalBox.add(refuseLabel);

        toolApprovalPanel.add(toolApprovalBox);
        return toolApprovalPanel;
    }

    @Override
    public void updateUiTexts() {
        if (agreeLabel != null) {
            // Here the shortcut hint comes before the localized execute text, the reverse of the
            // terminal panel's order.
            agreeLabel.setText(getCmdReturnKey() + " " + CosyBundle.message("tool.mcp.execute.operation.execute"));
            agreeLabel.repaint();
        }

        if (refuseLabel != null) {
            refuseLabel.setText(getCmdDeleteKey() + " " + CosyBundle.message("tool.mcp.execute.operation.cancel"));
            refuseLabel.repaint();
        }
    }
}
