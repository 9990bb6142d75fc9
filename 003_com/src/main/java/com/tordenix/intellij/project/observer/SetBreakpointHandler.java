/*
 * Result callback for setting one breakpoint. onSuccess receives the breakpoint; onError receives
 * the failure and a method name.
 */
package com.tordenix.intellij.project.observer;

import com.aliyun.ide.web.contract.dto.BreakpointDTO;

import org.jetbrains.annotations.NotNull;

public interface SetBreakpointHandler {
    void onSuccess(@NotNull BreakpointDTO breakpoint);

    void onError(Throwable throwable, String methodName);
}
