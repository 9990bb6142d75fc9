/*
 * Displays a directory-listing tool call, using the "relative_workspace_path" parameter as its
 * scope. The scope label and the scope text both show the path "." as the localized
 * current-project text and any other non-blank path unchanged. Neither shows a status icon.
 * Results go to a ListDirToolDetailPanel.
 */
package com.tordenix.intellij.cosy.chat.context.tool;

import com.tordenix.intellij.qoder.constants.CosyKey;
import com.tordenix.intellij.qoder.core.lsp.model.tool.ToolCallInfo;
import com.tordenix.intellij.cosy.ui.search.component.tool.ToolPanel;
import com.tordenix.intellij.cosy.ui.search.component.tool.result.ListDirToolDetailPanel;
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

public class ListDirToolContextProvider extends BaseToolContextProvider {
    /**
     * Null hides the base status icon for every status.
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

    /**
     * toolCallInfo must not be null. For example, "." gives a label with the current-project text
     * truncated with the false flag, while "src/main" gives that path truncated with the true
     * flag. A blank path returns null.
     */
    @Override
    public JComponent getScopeLabel(final Project project, final ToolCallInfo toolCallInfo, final int maxWidth) {
        if (toolCallInfo.getParameters() == null || !toolCallInfo.getParameters().containsKey("relative_workspace_path")) {
            return null;
        }

        String relativeWorkspacePath = (String) toolCallInfo.getParameters().get("relative_workspace_path");
        if (StringUtils.isNotBlank(relativeWorkspacePath)) {
            if (".".equals(relativeWorkspacePath)) {
                JLabel workspaceLabel = new JLabel();
                workspaceLabel.setText(FontUtil.getStringAdaptiveWidth(workspaceLabel, CosyBundle.message("tool.text.current.project"), maxWidth, false));
                workspaceLabel.setFont(workspaceLabel.getFont().deriveFont(JBUIScale.scale(CosyKey.detailFontSize.floatValue())));
                workspaceLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());
                return workspaceLabel;
            } else {
                JLabel workspaceLabel = new JLabel();
                workspaceLabel.setText(FontUtil.getStringAdaptiveWidth(workspaceLabel, relativeWorkspacePath, maxWidth, true));
                workspaceLabel.setFont(workspaceLabel.getFont().deriveFont(JBUIScale.scale(CosyKey.detailFontSize.floatValue())));
                workspaceLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());
                return workspaceLabel;
            }
        }

        return null;
    }

    /**
     * Uses the same "." substitution as getScopeLabel, without width truncation. A blank path or a
     * missing key returns null.
     */
    @Override
    public String getScopeContent(final Project project, final ToolCallInfo toolCallInfo) {
        if (toolCallInfo.getParameters() == null || !toolCallInfo.getParameters().containsKey("relative_workspace_path")) {
            return null;
        }

        String relativeWorkspacePath = (String) toolCallInfo.getParameters().get("relative_workspace_path");
        if (StringUtils.isNotBlank(relativeWorkspacePath)) {
            if (".".equals(relativeWorkspacePath)) {
                return CosyBundle.message("tool.text.current.project");
            } else {
                return relativeWorkspacePath;
            }
        }

        return null;
    }

    /**
     * Creates a new detail panel for the listing results on each call.
     */
    @Override
    public ToolDetailPanel initToolDetailPanel(final Project project, final ToolPanel toolPanel) {
        return new ListDirToolDetailPanel(project, toolPanel);
    }
}
