package com.tordenix.intellij.cosy.ui.search.component.tool.approval;

import com.tordenix.intellij.qoder.core.lsp.model.tool.ToolCallInfo;
import com.intellij.openapi.project.Project;

import javax.swing.JPanel;

/**
 * 工具同意面板
 */
public interface ToolApprovalPanel {

    /**
     * 获取面板组件
     */
    JPanel getComponent();

    /**
     * 初始化工具同意面板
     */
    void initToolApprovalPanel(Project project, ToolCallInfo toolCallInfo);

    /**
     * 更新UI文案
     */
    void updateUiTexts();
}
