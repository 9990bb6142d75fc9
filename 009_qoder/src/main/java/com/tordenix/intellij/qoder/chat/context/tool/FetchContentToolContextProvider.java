/*
 * Presents a web fetch-content tool call. The url parameter of the call appears both as a
 * width-fitted grey label and as plain scope text, with no result count and no detail panel.
 * Approval first places an auto-run chooser in the tool panel, wired to updateWebToolsAutoRun, and
 * then returns a WebToolApprovalPanel.
 */
package com.tordenix.intellij.qoder.chat.context.tool;

import com.tordenix.intellij.qoder.core.lsp.model.model.ToolAutoRunModeItem;
import com.tordenix.intellij.qoder.core.lsp.model.tool.ToolCallInfo;
import com.tordenix.intellij.cosy.ui.search.component.tool.ToolPanel;
import com.tordenix.intellij.cosy.ui.search.component.tool.approval.ToolApprovalPanel;
import com.tordenix.intellij.cosy.ui.search.component.tool.approval.WebToolApprovalPanel;
import com.tordenix.intellij.cosy.ui.search.component.tool.result.ToolDetailPanel;
import com.tordenix.intellij.qoder.ui.search.enums.ToolCallStatusEnum;
import com.tordenix.intellij.qoder.ui.search.enums.ToolCountStyleEnum;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.qoder.util.ColorUtil;
import com.tordenix.intellij.qoder.util.FontUtil;
import com.intellij.openapi.project.Project;
import com.intellij.ui.scale.JBUIScale;

import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;

import org.apache.commons.lang.StringUtils;

public class FetchContentToolContextProvider extends BaseToolContextProvider {

    @Override
    public String getToolNameAndStatus(ToolCallStatusEnum status, String toolName) {
        // Unlike the file tools, PENDING shares the initial title, and CANCELLED and ERROR get
        // separate texts.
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
            default:
                return null;
        }
    }

    @Override
    public String getParamValue(final ToolCallInfo toolCallInfo, final String paramName) {
        // A null call or blank name returns null, as does a missing parameter map or key; a key
        // present with a null value also returns null.
        if (toolCallInfo != null && !StringUtils.isBlank(paramName)) {
            if (toolCallInfo.getParameters() == null) {
                return null;
            }
            Map<String, Object> params = toolCallInfo.getParameters();
            if (!params.containsKey(paramName)) {
                return null;
            }
            // The value is cast, so a parameter holding a non-string value throws
            // ClassCastException here.
            return (String) params.get(paramName);
        }
        return null;
    }

    @Override
    public JComponent getScopeLabel(Project project, final ToolCallInfo toolCallInfo, final int maxWidth) {
        // No parameter map or no url key means no scope label.
        if (toolCallInfo.getParameters() == null || !toolCallInfo.getParameters().containsKey("url")) {
            return null;
        }
        String url = (String) toolCallInfo.getParameters().get("url");
        // A blank url also yields null, so an empty label is never returned.
        if (StringUtils.isNotBlank(url)) {
            JLabel urlLabel = new JLabel();
            // The url is fitted to maxWidth through FontUtil before the scaled 12-point font and
            // the auxiliary color are applied.
            urlLabel.setText(FontUtil.getStringAdaptiveWidth(urlLabel, url, maxWidth, true));
            urlLabel.setFont(urlLabel.getFont().deriveFont(JBUIScale.scale(12F)));
            urlLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());
            return urlLabel;
        }
        return null;
    }

    @Override
    public String getScopeContent(Project project, final ToolCallInfo toolCallInfo) {
        // Returns null, not the base class's empty string, when there is no url parameter; a
        // present url is returned at full length, even if blank.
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
        // The chooser is added to the operate box before the approval panel is built; choosing an
        // item sets the global web-tools execution mode and returns false if the project check
        // fails.
        addToolAutoRunChooser(project, toolPanel, (item) -> updateWebToolsAutoRun(project, item));
        return new WebToolApprovalPanel(project, toolPanel);
    }

    @Override
    public ToolDetailPanel initToolDetailPanel(Project project, ToolPanel toolPanel) {
        return null;
    }
}
