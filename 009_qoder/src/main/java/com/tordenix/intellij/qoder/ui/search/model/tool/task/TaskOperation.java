package com.tordenix.intellij.qoder.ui.search.model.tool.task;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One task a task tool call changed, by its id.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class TaskOperation implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
}
