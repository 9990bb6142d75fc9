/*
 * Describes a memory search tool call to the chat view: a localized title for each status, no
 * result count, and no detail panel. Everything else, including the icon and scope label, comes
 * from BaseToolContextProvider.
 */
package com.tordenix.intellij.cosy.chat.context.tool;

import com.tordenix.intellij.cosy.ui.search.component.tool.ToolPanel;
import com.tordenix.intellij.cosy.ui.search.component.tool.result.ToolDetailPanel;
import com.tordenix.intellij.qoder.ui.search.enums.ToolCallStatusEnum;
import com.tordenix.intellij.qoder.ui.search.enums.ToolCountStyleEnum;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.intellij.openapi.project.Project;
import com.tordenix.intellij.qoder.chat.context.tool.BaseToolContextProvider;

public class SearchMemoryToolContextProvider extends BaseToolContextProvider {
    @Override
    public String getToolNameAndStatus(ToolCallStatusEnum status, String toolName) {
        // ERROR and CANCELLED share the failed text; unlisted statuses such as PENDING return
        // null.
        switch (status) {
            case INIT:
                return CosyBundle.message("tool.search.memory");
            case RUNNING:
                return CosyBundle.message("tool.searching.memory");
            case FINISHED:
                return CosyBundle.message("tool.searched.memory");
            case ERROR:
            case CANCELLED:
                return CosyBundle.message("tool.search.memory.failed");
        }
        return null;
    }

    /**
     * Chooses the NONE count style for every call.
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
