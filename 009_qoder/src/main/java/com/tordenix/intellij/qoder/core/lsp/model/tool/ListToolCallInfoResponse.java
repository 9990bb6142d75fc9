/*
 * Reports a list of tool call results together with a success flag and an error message.
 */
package com.tordenix.intellij.qoder.core.lsp.model.tool;

import java.util.List;

import lombok.Data;

@Data
public class ListToolCallInfoResponse {

  private String errorMessage;

  /**
   * Boxed, so it stays null, not false, when never set.
   */
  private Boolean successful;

  List<ToolCallSyncResult> toolResults;
}
