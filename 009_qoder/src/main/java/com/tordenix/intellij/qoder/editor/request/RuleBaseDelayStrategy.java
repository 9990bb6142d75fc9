/*
 * Default delay strategy: starts from the feature-configured auto delay, uses a fixed 75 ms for
 * the manual trigger mode, and uses the comment delay for auto triggers inside a comment.
 */
package com.tordenix.intellij.qoder.editor.request;

import com.tordenix.intellij.qoder.common.CosySetting;
import com.tordenix.intellij.qoder.search.enums.CompletionTriggerModeEnum;
import com.tordenix.intellij.qoder.service.model.Features;
import com.intellij.openapi.editor.Editor;

public class RuleBaseDelayStrategy implements DelayStrategy{

    private static final long INLAY_COMPLETION_MANUAL_TYPE_TRIGGER_DELAY = 75L;

    @Override
    public long calculateDelay(CosySetting settings, Editor editor, String triggerMode, boolean isComment) {
        long delay = Features.COMPLETION_AUTO_DELAY.longValue();
        // Trigger names are compared as strings; a name that matches neither mode keeps the
        // configured auto delay.
        if (CompletionTriggerModeEnum.MANUAL.getName().equals(triggerMode)) {
            delay = INLAY_COMPLETION_MANUAL_TYPE_TRIGGER_DELAY;
        } else if (CompletionTriggerModeEnum.AUTO.getName().equals(triggerMode) && isComment) {
            delay = Features.COMPLETION_AUTO_COMMENT_DELAY.longValue();
        }
        return delay;
    }
}
