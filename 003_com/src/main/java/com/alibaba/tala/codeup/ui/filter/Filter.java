/*
 * Contract for a filter: its action, current value or null, and reset; the value-taking reset does
 * nothing unless overridden.
 */
package com.alibaba.tala.codeup.ui.filter;

import com.intellij.openapi.actionSystem.AnAction;

import org.jetbrains.annotations.Nullable;

public interface Filter {
    AnAction getAction();
    @Nullable
    String getFilter();
    void reset();

    default <T> void reset(T defaultValue) {};
}
