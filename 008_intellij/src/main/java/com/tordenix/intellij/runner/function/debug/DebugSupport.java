/*
 * Contract for creating an XDebugProcessStarter for a local function run, given the execution
 * environment, profile state and debug port.
 */
package com.tordenix.intellij.runner.function.debug;

import com.tordenix.intellij.runner.function.FunRunLocalProfileState;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.xdebugger.XDebugProcessStarter;

public interface DebugSupport {

    /**
     * create debug process
     */
    XDebugProcessStarter createDebugProcess(ExecutionEnvironment environment, FunRunLocalProfileState state, int debugPort);

}
