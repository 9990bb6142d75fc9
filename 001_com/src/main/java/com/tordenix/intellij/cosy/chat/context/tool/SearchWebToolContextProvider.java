/*
 * Maps a web search tool call onto what the chat tool panel shows: a localized title for each call
 * status, a truncated label and raw text taken from the call's "query" parameter, an approval
 * panel and a detail panel. The label and the scope content read the same "query" entry, so both
 * give nothing when it is absent. Approval setup first adds an auto-run chooser to the tool panel
 * and then returns the web approval panel.
 */
package com.tordenix.intellij.cosy.chat.context.tool;

import com.tordenix.intellij.qoder.constants.CosyKey;
import com.tordenix.intellij.qoder.core.lsp.model.tool.ToolCallInfo;
import com.tordenix.intellij.cosy.ui.search.component.tool.ToolPanel;
import com.tordenix.intellij.cosy.ui.search.component.tool.approval.ToolApprovalPanel;
import com.tordenix.intellij.cosy.ui.search.component.tool.approval.WebToolApprovalPanel;
import com.tordenix.intellij.cosy.ui.search.component.tool.result.SearchWebToolDetailPanel;
import com.tordenix.intellij.cosy.ui.search.component.tool.result.ToolDetailPanel;
import com.tordenix.intellij.qoder.ui.search.enums.ToolCallStatusEnum;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.qoder.util.ColorUtil;
import com.tordenix.intellij.qoder.util.FontUtil;
import com.intellij.openapi.project.Project;
import com.intellij.ui.scale.JBUIScale;

import javax.swing.JComponent;
import javax.swing.JLabel;

import org.apache.commons.lang3.StringUtils;
import com.tordenix.intellij.qoder.chat.context.tool.BaseToolContextProvider;

/**
 * SearchWeb工具上下文提供器
 * 用于处理searchWeb工具调用的上下文信息
 */
public class SearchWebToolContextProvider extends BaseToolContextProvider {

    @Override
    public String getToolNameAndStatus(ToolCallStatusEnum status, String toolName) {
        // INIT and PENDING share the "search web" title, and the other four statuses each have
        // their own message key. Any status not listed here gets null.
        switch (status) {
            case INIT:
            case PENDING:
                return CosyBundle.message("tool.search.web");
            case RUNNING:
                return CosyBundle.message("tool.searching.web");
            case FINISHED:
                return CosyBundle.message("tool.searched.web");
            case CANCELLED:
                return CosyBundle.message("tool.search.web.canceled");
            case ERROR:
                return CosyBundle.message("tool.search.web.failed");
            default:
                return null;
        }
    }

    /**
     * 获取要显示在标题中的标签
     *
     * @param project      项目
     * @param toolCallInfo 工具调用信息
     * @param maxWidth     最大宽度
     * @return 显示的标签
     */
    @Override
    public JComponent getScopeLabel(Project project, ToolCallInfo toolCallInfo, int maxWidth) {
        // A missing map or a missing "query" key gives no label. A key that is present but holds
        // null or whitespace passes this check and is turned away by the blank test below.
        if (toolCallInfo.getParameters() == null || !toolCallInfo.getParameters().containsKey("query")) {
            return null;
        }
        // The value is cast directly, so a non-String value under "query" would throw
        // ClassCastException here.
        String query = (String) toolCallInfo.getParameters().get("query");
        if (StringUtils.isNotBlank(query)) {
            JLabel queryLabel = new JLabel();
            // FontUtil shortens the query so the label fits within maxWidth.
            queryLabel.setText(FontUtil.getStringAdaptiveWidth(queryLabel, query, maxWidth, false));
            // The detail font size is run through JBUIScale so the label scales with the IDE's
            // HiDPI setting.
            queryLabel.setFont(queryLabel.getFont().deriveFont(JBUIScale.scale(CosyKey.detailFontSize.floatValue())));
            queryLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());
            return queryLabel;
        }
        return null;
    }

    @Override
    public String getScopeContent(Project project, ToolCallInfo toolCallInfo) {
        // Uses the same guard as getScopeLabel but skips the blank check, so a present key can
        // still give null or an empty string.
        if (toolCallInfo.getParameters() == null || !toolCallInfo.getParameters().containsKey("query")) {
            return null;
        }
        return (String) toolCallInfo.getParameters().get("query");
    }

    /**
     * 初始化工具审批面板
     *
     * @param project   项目
     * @param toolPanel 工具面板
     * @return 工具审批面板
     */
    @Override
    public ToolApprovalPanel initToolApprovalPanel(Project project, ToolPanel toolPanel) {
        // Whatever item the chooser selects is passed to updateWebToolsAutoRun for this project.
        // The chooser is attached to toolPanel before the approval panel is built on it.
        addToolAutoRunChooser(project, toolPanel, (item) -> updateWebToolsAutoRun(project, item));
        return new WebToolApprovalPanel(project, toolPanel);
    }

    /**
     * 初始化工具详情面板
     *
     * @param project   项目
     * @param toolPanel 工具面板
     * @return 工具详情面板
     */
    @Override
    public ToolDetailPanel initToolDetailPanel(Project project, ToolPanel toolPanel) {
        // Each call builds a new web search detail panel bound to this project and tool panel.
        return new SearchWebToolDetailPanel(project, toolPanel);
    }

}
