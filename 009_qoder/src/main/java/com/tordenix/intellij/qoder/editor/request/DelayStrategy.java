package com.tordenix.intellij.qoder.editor.request;

import com.tordenix.intellij.qoder.common.CosySetting;
import com.intellij.openapi.editor.Editor;

/**
 * How long to wait after a trigger before a completion or inline edit request is sent.
 */
public interface DelayStrategy {
    long calculateDelay(CosySetting settings, Editor editor, String triggerMode, boolean isComment);
}
