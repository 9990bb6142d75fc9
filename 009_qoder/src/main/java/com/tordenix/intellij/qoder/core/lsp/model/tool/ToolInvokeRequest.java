package com.tordenix.intellij.qoder.core.lsp.model.tool;

import com.intellij.openapi.project.Project;

import java.util.Map;

import lombok.Data;

/**
 * The language server asks the IDE to run one of its tools (terminal, files, problems). project is
 * found on the client side from the request id and never sent.
 */
@Data
public class ToolInvokeRequest {
    private String requestId;

    private String sessionId;

    private String toolCallId;

    private String name;

    private Map<String, Object> parameters;

    private Boolean async;

    private transient Project project;
}
