/*
 * Serializable holder for two strings, a task tree JSON and Markdown content, with
 * Lombok-generated builder, accessors and constructors.
 */
package com.tordenix.intellij.cosy.ui.search.model.tool.task;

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
