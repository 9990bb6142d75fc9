/*
 * Describes the fetch-content tool call: status text, the requested URL as scope text and label,
 * no result count, and an approval panel for web tools. The URL is read from the "url" key of the
 * call's parameter map. Building the approval panel first appends an auto-run chooser, whose
 * selection is sent as the global web-tool execution mode. It then returns the web approval panel.
 */
package com.tordenix.intellij.cosy.chat.context.tool;

import com.tordenix.intellij.cosy.core.lsp.model.model.ToolAutoRunModeItem;
import com.tordenix.intellij.cosy.core.lsp.model.tool.ToolCallInfo;
import com.tordenix.intellij.cosy.ui.search.component.tool.ToolPanel;
import com.tordenix.intellij.cosy.ui.search.component.tool.approval.ToolApprovalPanel;
import com.tordenix.intellij.cosy.ui.search.component.tool.approval.WebToolApprovalPanel;
import com.tordenix.intellij.cosy.ui.search.component.tool.result.ToolDetailPanel;
import com.tordenix.intellij.cosy.ui.search.enums.ToolCallStatusEnum;
import com.tordenix.intellij.cosy.ui.search.enums.ToolCountStyleEnum;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.cosy.util.ColorUtil;
import com.tordenix.intellij.cosy.util.FontUtil;
import com.intellij.openapi.project.Project;
import com.intellij.ui.scale.JBUIScale;

import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;

import org.apache.commons.lang3.StringUtils;

public class FetchContentToolContextProvider extends BaseToolContextProvider {
    @Override
    public String getToolNameAndStatus(ToolCallStatusEnum status, String toolName) {
        // INIT and PENDING share the initial label, while CANCELLED and ERROR get separate labels
        // instead of one shared failure text. Any status not listed returns null.
        switch (status) {
            case INIT:
            case PENDING:
                return CosyBundle.message("tool.fetch.content");
            case RUNNING:
                return CosyBundle.message("tool.fetching.content");
            case FINISHED:
                return CosyBundle.message("tool.fetched.content");
            case CANCELLED:
                return CosyBundle.message("tool.fetch.content.canceled");
            case ERROR:
                return CosyBundle.message("tool.fetch.content.failed");
        }

        return null;
    }

    @Override
    public String getParamValue(ToolCallInfo toolCallInfo, String paramName) {
        // Returns null for a null call, a blank name, a missing parameter map or an absent key. A
        // present value is cast to String, so a non-string value throws ClassCastException, and a
        // key mapped to null returns null.
        if (toolCallInfo == null || StringUtils.isBlank(paramName)) {
            return null;
        }

        if (toolCallInfo.getParameters() == null) {
            return null;
        }

        Map<String, Object> params = toolCallInfo.getParameters();
        if (!params.containsKey(paramName)) {
            return null;
        }

        return (String) params.get(paramName);
    }

    @Override
    public JComponent getScopeLabel(Project project, ToolCallInfo toolCallInfo, int maxWidth) {
        // No label is built when the map or its "url" key is missing, or, below, when the URL is
        // blank.
        if (toolCallInfo.getParameters() == null || !toolCallInfo.getParameters().containsKey("url")) {
            return null;
        }

        String url = (String) toolCallInfo.getParameters().get("url");
        if (StringUtils.isNotBlank(url)) {
            JLabel urlLabel = new JLabel();
            // Fits the URL text into maxWidth. The final true argument differs from the grep
            // provider, which passes false for its regex.
            urlLabel.setText(FontUtil.getStringAdaptiveWidth(urlLabel, url, maxWidth, true));
            // A 12-point font scaled to the current UI scale, in the auxiliary colour, so the URL
            // reads as secondary text.
            urlLabel.setFont(urlLabel.getFont().deriveFont(JBUIScale.scale(12.0f)));
            urlLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());
            return urlLabel;
        }

        return null;
    }

    @Override
    public String getScopeContent(Project project, ToolCallInfo toolCallInfo) {
        // Returns null, not the base's empty string, when no URL is present. A blank URL is
        // returned as it is.
        if (toolCallInfo.getParameters() == null || !toolCallInfo.getParameters().containsKey("url")) {
            return null;
        }

        return (String) toolCallInfo.getParameters().get("url");
    }

    @Override
    public ToolCountStyleEnum needRenderResultCount() {
        return ToolCountStyleEnum.NONE;
    }

    @Override
    public ToolApprovalPanel initToolApprovalPanel(Project project, ToolPanel toolPanel) {
        // The chooser is added to the tool panel before the approval panel is created. Each
        // selection calls updateWebToolsAutoRun, and its true or false result is handed back to
        // the chooser.
        addToolAutoRunChooser(project, toolPanel, item -> updateWebToolsAutoRun(project, item));
        return new WebToolApprovalPanel(project, toolPanel);
    }

    @Override
    public ToolDetailPanel initToolDetailPanel(Project project, ToolPanel toolPanel) {
        return null;
    }
}
