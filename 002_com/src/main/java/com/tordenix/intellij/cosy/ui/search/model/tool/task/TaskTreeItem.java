/*
 * Serializable Lombok data holder for a task tree: a Boolean pause flag and a list of TaskItem
 * entries, with generated builder and constructors.
 */
package com.tordenix.intellij.cosy.ui.search.model.tool.task;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class TaskTreeItem implements Serializable {
    private static final long serialVersionUID = -6938341457401089940L;
    private Boolean pause;
    private List<TaskItem> tasks;
}
