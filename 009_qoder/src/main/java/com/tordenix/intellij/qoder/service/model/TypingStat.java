package com.tordenix.intellij.qoder.service.model;

import lombok.Data;

/**
 * The user's typing: the mean time between keystrokes, which sets how long completion waits.
 */
@Data
public class TypingStat {

    /**
     * Gaps longer than this are pauses, not typing.
     */
    private static final long MAX_TYPING_GAP_MILLIS = 2000L;

    private long keystrokes;

    private long typingMillis;

    private long lastKeystrokeMillis;

    /**
     * Counts a keystroke at the time given.
     */
    public synchronized void keystroke(long timeMillis) {
        long gap = timeMillis - lastKeystrokeMillis;
        if (lastKeystrokeMillis > 0 && gap > 0 && gap <= MAX_TYPING_GAP_MILLIS) {
            keystrokes++;
            typingMillis += gap;
        }
        lastKeystrokeMillis = timeMillis;
    }

    /**
     * Mean milliseconds between keystrokes; 0 before two keystrokes were typed.
     */
    public synchronized double getAvgTypingSpeed() {
        return keystrokes == 0 ? 0 : (double) typingMillis / keystrokes;
    }
}
