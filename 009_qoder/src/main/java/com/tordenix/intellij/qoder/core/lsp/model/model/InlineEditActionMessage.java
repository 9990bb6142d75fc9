package com.tordenix.intellij.qoder.core.lsp.model.model;

import com.google.gson.JsonObject;
import com.intellij.openapi.project.Project;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * An inline-edit action pushed by the language server; project is set on the client side and never sent.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class InlineEditActionMessage {
    private transient Project project;
    private boolean success;
    private String message;
    private String action;
    private String requestId;
    private String sessionId;
    private String cacheId;
    private JsonObject data;
}
