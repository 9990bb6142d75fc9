/*
 * Supplies a title for each status of a delete-file tool call and returns no detail panel; the
 * icon, result style and approval handling come from the base provider defaults.
 */
package com.tordenix.intellij.qoder.chat.context.tool;

import com.tordenix.intellij.cosy.ui.search.component.tool.ToolPanel;
import com.tordenix.intellij.cosy.ui.search.component.tool.result.ToolDetailPanel;
import com.tordenix.intellij.qoder.ui.search.enums.ToolCallStatusEnum;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.intellij.openapi.project.Project;

public class DeleteFileToolContextProvider extends BaseToolContextProvider {

    @Override
    public String getToolNameAndStatus(ToolCallStatusEnum status, String toolName) {
        // ERROR and CANCELLED share the failure title; PENDING and any other status reach default
        // and return null.
        switch (status) {
            case INIT:
                return CosyBundle.message("tool.delete.file");
            case RUNNING:
                return CosyBundle.message("tool.deleting.file");
            case FINISHED:
                return CosyBundle.message("tool.deleted.file");
            case ERROR:
            case CANCELLED:
                return CosyBundle.message("tool.delete.file.failed");
            default:
                return null;
        }
    }

    @Override
    public ToolDetailPanel initToolDetailPanel(Project project, ToolPanel toolPanel) {
        return null;
    }
}
