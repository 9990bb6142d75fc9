/*
 * Supplies the chat view's pieces for a symbol search tool call: a localized title per status, a
 * small gray label and a scope string both read from the "query" parameter, and a
 * SearchSymbolToolDetailPanel for results. getIcon returns null for every status.
 */
package com.tordenix.intellij.cosy.chat.context.tool;

import com.tordenix.intellij.qoder.core.lsp.model.tool.ToolCallInfo;
import com.tordenix.intellij.cosy.ui.search.component.tool.ToolPanel;
import com.tordenix.intellij.cosy.ui.search.component.tool.result.SearchSymbolToolDetailPanel;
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

public class SearchSymbolToolContextProvider extends BaseToolContextProvider {

    @Override
    public Icon getIcon(ToolCallStatusEnum status) {
        return null;
    }

    @Override
    public String getToolNameAndStatus(ToolCallStatusEnum status, String toolName) {
        // ERROR and CANCELLED share the failed text; a status left out, such as PENDING, falls
        // through to null.
        switch (status) {
            case INIT:
                return CosyBundle.message("tool.search.symbol");
            case RUNNING:
                return CosyBundle.message("tool.searching.symbol");
            case FINISHED:
                return CosyBundle.message("tool.searched.symbol");
            case ERROR:
            case CANCELLED:
                return CosyBundle.message("tool.search.symbol.failed");
        }
        return null;
    }

    @Override
    public JComponent getScopeLabel(Project project, ToolCallInfo toolCallInfo, int maxWidth) {
        // Requires a non-null parameter map containing "query"; a non-String value there would
        // fail the cast.
        if (toolCallInfo.getParameters() != null && toolCallInfo.getParameters().containsKey("query")) {
            String query = (String) toolCallInfo.getParameters().get("query");
            // Blank queries produce no label at all.
            if (StringUtils.isBlank(query)) {
                return null;
            }
            JLabel queryLabel = new JLabel();
            // The query is fitted to maxWidth by FontUtil, then shown at a HiDPI-scaled 12 points
            // in the auxiliary foreground color.
            queryLabel.setText(FontUtil.getStringAdaptiveWidth(queryLabel, query, maxWidth, false));
            queryLabel.setFont(queryLabel.getFont().deriveFont(JBUIScale.scale(12f)));
            queryLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());
            return queryLabel;
        }
        return null;
    }

    @Override
    public String getScopeContent(Project project, ToolCallInfo toolCallInfo) {
        // Returns the raw query, blank or not, or null when the map or key is absent.
        if (toolCallInfo.getParameters() != null && toolCallInfo.getParameters().containsKey("query")) {
            return (String) toolCallInfo.getParameters().get("query");
        }
        return null;
    }

    @Override
    public ToolDetailPanel initToolDetailPanel(Project project, ToolPanel toolPanel) {
        return new SearchSymbolToolDetailPanel(project, toolPanel);
    }
}
