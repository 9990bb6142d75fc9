/*
 * Describes one tool call within a chat by tool name, call id and status.
 */
package com.tordenix.intellij.qoder.chat.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ToolInfo {
    private String toolName;
    private String toolCallId;
    private String toolCallStatus;
}
