/*
 * Builds the tool-call card text for a tool that has no dedicated provider. The title is the tool
 * name, followed by the status text for the five listed states. No result count is shown and no
 * detail panel is built.
 */
package com.tordenix.intellij.cosy.chat.context.tool;

import com.tordenix.intellij.cosy.ui.search.component.tool.ToolPanel;
import com.tordenix.intellij.cosy.ui.search.component.tool.result.ToolDetailPanel;
import com.tordenix.intellij.qoder.ui.search.enums.ToolCallStatusEnum;
import com.tordenix.intellij.qoder.ui.search.enums.ToolCountStyleEnum;
import com.intellij.openapi.project.Project;
import com.tordenix.intellij.qoder.chat.context.tool.BaseToolContextProvider;

/**
 * 未知工具上下文提供
 */
public class UnknownToolContextProvider extends BaseToolContextProvider {
    @Override
    public String getToolNameAndStatus(ToolCallStatusEnum status, String toolName) {
        switch (status) {
            case INIT:
            case RUNNING:
            case CANCELLED:
            case FINISHED:
            case ERROR:
                return toolName + " " + status.getStatus();
            // Any status constant not listed above lands here and gets the bare tool name with no
            // status suffix.
            default:
                return toolName;
        }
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
