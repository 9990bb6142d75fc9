/*
 * Supplies the chat tool panel with status text, an icon, a detail panel and display flags for the
 * add-tasks tool call, overriding several shared defaults. Unlike the base class, it opens its
 * detail panel by default and shows only a down arrow, not a count, for the result.
 */
package com.tordenix.intellij.cosy.chat.context.tool;

import com.tordenix.intellij.cosy.ui.search.component.tool.ToolPanel;
import com.tordenix.intellij.cosy.ui.search.component.tool.result.AddTasksToolDetailPanel;
import com.tordenix.intellij.cosy.ui.search.component.tool.result.ToolDetailPanel;
import com.tordenix.intellij.cosy.ui.search.enums.ToolCallStatusEnum;
import com.tordenix.intellij.cosy.ui.search.enums.ToolCountStyleEnum;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.intellij.openapi.project.Project;

import icons.LingmaIcons;

import javax.swing.Icon;

public class AddTasksToolContextProvider extends BaseToolContextProvider {
    @Override
    public String getToolNameAndStatus(ToolCallStatusEnum status, String toolName) {
        // INIT, RUNNING and FINISHED each get their own label, while ERROR and CANCELLED share the
        // failed label. PENDING is not listed and falls through to the null return.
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
        }

        return null;
    }

    @Override
    public Icon getIcon(ToolCallStatusEnum status) {
        // One icon for every status, in place of the per-status icons the base class picks.
        return LingmaIcons.RulesGrey16Icon;
    }

    @Override
    public ToolDetailPanel initToolDetailPanel(Project project, ToolPanel toolPanel) {
        // A new detail panel is built on each call, bound to the given project and tool panel.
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
