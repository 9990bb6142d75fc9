package com.tordenix.intellij.cosy.chat.context.tool;

import com.tordenix.intellij.cosy.ui.search.component.tool.ToolPanel;
import com.tordenix.intellij.cosy.ui.search.component.tool.result.ToolDetailPanel;
import com.tordenix.intellij.qoder.ui.search.enums.ToolCallStatusEnum;
import com.intellij.openapi.project.Project;

import javax.swing.Icon;
import com.tordenix.intellij.qoder.chat.context.tool.AddTasksToolContextProvider;
import com.tordenix.intellij.qoder.chat.context.tool.BaseToolContextProvider;

public class TodoWriteToolContextProvider extends BaseToolContextProvider {
    /**
     * There is one delegate per instance, created with the field; the three overrides below only
     * forward their arguments to it.
     */
    private final AddTasksToolContextProvider addTasksProvider = new AddTasksToolContextProvider();

    @Override
    public String getToolNameAndStatus(ToolCallStatusEnum status, String toolName) {
        return addTasksProvider.getToolNameAndStatus(status, toolName);
    }

    @Override
    public Icon getIcon(ToolCallStatusEnum status) {
        return addTasksProvider.getIcon(status);
    }

    @Override
    public ToolDetailPanel initToolDetailPanel(Project project, ToolPanel toolPanel) {
        return addTasksProvider.initToolDetailPanel(project, toolPanel);
    }
}
