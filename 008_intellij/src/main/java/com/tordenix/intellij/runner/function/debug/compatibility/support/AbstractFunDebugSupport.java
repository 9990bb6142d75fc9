/*
 * Default IFunDebugSupport that does nothing: patchRunParams leaves the command line unchanged and
 * createDebugProcess yields no starter. The class is concrete and is the element type of
 * IFunDebugSupport's extension point. Every registered extension is therefore this class or a
 * subclass that overrides what its runtime needs.
 */
package com.tordenix.intellij.runner.function.debug.compatibility.support;

import com.tordenix.intellij.runner.function.FunRunLocalProfileState;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.xdebugger.XDebugProcessStarter;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AbstractFunDebugSupport implements IFunDebugSupport {
    private static Logger logger = LogManager.getLogger(AbstractFunDebugSupport.class);

    @Override
    public void patchRunParams(Integer debugPort, RunProfileState profile, List<String> cmdLine) {

    }

    @Override
    public XDebugProcessStarter createDebugProcess(ExecutionEnvironment executionEnvironment, FunRunLocalProfileState profileState, Integer debugPort) {
        // Returning null makes FunRunDebug.run fall back to a plain run with no debugger.
        return null;
    }

}
