/*
 * Supplies the chat view's pieces for a codebase search tool call: a localized title per call
 * status, a small gray label and a plain scope string both taken from the "query" parameter, and a
 * SearchCodeBaseToolDetailPanel for results. getIcon returns null for every status, replacing
 * whatever the base class would give.
 */
package com.tordenix.intellij.cosy.chat.context.tool;

import com.tordenix.intellij.qoder.core.lsp.model.tool.ToolCallInfo;
import com.tordenix.intellij.cosy.ui.search.component.tool.ToolPanel;
import com.tordenix.intellij.cosy.ui.search.component.tool.result.SearchCodeBaseToolDetailPanel;
import com.tordenix.intellij.cosy.ui.search.component.tool.result.ToolDetailPanel;
import com.tordenix.intellij.qoder.ui.search.enums.ToolCallStatusEnum;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.qoder.util.ColorUtil;
import com.tordenix.intellij.qoder.util.FontUtil;
import com.intellij.openapi.project.Project;
import com.intellij.ui.scale.JBUIScale;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;

import org.apache.commons.lang3.StringUtils;
import com.tordenix.intellij.qoder.chat.context.tool.BaseToolContextProvider;

public class SearchCodeBaseToolContextProvider extends BaseToolContextProvider {
    @Override
    public Icon getIcon(ToolCallStatusEnum status) {
        return null;
    }

    @Override
    public String getToolNameAndStatus(ToolCallStatusEnum status, String toolName) {
        // ERROR and CANCELLED share the failed text; any status not listed, such as PENDING,
        // leaves the switch and falls to the null return.
        switch (status) {
            case INIT:
                return CosyBundle.message("tool.search.codebase");
            case RUNNING:
                return CosyBundle.message("tool.searching.codebase");
            case FINISHED:
                return CosyBundle.message("tool.searched.codebase");
            case ERROR:
            case CANCELLED:
                return CosyBundle.message("tool.search.codebase.failed");
        }
        return null;
    }

    @Override
    public JComponent getScopeLabel(Project project, ToolCallInfo toolCallInfo, int maxWidth) {
        // A null parameter map or a missing "query" key gives no label; a non-String value under
        // that key would fail the cast.
        if (toolCallInfo.getParameters() != null && toolCallInfo.getParameters().containsKey("query")) {
            String query = (String) toolCallInfo.getParameters().get("query");
            // A blank query such as "  " gives no label.
            if (StringUtils.isBlank(query)) {
                return null;
            }
            JLabel queryLabel = new JLabel();
            queryLabel.setText(FontUtil.getStringAdaptiveWidth(queryLabel, query, maxWidth, false));
            // JBUIScale.scale makes the 12-point size follow the IDE's HiDPI scaling.
            queryLabel.setFont(queryLabel.getFont().deriveFont(JBUIScale.scale(12f)));
            queryLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());
            return queryLabel;
        }
        return null;
    }

    @Override
    public String getScopeContent(Project project, ToolCallInfo toolCallInfo) {
        // There is no blank check here, unlike getScopeLabel, so an empty query comes back as an
        // empty string.
        if (toolCallInfo.getParameters() != null && toolCallInfo.getParameters().containsKey("query")) {
            return (String) toolCallInfo.getParameters().get("query");
        }
        return null;
    }

    @Override
    public ToolDetailPanel initToolDetailPanel(Project project, ToolPanel toolPanel) {
        return new SearchCodeBaseToolDetailPanel(project, toolPanel);
    }
}
