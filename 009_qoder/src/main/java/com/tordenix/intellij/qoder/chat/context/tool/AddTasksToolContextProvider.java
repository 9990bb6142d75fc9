/*
 * Describes how an add-tasks tool call is shown. It gives a title for each status and one fixed
 * icon, and shows results in an AddTasksToolDetailPanel. Results use a down-arrow style with no
 * count, and the detail panel is open by default.
 */
package com.tordenix.intellij.qoder.chat.context.tool;

import com.tordenix.intellij.qoder.icons.QoderIcons;
import com.tordenix.intellij.cosy.ui.search.component.tool.ToolPanel;
import com.tordenix.intellij.cosy.ui.search.component.tool.result.AddTasksToolDetailPanel;
import com.tordenix.intellij.cosy.ui.search.component.tool.result.ToolDetailPanel;
import com.tordenix.intellij.qoder.ui.search.enums.ToolCallStatusEnum;
import com.tordenix.intellij.qoder.ui.search.enums.ToolCountStyleEnum;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.intellij.openapi.project.Project;

import javax.swing.Icon;

public class AddTasksToolContextProvider extends BaseToolContextProvider {

    @Override
    public String getToolNameAndStatus(ToolCallStatusEnum status, String toolName) {
        // ERROR and CANCELLED share one failure title; PENDING and any other status fall through
        // to default and return null, so callers get no title for them.
        switch (status) {
            case INIT:
                return CosyBundle.message("tool.add.tasks");
            case RUNNING:
                return CosyBundle.message("tool.add.tasks.running");
            case FINISHED:
                return CosyBundle.message("tool.add.tasks.finished");
            case ERROR:
            case CANCELLED:
                return CosyBundle.message("tool.add.tasks.failed");
            default:
                return null;
        }
    }

    @Override
    public Icon getIcon(ToolCallStatusEnum status) {
        // The status is ignored, so this icon stays the same while the call runs, unlike the
        // status-driven icons in the base class.
        return QoderIcons.RulesGrey16Icon;
    }

    @Override
    public ToolDetailPanel initToolDetailPanel(Project project, ToolPanel toolPanel) {
        return new AddTasksToolDetailPanel(project, toolPanel);
    }

    @Override
    public ToolCountStyleEnum needRenderResultCount() {
        return ToolCountStyleEnum.DOWN_ARROW;
    }

    @Override
    public boolean showDetailPanelDefault() {
        return true;
    }
}
