/*
 * Displays a code-grep tool call. It shows the "regex" parameter as the scope label and scope
 * text, shows no status icon, and builds a GrepCodeToolDetailPanel for the results.
 */
package com.tordenix.intellij.cosy.chat.context.tool;

import com.tordenix.intellij.qoder.constants.CosyKey;
import com.tordenix.intellij.qoder.core.lsp.model.tool.ToolCallInfo;
import com.tordenix.intellij.cosy.ui.search.component.tool.ToolPanel;
import com.tordenix.intellij.cosy.ui.search.component.tool.result.GrepCodeToolDetailPanel;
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

public class GrepCodeToolContextProvider extends BaseToolContextProvider {
    /**
     * Overriding with null removes the base status icon for every status.
     */
    @Override
    public Icon getIcon(final ToolCallStatusEnum status) {
        return null;
    }

    /**
     * PENDING has no case and returns null. ERROR and CANCELLED share the failed title.
     */
    @Override
    public String getToolNameAndStatus(final ToolCallStatusEnum status, final String toolName) {
        switch (status) {
            case INIT:
                return CosyBundle.message("tool.grep.code");
            case RUNNING:
                return CosyBundle.message("tool.grepping.code");
            case FINISHED:
                return CosyBundle.message("tool.grepped.code");
            case ERROR:
            case CANCELLED:
                return CosyBundle.message("tool.grep.code.failed");
            default:
                return null;
        }
    }

    /**
     * toolCallInfo must not be null. The regex is truncated to maxWidth with the false flag,
     * unlike url and path labels, which pass true. A blank regex returns null and no label.
     */
    @Override
    public JComponent getScopeLabel(final Project project, final ToolCallInfo toolCallInfo, int maxWidth) {
        if (toolCallInfo.getParameters() == null || !toolCallInfo.getParameters().containsKey("regex")) {
            return null;
        }

        String regex = (String) toolCallInfo.getParameters().get("regex");
        if (StringUtils.isNotBlank(regex)) {
            JLabel regexLabel = new JLabel();
            regexLabel.setText(FontUtil.getStringAdaptiveWidth(regexLabel, regex, maxWidth, false));
            regexLabel.setFont(regexLabel.getFont().deriveFont(JBUIScale.scale(CosyKey.detailFontSize.floatValue())));
            regexLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());
            return regexLabel;
        }

        return null;
    }

    /**
     * Returns null when the regex key is absent, and the raw regex string otherwise, with no
     * truncation.
     */
    @Override
    public String getScopeContent(final Project project, final ToolCallInfo toolCallInfo) {
        if (toolCallInfo.getParameters() == null || !toolCallInfo.getParameters().containsKey("regex")) {
            return null;
        }
        return (String) toolCallInfo.getParameters().get("regex");
    }

    /**
     * Creates a new detail panel on each call.
     */
    @Override
    public ToolDetailPanel initToolDetailPanel(final Project project, final ToolPanel toolPanel) {
        return new GrepCodeToolDetailPanel(project, toolPanel);
    }
}
