/*
 * Serializable Lombok holder pairing two strings, the task tree as JSON text and markdown content,
 * with generated accessors, a builder and both constructors.
 */
package com.tordenix.intellij.qoder.ui.search.model.tool.task;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class TaskDetail implements Serializable {
    private static final long serialVersionUID = -2143345711090211770L;
    private String taskTreeJson;
    private String markdownContent;
}
