/*
 * Gives the create-file tool call its status text from the message bundle, adds no detail panel,
 * and keeps every other base default, including the per-status icons and the count-and-arrow
 * result style.
 */
package com.tordenix.intellij.cosy.chat.context.tool;

import com.tordenix.intellij.cosy.ui.search.component.tool.ToolPanel;
import com.tordenix.intellij.cosy.ui.search.component.tool.result.ToolDetailPanel;
import com.tordenix.intellij.cosy.ui.search.enums.ToolCallStatusEnum;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.intellij.openapi.project.Project;

public class CreateFileToolContextProvider extends BaseToolContextProvider{
    @Override
    public String getToolNameAndStatus(ToolCallStatusEnum status, String toolName) {
        // ERROR and CANCELLED share the failed label. PENDING is not listed, so it returns null.
        switch (status) {
            case INIT:
                return CosyBundle.message("tool.create.file");
            case RUNNING:
                return CosyBundle.message("tool.creating.file");
            case FINISHED:
                return CosyBundle.message("tool.created.file");
            case ERROR:
            case CANCELLED:
                return CosyBundle.message("tool.create.file.failed");
        }

        return null;
    }

    @Override
    public ToolDetailPanel initToolDetailPanel(Project project, ToolPanel toolPanel) {
        return null;
    }
}
