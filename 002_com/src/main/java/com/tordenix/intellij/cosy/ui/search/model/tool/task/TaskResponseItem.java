/*
 * Serializable Lombok data holder for a task response: a list of TaskOperation results plus a
 * TaskDetail plan, with a fixed serialVersionUID.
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
public class TaskResponseItem implements Serializable {
    private static final long serialVersionUID = 8424316148290854682L;
    private List<TaskOperation> results;
    private TaskDetail detailPlan;
}
