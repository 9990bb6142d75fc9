/*
 * One step of a chat's progress, with its status, text and a result whose type is left open as
 * Object.
 */
package com.tordenix.intellij.qoder.core.lsp.model.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ChatStep {
    private String step;
    private String status;
    private String description;
    private Object result;
    private String message;
}
