/*
 * Describes a memory-adding tool call to the chat view: a localized title for each status, no
 * result count, and no detail panel, with the remaining behaviour inherited from
 * BaseToolContextProvider.
 */
package com.tordenix.intellij.cosy.chat.context.tool;

import com.tordenix.intellij.cosy.ui.search.component.tool.ToolPanel;
import com.tordenix.intellij.cosy.ui.search.component.tool.result.ToolDetailPanel;
import com.tordenix.intellij.cosy.ui.search.enums.ToolCallStatusEnum;
import com.tordenix.intellij.cosy.ui.search.enums.ToolCountStyleEnum;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.intellij.openapi.project.Project;

public class UpdateMemoryToolContextProvider extends BaseToolContextProvider {
    @Override
    public String getToolNameAndStatus(ToolCallStatusEnum status, String toolName) {
        // The titles use the add-memory keys; ERROR and CANCELLED share the failed text, and other
        // statuses give null.
        switch (status) {
            case INIT:
                return CosyBundle.message("tool.add.memory");
            case RUNNING:
                return CosyBundle.message("tool.adding.memory");
            case FINISHED:
                return CosyBundle.message("tool.added.memory");
            case ERROR:
            case CANCELLED:
                return CosyBundle.message("tool.add.memory.failed");
        }
        return null;
    }

    /**
     * NONE is the count style for every call.
     */
    @Override
    public ToolCountStyleEnum needRenderResultCount() {
        return ToolCountStyleEnum.NONE;
    }

    @Override
    public ToolDetailPanel initToolDetailPanel(Project project, ToolPanel toolPanel) {
        return null;
    }
}
