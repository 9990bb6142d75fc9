/*
 * Supplies the chat view's pieces for a web search tool call: a localized title per status, a
 * small gray label and scope text from the "query" parameter, an approval panel and a
 * SearchWebToolDetailPanel. initToolApprovalPanel also attaches an auto-run chooser to the tool
 * panel and hands each choice to updateWebToolsAutoRun. Unlike the sibling search providers,
 * PENDING has a title here, and a cancelled call is told apart from a failed one.
 */
package com.tordenix.intellij.cosy.chat.context.tool;

import com.tordenix.intellij.qoder.core.lsp.model.tool.ToolCallInfo;
import com.tordenix.intellij.cosy.ui.search.component.tool.ToolPanel;
import com.tordenix.intellij.cosy.ui.search.component.tool.approval.ToolApprovalPanel;
import com.tordenix.intellij.cosy.ui.search.component.tool.approval.WebToolApprovalPanel;
import com.tordenix.intellij.cosy.ui.search.component.tool.result.SearchWebToolDetailPanel;
import com.tordenix.intellij.cosy.ui.search.component.tool.result.ToolDetailPanel;
import com.tordenix.intellij.qoder.ui.search.enums.ToolCallStatusEnum;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.cosy.util.ColorUtil;
import com.tordenix.intellij.cosy.util.FontUtil;
import com.intellij.openapi.project.Project;
import com.intellij.ui.scale.JBUIScale;

import javax.swing.JComponent;
import javax.swing.JLabel;

import org.apache.commons.lang3.StringUtils;
import com.tordenix.intellij.qoder.chat.context.tool.BaseToolContextProvider;

public class SearchWebToolContextProvider extends BaseToolContextProvider {
    @Override
    public String getToolNameAndStatus(ToolCallStatusEnum status, String toolName) {
        // PENDING shares the INIT title; CANCELLED and ERROR each get their own text, so a
        // cancelled search is not shown as failed.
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
        }
        return null;
    }

    @Override
    public JComponent getScopeLabel(Project project, ToolCallInfo toolCallInfo, int maxWidth) {
        // There is no label without a "query" entry, and none for a blank query; the label uses
        // the cosy ColorUtil and FontUtil.
        if (toolCallInfo.getParameters() != null && toolCallInfo.getParameters().containsKey("query")) {
            String query = (String) toolCallInfo.getParameters().get("query");
            if (StringUtils.isBlank(query)) {
                return null;
            }
            JLabel queryLabel = new JLabel();
            // FontUtil fits the query into maxWidth; the 12-point size is HiDPI-scaled.
            queryLabel.setText(FontUtil.getStringAdaptiveWidth(queryLabel, query, maxWidth, false));
            queryLabel.setFont(queryLabel.getFont().deriveFont(JBUIScale.scale(12f)));
            queryLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());
            return queryLabel;
        }
        return null;
    }

    @Override
    public String getScopeContent(Project project, ToolCallInfo toolCallInfo) {
        // The raw query is returned, including empty strings.
        if (toolCallInfo.getParameters() != null && toolCallInfo.getParameters().containsKey("query")) {
            return (String) toolCallInfo.getParameters().get("query");
        }
        return null;
    }

    @Override
    public ToolApprovalPanel initToolApprovalPanel(Project project, ToolPanel toolPanel) {
        // The chooser is attached to toolPanel before the WebToolApprovalPanel is constructed;
        // each item picked in it is forwarded, with the project, to updateWebToolsAutoRun.
        addToolAutoRunChooser(project, toolPanel, (item) -> {
            updateWebToolsAutoRun(project, item);
        });
        return new WebToolApprovalPanel(project, toolPanel);
    }

    @Override
    public ToolDetailPanel initToolDetailPanel(Project project, ToolPanel toolPanel) {
        return new SearchWebToolDetailPanel(project, toolPanel);
    }
}
