/*
 * Describes a task-update tool call to the chat view: a localized title per status, no detail
 * panel, no result count and no icon. Its title label is drawn in ColorUtil's auxiliary foreground
 * color in place of the base class's color.
 */
package com.tordenix.intellij.cosy.chat.context.tool;

import com.tordenix.intellij.cosy.ui.search.component.tool.ToolPanel;
import com.tordenix.intellij.cosy.ui.search.component.tool.result.ToolDetailPanel;
import com.tordenix.intellij.cosy.ui.search.enums.ToolCallStatusEnum;
import com.tordenix.intellij.cosy.ui.search.enums.ToolCountStyleEnum;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.cosy.util.ColorUtil;
import com.intellij.openapi.project.Project;

import java.awt.Color;

import javax.swing.Icon;

public class UpdateTasksToolContextProvider extends BaseToolContextProvider {

    @Override
    public String getToolNameAndStatus(ToolCallStatusEnum status, String toolName) {
        // ERROR and CANCELLED share the failed text; a status not listed returns null.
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
        }
        return null;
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
     * A null icon is returned for every status, replacing any icon the base class gives.
     */
    @Override
    public Icon getIcon(ToolCallStatusEnum status) {
        return null;
    }

    @Override
    public Color getTitleLabelForegroundColor() {
        return ColorUtil.getAuxiliaryForegroundColor();
    }
}
