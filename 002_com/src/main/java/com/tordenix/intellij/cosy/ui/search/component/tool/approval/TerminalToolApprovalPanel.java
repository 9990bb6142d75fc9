/*
 * Shows an approval card for a pending terminal tool call: the requested command in a read-only,
 * wrapping text area above a run/cancel row. initToolApprovalPanel rebuilds the card on every call
 * and stores the call in currentToolCallInfo, which the keyboard handlers read later through
 * executeTerminalCommand. The mouse handlers instead use the call captured when the labels were
 * built. Both paths end in operate from BaseToolCallHandler, with true to run and false to cancel.
 * updateUiTexts relabels the two buttons after a language change.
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
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;

public class TerminalToolApprovalPanel extends BaseToolCallHandler implements ToolApprovalPanel {
    private Project project;
    private JPanel contentPanel;
    private RoundRectLabel agreeLabel;
    private JLabel refuseLabel;
    /**
     * Set by every initToolApprovalPanel call, including calls that are no longer pending, and
     * read by executeTerminalCommand. It stays null until the first call.
     */
    private ToolCallInfo currentToolCallInfo;
    private final ToolPanel toolPanel;

    public TerminalToolApprovalPanel(Project project, ToolPanel toolPanel) {
        this.project = project;
        // Uses the toolPanel parameter because the field is not assigned yet. The tool type's
        // isWeekUi flag decides what initContentPanel builds.
        this.contentPanel = initContentPanel(toolPanel.getToolTypeEnum().isWeekUi());
        this.toolPanel = toolPanel;
    }

    @Override
    public JPanel getComponent() {
        return contentPanel;
    }

    @Override
    public void initToolApprovalPanel(Project project, ToolCallInfo toolCallInfo) {
        // Clearing before the status check means a call that is no longer pending leaves the panel
        // empty. The card therefore disappears once the status moves past pending.
        contentPanel.removeAll();
        this.currentToolCallInfo = toolCallInfo;

        // 只在pending状态下才需要显示工具执行面板
        if (!ToolCallStatusEnum.PENDING.getStatus().equals(toolCallInfo.getToolCallStatus())) {
            return;
        }

        RoundRectPanel terminalPanel = new RoundRectPanel();
        terminalPanel.setLayout(new BorderLayout());
        terminalPanel.setBorder(JBUI.Borders.empty(8));
        terminalPanel.setBackground(ColorUtil.getEditorBackgroundColor());

        // 命令显示部分
        if (toolCallInfo.getParameters() != null && toolCallInfo.getParameters().containsKey("command")) {
            JPanel commandPanel = new JPanel(new BorderLayout());
            commandPanel.setBorder(JBUI.Borders.empty());
            commandPanel.setBackground(ColorUtil.getEditorBackgroundColor());

            // 获取命令字符串
            String command = (String) toolCallInfo.getParameters().get("command");

            // 创建JTextArea并设置自动换行和单词换行
            JTextArea commandTextArea = new JTextArea(command);
            // The text area cannot be edited but can still take keyboard focus. That is why it
            // gets its own shortcut listeners below.
            commandTextArea.setFont(commandTextArea.getFont().deriveFont(Font.PLAIN, 13));
            commandTextArea.setLineWrap(true);
            commandTextArea.setWrapStyleWord(true);
            commandTextArea.setEditable(false);
            commandTextArea.setBackground(ColorUtil.getEditorBackgroundColor());
            commandTextArea.setBorder(JBUI.Borders.empty());
            // The same approve/cancel listener pair is attached to the text area, the card and the
            // outer panel. The shortcut then works whichever of them holds focus.
            commandTextArea.addKeyListener(createCommandEnterKeyListener(() -> executeTerminalCommand(true)));
            commandTextArea.addKeyListener(createCommandDeleteKeyListener(() -> executeTerminalCommand(false)));
            commandPanel.add(commandTextArea, BorderLayout.CENTER);

            terminalPanel.add(commandPanel, BorderLayout.CENTER);
        }

        JPanel toolApprovalPanel = initToolApprovalLabels(project, toolCallInfo);
        terminalPanel.add(toolApprovalPanel, BorderLayout.SOUTH);

        // 确保终端面板可以获取焦点
        terminalPanel.setFocusable(true);
        terminalPanel.addKeyListener(createCommandEnterKeyListener(() -> executeTerminalCommand(true)));
        terminalPanel.addKeyListener(createCommandDeleteKeyListener(() -> executeTerminalCommand(false)));

        contentPanel.add(terminalPanel);
        contentPanel.setVisible(true);
        contentPanel.setFocusable(true);  // 确保整个面板可以获取焦点
        contentPanel.addKeyListener(createCommandEnterKeyListener(() -> executeTerminalCommand(true)));
        contentPanel.addKeyListener(createCommandDeleteKeyListener(() -> executeTerminalCommand(false)));
        contentPanel.revalidate();
        contentPanel.repaint();

        // Focus is requested on a later event-queue turn, after the card has been added and
        // revalidated. This lets the shortcuts work without a click.
        SwingUtilities.invokeLater(terminalPanel::requestFocusInWindow);
    }

    /**
     * 执行终端命令
     */
    private void executeTerminalCommand(boolean agree) {
        // Guards the keyboard path before any call has been stored. It acts on the latest stored
        // call, not on the call that was current when the listener was attached.
        if (currentToolCallInfo != null) {
            operate(project, currentToolCallInfo.getSessionId(), currentToolCallInfo.getRequestId(), currentToolCallInfo.getToolCallId(), agree);
        }
    }

    /**
     * 初始化同意和拒绝标签，提供工具同意和拒绝的按钮
     */
    private JPanel initToolApprovalLabels(Project project, ToolCallInfo toolCallInfo) {
        JPanel toolApprovalPanel = new JPanel();
        toolApprovalPanel.setLayout(new BoxLayout(toolApprovalPanel, BoxLayout.X_AXIS));
        toolApprovalPanel.setBorder(JBUI.Borders.emptyTop(8));
        toolApprovalPanel.setBackground(ColorUtil.getEditorBackgroundColor());

        Box toolApprovalBox = Box.createHorizontalBox();

        // Kept in a field so updateUiTexts can change its text after a language switch.
        agreeLabel = new RoundRectLabel(getAgreeText(), ColorUtil.getItemSelectionBackground(), 8, 3, 8, 0);
        agreeLabel.setBackgroundColor(ColorUtil.getDefaultButtonStartBackgroundColor());
        agreeLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        agreeLabel.setFont(agreeLabel.getFont().deriveFont(Font.PLAIN, 13));
        agreeLabel.setForeground(ColorUtil.getItemSelectionForeground());
        agreeLabel.setHorizontalAlignment(SwingConstants.CENTER);
        agreeLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Uses the toolCallInfo captured when these labels were built, not
                // currentToolCallInfo.
                operate(project, toolCallInfo.getSessionId(), toolCallInfo.getRequestId(),
                        toolCallInfo.getToolCallId(), true);
                // 非高危且不在黑名单时，执行后隐藏自动运行勾选框
                if (!toolPanel.isHasRiskOrInDenyList()) {
                    toolPanel.getToolAutoRunChooser().setVisible(false);
                }
            }
        });
        toolApprovalBox.add(agreeLabel);

        refuseLabel = new JLabel(getRefuseText());
        refuseLabel.setOpaque(true);
        refuseLabel.setBackground(ColorUtil.getEditorBackgroundColor());
        refuseLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        refuseLabel.setFont(refuseLabel.getFont().deriveFont(Font.PLAIN, 13));
        refuseLabel.setForeground(ColorUtil.getTextForegroundColor());
        refuseLabel.setBorder(JBUI.Borders.empty(3, 8, 3, 14));
        refuseLabel.setHorizontalAlignment(SwingConstants.CENTER);
        refuseLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                operate(project, toolCallInfo.getSessionId(), toolCallInfo.getRequestId(),
                        toolCallInfo.getToolCallId(), false);

            }
        });

        // Puts a 10-pixel gap between the run and cancel labels.
        toolApprovalBox.add(Box.createHorizontalStrut(10));

        toolApprovalBox.add(refuseLabel);

        toolApprovalPanel.add(toolApprovalBox);
        return toolApprovalPanel;
    }

    /**
     * 处理语言变更，更新终端面板中的文本
     */
    @Override
    public void updateUiTexts() {
        // The labels exist only after a pending card has been built once. Until then, both null
        // checks skip the update.
        if (agreeLabel != null) {
            agreeLabel.setText(getAgreeText());
            agreeLabel.repaint();
        }

        if (refuseLabel != null) {
            refuseLabel.setText(getRefuseText());
            refuseLabel.repaint();
        }
    }

    @NotNull
    private static String getRefuseText() {
        // The label reads as the localized cancel message, then a space, then the hint from
        // getCmdDeleteKey. The web panel puts the hint first instead.
        return CosyBundle.message("tool.run.terminal.operation.cancel") + " " + getCmdDeleteKey();
    }

    @NotNull
    private static String getAgreeText() {
        return CosyBundle.message("tool.run.terminal.operation.run") + " " + getCmdReturnKey();
    }
}
