/*
 * Serializable Lombok holder for extra data on a task tree node: a pause flag and the node's
 * TaskItem list.
 */
package com.tordenix.intellij.qoder.ui.search.model.tool.task;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * tree 树节点的其他信息。
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class TaskTreeItem implements Serializable {
    private static final long serialVersionUID = -6938341457401089940L;
    /**
     * 是否停止
     */
    private Boolean pause;
    /**
     * The builder gives no default, so this list stays null until set, and the boxed pause flag
     * may be null.
     */
    private List<TaskItem> tasks;
}
