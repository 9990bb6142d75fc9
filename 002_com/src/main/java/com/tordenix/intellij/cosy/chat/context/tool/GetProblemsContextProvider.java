/*
 * Supplies status text and a dedicated detail panel for the get-problems tool call, with no status
 * icon. Scope, result count and the default-closed detail panel come from the base class
 * unchanged.
 */
package com.tordenix.intellij.cosy.chat.context.tool;

import com.tordenix.intellij.cosy.ui.search.component.tool.ToolPanel;
import com.tordenix.intellij.cosy.ui.search.component.tool.result.GetProblemsToolDetailPanel;
import com.tordenix.intellij.cosy.ui.search.component.tool.result.ToolDetailPanel;
import com.tordenix.intellij.qoder.ui.search.enums.ToolCallStatusEnum;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.intellij.openapi.project.Project;

import javax.swing.Icon;
import com.tordenix.intellij.qoder.chat.context.tool.BaseToolContextProvider;

public class GetProblemsContextProvider extends BaseToolContextProvider {
    @Override
    public Icon getIcon(ToolCallStatusEnum status) {
        // Null for every status, replacing the base class's per-status icons with none.
        return null;
    }

    @Override
    public String getToolNameAndStatus(ToolCallStatusEnum status, String toolName) {
        // ERROR and CANCELLED share one failed label; a status outside the four cases, such as
        // PENDING, returns null.
        switch (status) {
            case INIT:
                return CosyBundle.message("tool.get.problems");
            case RUNNING:
                return CosyBundle.message("tool.getting.problems");
            case FINISHED:
                return CosyBundle.message("tool.got.problems");
            case ERROR:
            case CANCELLED:
                return CosyBundle.message("tool.get.problems.failed");
        }

        return null;
    }

    @Override
    public ToolDetailPanel initToolDetailPanel(Project project, ToolPanel toolPanel) {
        // Each call creates a new problems detail panel for the given project and tool panel.
        return new GetProblemsToolDetailPanel(project, toolPanel);
    }
}
