/*
 * Shows the task tree for a task-adding tool call. The constructor builds a themed container
 * through the base class. Each refresh acts only when the call status equals FINISHED and results
 * are present. It converts the first result into a TaskResponseItem, turns that into a tree JSON
 * string, and replaces the panel's contents with a scrollable tree view.
 */
package com.tordenix.intellij.cosy.ui.search.component.tool.result;

import com.alibaba.fastjson.JSONObject;
import com.tordenix.intellij.qoder.core.lsp.model.tool.ToolCallInfo;
import com.tordenix.intellij.qoder.ui.search.component.TodoViewPanel;
import com.tordenix.intellij.cosy.ui.search.component.tool.ToolPanel;
import com.tordenix.intellij.cosy.ui.search.component.tree.TreeBuilder;
import com.tordenix.intellij.qoder.ui.search.enums.TodoTreeUsageEnum;
import com.tordenix.intellij.qoder.ui.search.enums.ToolCallStatusEnum;
import com.tordenix.intellij.qoder.ui.search.model.tool.task.TaskResponseItem;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

import javax.swing.JPanel;

public class AddTasksToolDetailPanel extends BaseToolCallHandler implements ToolDetailPanel {
    private static final Logger log = Logger.getInstance(AddTasksToolDetailPanel.class);

    private final Project project;
    private final JPanel contentPanel;

    public AddTasksToolDetailPanel(Project project, ToolPanel parentPanel) {
        this.project = project;
        // The week-UI flag of the parent's tool type chooses the background color and whether a
        // top border is drawn.
        this.contentPanel = initContentPanel(parentPanel.getToolTypeEnum().isWeekUi());
    }

    @Override
    public JPanel getComponent() {
        return contentPanel;
    }

    @Override
    public void refreshToolDetailPanel(ToolCallInfo info) {
        if (ToolCallStatusEnum.FINISHED.getStatus().equals(info.getToolCallStatus())
                && info.getResults() != null) {
            // Serializing and then re-parsing converts whatever object the result holds into a
            // TaskResponseItem; only index 0 of the results is read.
            TaskResponseItem item = JSONObject.parseObject(JSONObject.toJSONString(info.getResults().get(0)), TaskResponseItem.class);
            if (null != item) {
                // Clearing first means repeated refreshes leave exactly one tree view instead of
                // stacking them.
                contentPanel.removeAll();
                String subTreeJsonStr = TreeBuilder.parseTaskTree(item);
                contentPanel.add(TodoViewPanel.constructTaskTreeScrollPanel(subTreeJsonStr, TodoTreeUsageEnum.ADD_TASK_TOOL));
            }
        }
    }

    @Override
    public void updateUiTexts() {
    }

}
