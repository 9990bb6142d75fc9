package com.tordenix.intellij.qoder.core.lsp.model.tool;

import java.util.Map;

import lombok.Data;

/**
 * The outcome of a tool run in the IDE, sent back to the language server.
 */
@Data
public class ToolInvokeResponse {
    private String toolCallId;

    private String name;

    private boolean success;

    private String errorMessage;

    private Map<String, Object> result;

    private Long startTime;

    private Long timeCost;

    public static ToolInvokeResponse success(String toolCallId, String name, Map<String, Object> result) {
        ToolInvokeResponse response = of(toolCallId, name);
        response.success = true;
        response.result = result;
        return response;
    }

    public static ToolInvokeResponse success(String toolCallId, String name, Map<String, Object> result,
            long startTime, long timeCost) {
        ToolInvokeResponse response = success(toolCallId, name, result);
        response.startTime = startTime;
        response.timeCost = timeCost;
        return response;
    }

    public static ToolInvokeResponse failed(String toolCallId, String name, String errorMessage) {
        ToolInvokeResponse response = of(toolCallId, name);
        response.errorMessage = errorMessage;
        return response;
    }

    private static ToolInvokeResponse of(String toolCallId, String name) {
        ToolInvokeResponse response = new ToolInvokeResponse();
        response.toolCallId = toolCallId;
        response.name = name;
        return response;
    }
}
