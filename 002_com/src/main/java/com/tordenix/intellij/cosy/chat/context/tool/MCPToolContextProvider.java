/*
 * Supplies the chat tool panel with what it shows for MCP tool calls: status captions and icons
 * keyed by call status, a scope label and scope text built from the tool name, a down-arrow
 * result-count style, an approval panel and a detail panel. The tool name is split on '#', and its
 * second and third segments are joined with '/' for display. Building the approval panel first
 * attaches an auto-run chooser. Each selection in that chooser is sent to the language service as
 * the global MCP auto-run setting, but only when the project check passes.
 */
package com.tordenix.intellij.cosy.chat.context.tool;

import com.tordenix.intellij.qoder.core.Cosy;
import com.tordenix.intellij.qoder.core.lsp.model.model.GlobalMcpAutoRunConfig;
import com.tordenix.intellij.qoder.core.lsp.model.model.ToolAutoRunModeItem;
import com.tordenix.intellij.qoder.core.lsp.model.tool.ToolCallInfo;
import com.tordenix.intellij.qoder.search.enums.McpAutoRunEnum;
import com.tordenix.intellij.qoder.ui.search.component.chat.chooser.ToolAutoRunChooser;
import com.tordenix.intellij.cosy.ui.search.component.tool.ToolPanel;
import com.tordenix.intellij.cosy.ui.search.component.tool.approval.MCPToolApprovalPanel;
import com.tordenix.intellij.cosy.ui.search.component.tool.approval.ToolApprovalPanel;
import com.tordenix.intellij.cosy.ui.search.component.tool.result.MCPToolDetailPanel;
import com.tordenix.intellij.cosy.ui.search.component.tool.result.ToolDetailPanel;
import com.tordenix.intellij.qoder.ui.search.enums.ToolCallStatusEnum;
import com.tordenix.intellij.qoder.ui.search.enums.ToolCountStyleEnum;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.qoder.util.ColorUtil;
import com.tordenix.intellij.qoder.util.FontUtil;
import com.intellij.openapi.project.Project;
import com.intellij.ui.scale.JBUIScale;

import icons.LingmaIcons;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;

import org.apache.commons.lang3.StringUtils;
import com.tordenix.intellij.qoder.chat.context.tool.BaseToolContextProvider;

public class MCPToolContextProvider extends BaseToolContextProvider {

    @Override
    public String getToolNameAndStatus(ToolCallStatusEnum status, String toolName) {
        // INIT and PENDING share one caption, while CANCELLED and ERROR each get their own; any
        // other status yields null.
        switch (status) {
            case INIT:
            case PENDING:
               return CosyBundle.message("tool.mcp.execute");
            case RUNNING:
               return CosyBundle.message("tool.mcp.executing");
            case FINISHED:
               return CosyBundle.message("tool.mcp.executed");
            case CANCELLED:
               return CosyBundle.message("tool.mcp.execute.canceled");
            case ERROR:
               return CosyBundle.message("tool.mcp.execute.failed");
            default:
                return null;
        }
    }

    @Override
    public Icon getIcon(ToolCallStatusEnum status) {
        // Icons follow the same grouping as the captions: a grey pending icon before the run, a
        // loading icon while running, a green accept icon when finished, a red icon for cancelled
        // and a yellow warning for errors.
        switch (status) {
            case INIT:
            case PENDING:
                return LingmaIcons.PendingGreyIcon;
            case RUNNING:
                return LingmaIcons.StatusBarLoadingIcon;
            case FINISHED:
                return LingmaIcons.AcceptGreen16Icon;
            case CANCELLED:
                return LingmaIcons.ErrorRed16Icon;
            case ERROR:
                return LingmaIcons.Warning16YellowIcon;
            default:
                return null;
        }
    }

    @Override
    public JComponent getScopeLabel(Project project, ToolCallInfo toolCallInfo, int maxWidth) {
        if (StringUtils.isBlank(toolCallInfo.getToolName())) {
            return null;
        }

        // For example, "a#b#c" splits into ["a","b","c"] and is shown as "b/c", and any segments
        // after the third are ignored. "a#b#" gives only two elements, because split drops
        // trailing empty strings, so it yields null.
        String[] serverAndToolNameArr = toolCallInfo.getToolName().split("#");
        if (serverAndToolNameArr.length < 3) {
            return null;
        }

        // Segment 0 is never displayed; "a##c" would show as "/c".
        String displayName = serverAndToolNameArr[1] + "/" + serverAndToolNameArr[2];
        JLabel fileLabel = new JLabel();
        // Fitted to maxWidth with the last flag false, then given the 12-point scaled font and the
        // auxiliary colour.
        fileLabel.setText(FontUtil.getStringAdaptiveWidth(fileLabel, displayName, maxWidth, false));
        fileLabel.setFont(fileLabel.getFont().deriveFont(JBUIScale.scale(12.0f)));
        fileLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());
        return fileLabel;
    }

    @Override
    public String getScopeContent(Project project, ToolCallInfo toolCallInfo) {
        if (StringUtils.isBlank(toolCallInfo.getToolName())) {
            return null;
        }

        // Uses the same split and length check as getScopeLabel, so the label and the text agree
        // on which names produce a scope.
        String[] serverAndToolNameArr = toolCallInfo.getToolName().split("#");
        if (serverAndToolNameArr.length < 3) {
            return null;
        }

        return serverAndToolNameArr[1] + "/" + serverAndToolNameArr[2];
    }

    @Override
    public ToolCountStyleEnum needRenderResultCount() {
        // Unlike the read-file and terminal providers, which return NONE, MCP calls use the
        // down-arrow count style.
        return ToolCountStyleEnum.DOWN_ARROW;
    }

    @Override
    public ToolApprovalPanel initToolApprovalPanel(Project project, ToolPanel toolPanel) {
        // The chooser is attached before the approval panel is built. Each selection is passed to
        // setMcpToolAutoRun, and its boolean becomes the lambda's result.
        addToolAutoRunChooser(project, toolPanel, item -> // save user selection to store
             setMcpToolAutoRun(project, item));
        return new MCPToolApprovalPanel(project, toolPanel);
    }

    @Override
    public ToolDetailPanel initToolDetailPanel(Project project, ToolPanel toolPanel) {
        return new MCPToolDetailPanel(project, toolPanel);
    }

    @SuppressWarnings("UnusedReturnValue")
    private boolean setMcpToolAutoRun(Project project, ToolAutoRunModeItem item) {
        // When checkCosy fails, nothing is sent and false is returned.
        if ( Cosy.INSTANCE.checkCosy(project)) {
            GlobalMcpAutoRunConfig config = new GlobalMcpAutoRunConfig();
            // Only the exact ITEM_ENABLE_AUTO_RUN instance, compared by reference, enables
            // auto-run; every other item stores the disable type.
            config.setMcpAutoRun(ToolAutoRunChooser.ITEM_ENABLE_AUTO_RUN == item ?
                    McpAutoRunEnum.ENABLE.getType() : McpAutoRunEnum.DISABLE.getType());
            // The new config carries only the auto-run field when it is sent to the language
            // service.
            Cosy.INSTANCE.getLanguageService(project).updateGlobalMcpAutoRun(config, 2000L);
            return true;
        } else {
            return false;
        }
    }

}
