/*
 * Describes the grep-code tool call: status text, no status icon, the search regex as scope text
 * and as a width-limited label, and a dedicated detail panel. The regex is read from the "regex"
 * key of the call's parameter map. The result keeps the base style with both a count and an arrow.
 */
package com.tordenix.intellij.cosy.chat.context.tool;

import com.tordenix.intellij.qoder.core.lsp.model.tool.ToolCallInfo;
import com.tordenix.intellij.cosy.ui.search.component.tool.ToolPanel;
import com.tordenix.intellij.cosy.ui.search.component.tool.result.GrepCodeToolDetailPanel;
import com.tordenix.intellij.cosy.ui.search.component.tool.result.ToolDetailPanel;
import com.tordenix.intellij.qoder.ui.search.enums.ToolCallStatusEnum;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.cosy.util.ColorUtil;
import com.tordenix.intellij.cosy.util.FontUtil;
import com.intellij.openapi.project.Project;
import com.intellij.ui.scale.JBUIScale;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;

import org.apache.commons.lang3.StringUtils;
import com.tordenix.intellij.qoder.chat.context.tool.BaseToolContextProvider;

public class GrepCodeToolContextProvider extends BaseToolContextProvider {
    @Override
    public Icon getIcon(ToolCallStatusEnum status) {
        // Null for every status, replacing the base class's per-status icons.
        return null;
    }

    @Override
    public String getToolNameAndStatus(ToolCallStatusEnum status, String toolName) {
        // ERROR and CANCELLED share the failed label; PENDING is not listed and returns null.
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
        }

        return null;
    }

    @Override
    public JComponent getScopeLabel(Project project, ToolCallInfo toolCallInfo, int maxWidth) {
        // No label is built when the map or its "regex" key is missing, or the regex is blank. A
        // non-string value throws ClassCastException at the cast below.
        if (toolCallInfo.getParameters() == null || !toolCallInfo.getParameters().containsKey("regex")) {
            return null;
        }

        String regex = (String) toolCallInfo.getParameters().get("regex");
        if (StringUtils.isNotBlank(regex)) {
            JLabel regexLabel = new JLabel();
            // Fits the regex into maxWidth. The false flag differs from the fetch-content URL
            // label, which passes true.
            regexLabel.setText(FontUtil.getStringAdaptiveWidth(regexLabel, regex, maxWidth, false));
            // A 12-point font scaled for the UI scale, in the auxiliary colour, to match the other
            // scope labels.
            regexLabel.setFont(regexLabel.getFont().deriveFont(JBUIScale.scale(12.0f)));
            regexLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());
            return regexLabel;
        }
        return null;
    }

    @Override
    public String getScopeContent(Project project, ToolCallInfo toolCallInfo) {
        // Returns null, not the base's empty string, when no regex is present; a blank regex is
        // returned as it is.
        if (toolCallInfo.getParameters() == null || !toolCallInfo.getParameters().containsKey("regex")) {
            return null;
        }

        return (String) toolCallInfo.getParameters().get("regex");
    }

    @Override
    public ToolDetailPanel initToolDetailPanel(Project project, ToolPanel toolPanel) {
        // A new grep detail panel is made per call, bound to this project and tool panel.
        return new GrepCodeToolDetailPanel(project, toolPanel);
    }
}
