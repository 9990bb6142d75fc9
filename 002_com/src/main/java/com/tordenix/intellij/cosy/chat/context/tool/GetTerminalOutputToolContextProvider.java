/*
 * Supplies only status text for the get-terminal-output tool call. It shows no icon, no result
 * count and no detail panel, so the panel renders just the label for this tool.
 */
package com.tordenix.intellij.cosy.chat.context.tool;

import com.tordenix.intellij.cosy.ui.search.component.tool.ToolPanel;
import com.tordenix.intellij.cosy.ui.search.component.tool.result.ToolDetailPanel;
import com.tordenix.intellij.qoder.ui.search.enums.ToolCallStatusEnum;
import com.tordenix.intellij.qoder.ui.search.enums.ToolCountStyleEnum;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.intellij.openapi.project.Project;

import javax.swing.Icon;
import com.tordenix.intellij.qoder.chat.context.tool.BaseToolContextProvider;

public class GetTerminalOutputToolContextProvider extends BaseToolContextProvider {
    @Override
    public Icon getIcon(ToolCallStatusEnum status) {
        // Null for every status, so no status icon is drawn for this tool.
        return null;
    }

    @Override
    public String getToolNameAndStatus(ToolCallStatusEnum status, String toolName) {
        // ERROR and CANCELLED share the failed label. An unlisted status such as PENDING reaches
        // the null return.
        switch (status) {
            case INIT:
                return CosyBundle.message("tool.get.terminal.output");
            case RUNNING:
                return CosyBundle.message("tool.getting.terminal.output");
            case FINISHED:
                return CosyBundle.message("tool.got.terminal.output");
            case ERROR:
            case CANCELLED:
                return CosyBundle.message("tool.get.terminal.output.failed");
        }

        return null;
    }

    @Override
    public ToolCountStyleEnum needRenderResultCount() {
        return ToolCountStyleEnum.NONE;
    }

    @Override
    public ToolDetailPanel initToolDetailPanel(Project project, ToolPanel toolPanel) {
        return null;
    }
}
