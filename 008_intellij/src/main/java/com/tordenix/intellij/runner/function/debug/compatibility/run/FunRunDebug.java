/*
 * Runs or debugs a local function according to the deploy model's runtime group. Both methods
 * fetch the IFunDebugSupport registered for that group. patchRunParams passes the debug port and
 * command line to that support. run asks it for a debug process starter. With a starter it opens
 * an XDebugger session and returns that session's descriptor; with none it falls back to the plain
 * run in AbstractFunRunDebug.
 */
package com.tordenix.intellij.runner.function.debug.compatibility.run;

import com.tordenix.intellij.model.function.FunctionComputeModel;
import com.tordenix.intellij.runner.function.FunRunLocalProfileState;
import com.tordenix.intellij.runner.function.debug.compatibility.support.IFunDebugSupport;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.xdebugger.XDebugProcessStarter;
import com.intellij.xdebugger.XDebuggerManager;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FunRunDebug extends AbstractFunRunDebug {
    private static Logger logger = LogManager.getLogger(FunRunDebug.class);

    public FunRunDebug(Integer debugPort) {
        super(debugPort);
    }

    @Override
    public void patchRunParams(FunRunLocalProfileState profileState, List<String> cmdLine) {
        final FunctionComputeModel model = profileState.getRunConfiguration().getDeployModel();
        // name() is called on the runtime group, so a null group throws NullPointerException here,
        // before any lookup.
        String label = String.format("current debug environment : %s", model.getRuntimeGroup().name());
        logger.debug(label);
        // The support is looked up again on each call from the current runtime group; nothing is
        // cached between patchRunParams and run.
        IFunDebugSupport funDebugSupport = IFunDebugSupport.instance.getInstanceOrThrow(model.getRuntimeGroup());
        funDebugSupport.patchRunParams(debugPort, profileState, cmdLine);
    }

    @Override
    public RunContentDescriptor run(ExecutionEnvironment executionEnvironment, FunRunLocalProfileState profileState) {
        final FunctionComputeModel model = profileState.getRunConfiguration().getDeployModel();
        String label = String.format("current debug environment : %s", model.getRuntimeGroup().name());
        logger.debug(label);
        IFunDebugSupport funDebugSupport = IFunDebugSupport.instance.getInstanceOrThrow(model.getRuntimeGroup());

        // AbstractFunDebugSupport returns null by default, so a runtime whose support does not
        // override createDebugProcess takes the plain-run branch below.
        XDebugProcessStarter processStarter = funDebugSupport.createDebugProcess(executionEnvironment, profileState, debugPort);
        XDebuggerManager instance = XDebuggerManager.getInstance(executionEnvironment.getProject());
        RunContentDescriptor runContentDescriptor;
        try {
            if (processStarter != null) {
                runContentDescriptor = instance.startSession(executionEnvironment, processStarter).getRunContentDescriptor();
            } else {
                // no debug process for this runtime: fall back to a plain run
                runContentDescriptor = super.run(executionEnvironment, profileState);
            }
        } catch (ExecutionException e) {
            logger.error(e);
            // The ExecutionException is logged but not attached as the cause, so the thrown
            // IllegalStateException carries only this message.
            throw new IllegalStateException("Failed to create debug process");
        }
        return runContentDescriptor;
    }

}
