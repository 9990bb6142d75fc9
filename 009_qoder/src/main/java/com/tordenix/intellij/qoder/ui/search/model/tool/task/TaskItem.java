package com.tordenix.intellij.qoder.ui.search.model.tool.task;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A task of the agent's task list, with its subtasks.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TaskItem {

    private String id;

    private String parentId;

    private String content;

    private String status;

    private List<String> relatedMessageIDs;

    private List<TaskItem> children;
}
