/*
 * Describes one tool call: its session and request, the tool, its status, its parameters and
 * results, and any error code and message. Besides Lombok's no-arg and all-args constructors, a
 * five-argument constructor fills in only the ids, tool name and status.
 */
package com.tordenix.intellij.qoder.core.lsp.model.tool;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ToolCallInfo {
  private String sessionId;
  private String requestId;
  private String projectPath;
  private String toolName;
  private String toolCallId;
  private String toolCallStatus;
  /**
   * Values are plain Objects, so readers must cast them to the type each tool puts there.
   */
  private Map<String, Object> parameters;
  private List<Map<String, Object>> results;
  private String errorCode;
  private String errorMsg;

  /**
   * Leaves projectPath, parameters, results, errorCode and errorMsg null; the all-args constructor
   * instead takes all ten fields in declared order.
   */
  public ToolCallInfo(String sessionId, String requestId, String toolName, String toolCallId, String toolCallStatus) {
    this.sessionId = sessionId;
    this.requestId = requestId;
    this.toolName = toolName;
    this.toolCallId = toolCallId;
    this.toolCallStatus = toolCallStatus;
  }


}
