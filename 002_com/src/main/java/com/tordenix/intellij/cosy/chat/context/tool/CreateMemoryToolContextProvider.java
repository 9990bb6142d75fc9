/*
 * Supplies the chat UI with labels and display settings for a tool call that adds a memory, by
 * overriding hooks of BaseToolContextProvider. A call's status picks a localized CosyBundle
 * message, the result count style is NONE, and no detail panel is built.
 */
package com.tordenix.intellij.cosy.chat.context.tool;

import com.tordenix.intellij.cosy.ui.search.component.tool.ToolPanel;
import com.tordenix.intellij.cosy.ui.search.component.tool.result.ToolDetailPanel;
import com.tordenix.intellij.qoder.ui.search.enums.ToolCallStatusEnum;
import com.tordenix.intellij.qoder.ui.search.enums.ToolCountStyleEnum;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.intellij.openapi.project.Project;
import com.tordenix.intellij.qoder.chat.context.tool.BaseToolContextProvider;

public class CreateMemoryToolContextProvider extends BaseToolContextProvider {

    @Override
    public String getToolNameAndStatus(ToolCallStatusEnum status, String toolName) {
        // The toolName argument is unused. ERROR and CANCELLED share one failure label, and any
        // other status yields null.
        return switch (status) {
            case INIT -> CosyBundle.message("tool.add.memory");
            case RUNNING -> CosyBundle.message("tool.adding.memory");
            case FINISHED -> CosyBundle.message("tool.added.memory");
            case ERROR, CANCELLED -> CosyBundle.message("tool.add.memory.failed");
            default -> null;
        };
    }

    @Override
    public ToolCountStyleEnum needRenderResultCount() {
        // NONE is the count style reported for this tool, since adding a memory has no result list
        // to count.
        return ToolCountStyleEnum.NONE;
    }

    @Override
    public ToolDetailPanel initToolDetailPanel(Project project, ToolPanel toolPanel) {
        // Returning null gives this tool no detail panel.
        return null;
    }

}
