package com.tordenix.intellij.qoder.editor.model;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * What started an inline completion request.
 */
@Getter
@AllArgsConstructor
public class CompletionTriggerConfig {
    private final InlayTriggerEventEnum triggerEvent;

    public static CompletionTriggerConfig defaultConfig(InlayTriggerEventEnum triggerEvent) {
        return new CompletionTriggerConfig(triggerEvent);
    }
}
