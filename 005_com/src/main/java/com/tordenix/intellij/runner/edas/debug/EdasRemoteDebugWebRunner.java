/*
 * Debugger runner that claims only debug-executor launches of EdasRemoteDebugRunConfiguration,
 * identifying itself by its own canonical class name.
 */
package com.tordenix.intellij.runner.edas.debug;

import com.intellij.debugger.impl.GenericDebuggerRunner;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.executors.DefaultDebugExecutor;

import org.jetbrains.annotations.NotNull;

public class EdasRemoteDebugWebRunner extends GenericDebuggerRunner {
  @NotNull
  @Override
  public String getRunnerId() {
    return getClass().getCanonicalName();
  }

  @Override
  public boolean canRun(@NotNull String executorId, @NotNull RunProfile profile) {
    // Plain run launches and other profile types are rejected here and left to other runners.
    return executorId.equals(DefaultDebugExecutor.EXECUTOR_ID)
        && profile instanceof EdasRemoteDebugRunConfiguration;
  }
}
