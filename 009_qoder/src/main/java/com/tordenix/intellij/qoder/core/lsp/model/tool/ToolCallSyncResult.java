/*
 * Plain data holder describing the outcome of a tool call: session, request and call identifiers,
 * the parameters sent, any result maps, and an error code and message on failure.
 */
package com.tordenix.intellij.qoder.core.lsp.model.tool;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ToolCallSyncResult {

    private String sessionId;
    private String requestId;
    private String projectPath;
    private String toolCallId;
    /**
     * A free-form string; no set of allowed values is enforced here.
     */
    private String toolCallStatus;
    private Map<String, Object> parameters;
    private List<Map<String, Object>> results;
    private String errorCode;
    private String errorMsg;
}
