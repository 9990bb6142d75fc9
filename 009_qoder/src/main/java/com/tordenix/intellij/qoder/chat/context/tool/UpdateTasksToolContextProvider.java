/*
 * Describes how the chat UI presents a task-list update call: a status-dependent localized title,
 * no detail panel, no result count, no icon, and a title in the auxiliary foreground colour. Each
 * method overrides a hook of BaseToolContextProvider.
 */
package com.tordenix.intellij.qoder.chat.context.tool;

import com.tordenix.intellij.cosy.ui.search.component.tool.ToolPanel;
import com.tordenix.intellij.cosy.ui.search.component.tool.result.ToolDetailPanel;
import com.tordenix.intellij.qoder.ui.search.enums.ToolCallStatusEnum;
import com.tordenix.intellij.qoder.ui.search.enums.ToolCountStyleEnum;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.qoder.util.ColorUtil;
import com.intellij.openapi.project.Project;

import java.awt.Color;

import javax.swing.Icon;

public class UpdateTasksToolContextProvider extends BaseToolContextProvider {

    @Override
    public String getToolNameAndStatus(ToolCallStatusEnum status, String toolName) {
        // Only the status picks the label, and toolName is unused; ERROR and CANCELLED share the
        // failure message, and any other status yields null.
        switch (status) {
            case INIT:
                return CosyBundle.message("tool.update.tasks");
            case RUNNING:
                return CosyBundle.message("tool.update.tasks.running");
            case FINISHED:
                return CosyBundle.message("tool.update.tasks.finished");
            case ERROR:
            case CANCELLED:
                return CosyBundle.message("tool.update.tasks.failed");
            default:
                return null;
        }
    }

    @Override
    public ToolDetailPanel initToolDetailPanel(Project project, ToolPanel toolPanel) {
        return null;
    }

    @Override
    public ToolCountStyleEnum needRenderResultCount() {
        return ToolCountStyleEnum.NONE;
    }

    /**
     * Returns null for every status, so no status icon is supplied.
     */
    @Override
    public Icon getIcon(ToolCallStatusEnum toolCallStatusEnum) {
        return null;
    }

    /**
     * Takes the auxiliary foreground colour from ColorUtil in place of the base provider's title
     * colour.
     */
    @Override
    public Color getTitleLabelForegroundColor() {
        return ColorUtil.getAuxiliaryForegroundColor();
    }
}
