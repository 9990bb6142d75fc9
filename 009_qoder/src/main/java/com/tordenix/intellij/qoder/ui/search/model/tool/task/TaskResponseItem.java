/*
 * Serializable Lombok holder for a task tool response: the list of TaskOperation results plus a
 * TaskDetail plan.
 */
package com.tordenix.intellij.qoder.ui.search.model.tool.task;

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
public class TaskResponseItem implements Serializable {
    /**
     * Java serialization compares this fixed value on read, so changing it stops previously
     * serialized instances from loading.
     */
    private static final long serialVersionUID = 8424316148290854682L;

    /**
     * 每次tool返回的路径结果
     */
    private List<TaskOperation> results;
    /**
     * 额外的计划json和markdown
     */
    private TaskDetail detailPlan;
}
