/*
 * Supplies the chat UI's presentation of a memory-adding tool call: a localized title that follows
 * the call's status, no result count and no detail panel. Each method overrides a hook of
 * BaseToolContextProvider, and everything else is inherited.
 */
package com.tordenix.intellij.qoder.chat.context.tool;

import com.tordenix.intellij.cosy.ui.search.component.tool.ToolPanel;
import com.tordenix.intellij.cosy.ui.search.component.tool.result.ToolDetailPanel;
import com.tordenix.intellij.qoder.ui.search.enums.ToolCallStatusEnum;
import com.tordenix.intellij.qoder.ui.search.enums.ToolCountStyleEnum;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.intellij.openapi.project.Project;

public class UpdateMemoryToolContextProvider extends BaseToolContextProvider {

    @Override
    public String getToolNameAndStatus(ToolCallStatusEnum status, String toolName) {
        // The toolName argument is ignored, and the label depends only on the status; ERROR and
        // CANCELLED share one failure message.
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
            // Any status other than the five listed yields null.
            default:
                return null;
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
