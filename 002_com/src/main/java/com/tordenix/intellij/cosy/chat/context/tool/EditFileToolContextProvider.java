/*
 * Maps the status of a file-editing tool call to a localized CosyBundle label for the chat UI, and
 * builds no detail panel for it.
 */
package com.tordenix.intellij.cosy.chat.context.tool;

import com.tordenix.intellij.cosy.ui.search.component.tool.ToolPanel;
import com.tordenix.intellij.cosy.ui.search.component.tool.result.ToolDetailPanel;
import com.tordenix.intellij.cosy.ui.search.enums.ToolCallStatusEnum;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.intellij.openapi.project.Project;

public class EditFileToolContextProvider extends BaseToolContextProvider {

    @Override
    public String getToolNameAndStatus(ToolCallStatusEnum status, String toolName) {
        // The toolName argument is unused. ERROR and CANCELLED share one failure message, and any
        // other status returns null.
        return switch (status) {
            case INIT -> CosyBundle.message("tool.edit.file");
            case RUNNING -> CosyBundle.message("tool.editing.file");
            case FINISHED -> CosyBundle.message("tool.edited.file");
            case ERROR, CANCELLED -> CosyBundle.message("tool.edit.file.failed");
            default -> null;
        };
    }

    @Override
    public ToolDetailPanel initToolDetailPanel(Project project, ToolPanel toolPanel) {
        // Returning null gives edit-file calls no detail panel.
        return null;
    }

}
