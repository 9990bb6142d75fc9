/*
 * Chooses how long to wait before requesting a completion or inline edit. Manual triggers defer to
 * the base rule-based delay, and the three inline-edit trigger modes return fixed feature delays.
 * Automatic completion follows the average keystroke interval from telemetry, held between a lower
 * bound and a cap, with comment editing never going below the configured base delay.
 */
package com.tordenix.intellij.qoder.editor.request;

import com.tordenix.intellij.qoder.common.CosySetting;
import com.tordenix.intellij.qoder.search.enums.CompletionTriggerModeEnum;
import com.tordenix.intellij.qoder.search.enums.InlineTriggerModeEnum;
import com.tordenix.intellij.qoder.service.TelemetryService;
import com.tordenix.intellij.qoder.service.model.Features;
import com.tordenix.intellij.qoder.service.model.TypingStat;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Editor;

public class TypeSpeedDelayStrategy extends RuleBaseDelayStrategy {
    private static final Logger LOGGER = Logger.getInstance(TypeSpeedDelayStrategy.class);
    @Override
    public long calculateDelay(CosySetting settings, Editor editor, String triggerMode, boolean isComment) {
        // Manual triggers never look at typing speed; they take the base strategy's delay
        // unchanged.
        if (CompletionTriggerModeEnum.MANUAL.getName().equals(triggerMode)) {
            return super.calculateDelay(settings, editor, triggerMode, isComment);
        }
        // Each inline-edit mode maps to its own fixed delay and skips typing statistics, so only
        // modes matching none of these checks reach the typing-speed path.
        if(InlineTriggerModeEnum.AUTO.getName().equals(triggerMode)) {
            return Features.INLINE_EDIT_AUTO_TRIGGER_DELAY;
        }
        if(InlineTriggerModeEnum.ACCEPTED.getName().equals(triggerMode)) {
            return Features.INLINE_EDIT_ACCEPT_TRIGGER_DELAY;
        }
        if(InlineTriggerModeEnum.CURSOR.getName().equals(triggerMode)) {
            return Features.INLINE_EDIT_CURSOR_TRIGGER_DELAY;
        }
        // Average interval between keystrokes, read from the shared telemetry service; zero or
        // below means there is no sample yet.
        TypingStat typeStat = TelemetryService.getInstance().getTypeStat();
        double avgSpeed = typeStat.getAvgTypingSpeed();
        long minDelay = Features.COMPLETION_AUTO_MIN_DELAY;
        // 此处为第一次输入时，无法计算出平均击键延迟，使用配置页设置的延迟时间
        if (avgSpeed <= 0) {
            return super.calculateDelay(settings, editor, triggerMode, isComment);
        }
        //击键延迟小于设置的下限：注释中使用设置页配置的延迟时间，否则使用下限
        if (avgSpeed < minDelay) {
            if (isComment) {
                return super.calculateDelay(settings, editor, triggerMode, isComment);
            }
            // Outside comments a fast typist gets exactly the lower bound, so automatic completion
            // is never scheduled sooner than it.
            return minDelay;
        }
        long extDelay = Features.COMPLETION_AUTO_TYPE_SPEED_EXT_DELAY;
        long maxDelay = Features.COMPLETION_AUTO_MAX_DELAY;
        // Example with made-up settings: an average of 120.7 plus an extra 100 gives 220 after the
        // cast truncates the fraction, and a cap of 200 then turns it into 200.
        long delay = (long) (avgSpeed + extDelay);
        delay = Math.min(delay, maxDelay);
        // In comments the result is raised to at least the configured delay, which runs after
        // capping and so can exceed the cap.
        if (isComment) {
            long defaultValue = super.calculateDelay(settings, editor, triggerMode, isComment);
            delay = Math.max(delay, defaultValue);
        }
        return delay;
    }
}
