/*
 * Supplies the chat view's pieces for a file search tool call: a localized title per status, a
 * small gray label from the "query" parameter, scope text from the same parameter, and a
 * SearchFileToolDetailPanel for results. getIcon returns null for every status.
 */
package com.tordenix.intellij.cosy.chat.context.tool;

import com.tordenix.intellij.qoder.core.lsp.model.tool.ToolCallInfo;
import com.tordenix.intellij.cosy.ui.search.component.tool.ToolPanel;
import com.tordenix.intellij.cosy.ui.search.component.tool.result.SearchFileToolDetailPanel;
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

public class SearchFileToolContextProvider extends BaseToolContextProvider {
    @Override
    public Icon getIcon(ToolCallStatusEnum status) {
        return null;
    }

    @Override
    public String getToolNameAndStatus(ToolCallStatusEnum status, String toolName) {
        // ERROR and CANCELLED share the failed text; unlisted statuses such as PENDING reach the
        // null return.
        switch (status) {
            case INIT:
                return CosyBundle.message("tool.search.file");
            case RUNNING:
                return CosyBundle.message("tool.searching.file");
            case FINISHED:
                return CosyBundle.message("tool.searched.file");
            case ERROR:
            case CANCELLED:
                return CosyBundle.message("tool.search.file.failed");
        }
        return null;
    }

    @Override
    public JComponent getScopeLabel(Project project, ToolCallInfo toolCallInfo, int maxWidth) {
        // There is no label unless the parameter map exists and holds "query"; a blank query also
        // yields none.
        if (toolCallInfo.getParameters() != null && toolCallInfo.getParameters().containsKey("query")) {
            String query = (String) toolCallInfo.getParameters().get("query");
            if (StringUtils.isBlank(query)) {
                return null;
            }
            JLabel queryLabel = new JLabel();
            // FontUtil fits the query text to maxWidth, using the label it will be shown in.
            queryLabel.setText(FontUtil.getStringAdaptiveWidth(queryLabel, query, maxWidth, false));
            // The 12-point size is scaled with JBUIScale for HiDPI screens.
            queryLabel.setFont(queryLabel.getFont().deriveFont(JBUIScale.scale(12f)));
            queryLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());
            return queryLabel;
        }
        return null;
    }

    @Override
    public String getScopeContent(Project project, ToolCallInfo toolCallInfo) {
        if (toolCallInfo.getParameters() != null && toolCallInfo.getParameters().containsKey("query")) {
            String query = (String) toolCallInfo.getParameters().get("query");
            // A query containing * is wrapped in backticks, Markdown's inline code marker, in
            // which * is not read as emphasis; for example *.java becomes `*.java`, while
            // src/Main.java is returned unchanged.
            if (query.contains("*")) {
                query = "`" + query + "`";
            }
            return query;
        }
        return null;
    }

    @Override
    public ToolDetailPanel initToolDetailPanel(Project project, ToolPanel toolPanel) {
        return new SearchFileToolDetailPanel(project, toolPanel);
    }
}
