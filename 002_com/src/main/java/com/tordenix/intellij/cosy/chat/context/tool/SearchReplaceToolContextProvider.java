/*
 * Describes a search-and-replace tool call to the chat view with a localized title for each status
 * and no detail panel; icon, scope label and result count handling are left to
 * BaseToolContextProvider.
 */
package com.tordenix.intellij.cosy.chat.context.tool;

import com.tordenix.intellij.cosy.ui.search.component.tool.ToolPanel;
import com.tordenix.intellij.cosy.ui.search.component.tool.result.ToolDetailPanel;
import com.tordenix.intellij.qoder.ui.search.enums.ToolCallStatusEnum;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.intellij.openapi.project.Project;
import com.tordenix.intellij.qoder.chat.context.tool.BaseToolContextProvider;

public class SearchReplaceToolContextProvider extends BaseToolContextProvider {
    @Override
    public String getToolNameAndStatus(ToolCallStatusEnum status, String toolName) {
        // ERROR and CANCELLED share one failed text; a status outside these cases, such as
        // PENDING, gives null.
        switch (status) {
            case INIT:
                return CosyBundle.message("tool.search.replace");
            case RUNNING:
                return CosyBundle.message("tool.searching.replace");
            case FINISHED:
                return CosyBundle.message("tool.searched.replace");
            case ERROR:
            case CANCELLED:
                return CosyBundle.message("tool.search.replace.failed");
        }
        return null;
    }

    @Override
    public ToolDetailPanel initToolDetailPanel(Project project, ToolPanel toolPanel) {
        return null;
    }
}
