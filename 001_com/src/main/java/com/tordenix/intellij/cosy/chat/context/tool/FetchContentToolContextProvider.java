/*
 * Displays a content-fetching tool call. It gives localized titles per status and shows the "url"
 * parameter as the scope label and scope text. It hides the result count and has no detail panel.
 * When an approval panel is needed, it first adds an auto-run chooser whose selection updates the
 * global web-tool execution mode, then returns a WebToolApprovalPanel.
 */
package com.tordenix.intellij.cosy.chat.context.tool;

import com.tordenix.intellij.cosy.constants.CosyKey;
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
    /**
     * INIT and PENDING share the same title. ERROR and CANCELLED each get their own text.
     */
    @Override
    public String getToolNameAndStatus(final ToolCallStatusEnum status, final String toolName) {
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

    /**
     * Returns null for a null call, a blank name, a missing parameter map or an absent key. A
     * value that is present but not a String throws ClassCastException at the cast.
     */
    @Override
    public String getParamValue(final ToolCallInfo toolCallInfo, final String paramName) {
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

    /**
     * toolCallInfo must not be null, because it is dereferenced before any check. Its url is
     * truncated to maxWidth with the true flag, and the font size is scaled by JBUIScale for the
     * display density. A blank url returns null and no label.
     */
    @Override
    public JComponent getScopeLabel(final Project project, final ToolCallInfo toolCallInfo, final int maxWidth) {
        if (toolCallInfo.getParameters() == null || !toolCallInfo.getParameters().containsKey("url")) {
            return null;
        }
        String url = (String) toolCallInfo.getParameters().get("url");
        if (StringUtils.isNotBlank(url)) {
            JLabel urlLabel = new JLabel();
            urlLabel.setText(FontUtil.getStringAdaptiveWidth(urlLabel, url, maxWidth, true));
            urlLabel.setFont(urlLabel.getFont().deriveFont(JBUIScale.scale(CosyKey.detailFontSize.floatValue())));
            urlLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());
            return urlLabel;
        }

        return null;
    }

    /**
     * Returns null rather than the base class's "" when there is no url. A key that maps to null
     * also yields null.
     */
    @Override
    public String getScopeContent(final Project project, final ToolCallInfo toolCallInfo) {
        if (toolCallInfo.getParameters() == null || !toolCallInfo.getParameters().containsKey("url")) {
            return null;
        }
        return (String) toolCallInfo.getParameters().get("url");
    }

    /**
     * NONE hides the result count that the base class shows by default.
     */
    @Override
    public ToolCountStyleEnum needRenderResultCount() {
        return ToolCountStyleEnum.NONE;
    }

    /**
     * The chooser is added to the panel before the approval panel is built. Each selection calls
     * updateWebToolsAutoRun, so the chooser's result depends on whether the project's language
     * service check passes.
     */
    @Override
    public ToolApprovalPanel initToolApprovalPanel(final Project project, final ToolPanel toolPanel) {
        addToolAutoRunChooser(project, toolPanel, item -> updateWebToolsAutoRun(project, item));
        return new WebToolApprovalPanel(project, toolPanel);
    }

    /**
     * Returns null, so fetch calls have no expandable result panel.
     */
    @Override
    public ToolDetailPanel initToolDetailPanel(final Project project, final ToolPanel toolPanel) {
        return null;
    }
}
