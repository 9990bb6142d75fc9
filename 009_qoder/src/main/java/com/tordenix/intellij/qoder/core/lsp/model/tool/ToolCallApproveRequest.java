/*
 * Identifies one tool call by session, request and call id and carries a yes-or-no approval.
 */
package com.tordenix.intellij.qoder.core.lsp.model.tool;

import lombok.Data;

@Data
public class ToolCallApproveRequest {
  private String sessionId;
  private String requestId;
  private String toolCallId;
  /**
   * Primitive, so it reads false when never set.
   */
  private boolean approval;
}
