/*
 * Supplies the chat tool panel with what it shows for a directory-listing tool call: a status
 * caption chosen by call status, no icon, a scope label and scope text taken from the
 * "relative_workspace_path" parameter, and a ListDirToolDetailPanel for the result. Both scope
 * methods follow the same rule. A missing parameter map, a missing key or a blank path gives null.
 * "." is shown as the localized current-project text. Any other path is shown as given.
 */
package com.tordenix.intellij.cosy.chat.context.tool;

import com.tordenix.intellij.qoder.core.lsp.model.tool.ToolCallInfo;
import com.tordenix.intellij.cosy.ui.search.component.tool.ToolPanel;
import com.tordenix.intellij.cosy.ui.search.component.tool.result.ListDirToolDetailPanel;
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

public class ListDirToolContextProvider extends BaseToolContextProvider {
    @Override
    public Icon getIcon(ToolCallStatusEnum status) {
        // This tool supplies no status icon, whatever the status.
        return null;
    }

    @Override
    public String getToolNameAndStatus(ToolCallStatusEnum status, String toolName) {
        // ERROR and CANCELLED share one failure caption; any status without a case here, such as
        // PENDING, falls to default and yields null.
        switch (status) {
            case INIT:
                return CosyBundle.message("tool.list.dir");
            case RUNNING:
                return CosyBundle.message("tool.listing.dir");
            case FINISHED:
                return CosyBundle.message("tool.listed.dir");
            case ERROR:
            case CANCELLED:
                return CosyBundle.message("tool.list.dir.failed");
            default:
                return null;
        }
    }

    @Override
    public JComponent getScopeLabel(Project project, ToolCallInfo toolCallInfo, int maxWidth) {
        // Checks both the map and the key before the cast below; a key that is present but holds
        // null is still caught by the blank check.
        if(toolCallInfo.getParameters()==null || !toolCallInfo.getParameters().containsKey("relative_workspace_path")){
            return null;
        }

        // The cast assumes the parameter holds a String; any other value type throws
        // ClassCastException here.
        String relativeWorkspacePath = (String) toolCallInfo.getParameters().get("relative_workspace_path");
        if (StringUtils.isNotBlank(relativeWorkspacePath)) {
            // The workspace root "." is replaced by the localized current-project text rather than
            // shown literally.
            if(".".equals(relativeWorkspacePath)){
                JLabel workspaceLabel = new JLabel();
                workspaceLabel.setText(FontUtil.getStringAdaptiveWidth(workspaceLabel,
                        CosyBundle.message("tool.text.current.project"), maxWidth, false));
                // The text above was fitted to maxWidth with the label's font as it was then,
                // before this 12-point HiDPI-scaled font is applied.
                workspaceLabel.setFont(workspaceLabel.getFont().deriveFont(JBUIScale.scale(12.0f)));
                workspaceLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());
                return workspaceLabel;
            }else {
                JLabel workspaceLabel = new JLabel();
                // A real path is fitted with the last flag set to true, while the "." branch
                // passes false.
                workspaceLabel.setText(FontUtil.getStringAdaptiveWidth(workspaceLabel,
                        relativeWorkspacePath, maxWidth, true));
                workspaceLabel.setFont(workspaceLabel.getFont().deriveFont(JBUIScale.scale(12.0f)));
                workspaceLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());
                return workspaceLabel;
            }
        }
        // An empty or whitespace-only path yields no label.
        return null;
    }

    @Override
    public String getScopeContent(Project project, ToolCallInfo toolCallInfo) {
        // Uses the same guards and the same "." mapping as getScopeLabel, but returns plain text
        // with no width fitting.
        if(toolCallInfo.getParameters()==null || !toolCallInfo.getParameters().containsKey("relative_workspace_path")){
            return null;
        }

        String relativeWorkspacePath = (String) toolCallInfo.getParameters().get("relative_workspace_path");
        if (StringUtils.isNotBlank(relativeWorkspacePath)) {
            if(".".equals(relativeWorkspacePath)){
               return CosyBundle.message("tool.text.current.project");
            }else {
                return relativeWorkspacePath;
            }
        }
        return null;
    }

    @Override
    public ToolDetailPanel initToolDetailPanel(Project project, ToolPanel toolPanel) {
        // Builds a new detail panel on each call; the provider keeps no reference to it.
        return new ListDirToolDetailPanel(project, toolPanel);
    }
}
