/*
 * An error notification: a code, a message and a map of extra values whose types are left open as
 * Object.
 */
package com.tordenix.intellij.qoder.core.lsp.model.params;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class NotificationErrorParams {
    private String code;
    private String message;
    private Map<String, Object> extra;
}
