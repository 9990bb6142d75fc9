/*
 * Per-runtime contract for patching the command line with a debug port and for creating a debug
 * process. The shared instance field resolves the implementation for a runtime group from the
 * extension point named by epName.
 */
package com.tordenix.intellij.runner.function.debug.compatibility.support;

import com.tordenix.intellij.runner.function.FunRunLocalProfileState;
import com.tordenix.intellij.runner.function.extension.RuntimeGroupExtensionPointObject;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.xdebugger.XDebugProcessStarter;

import java.util.List;

public interface IFunDebugSupport {

    /**
     * ExtensionPointName.create resolves extensions only when this id matches the extension point
     * declared in the plugin descriptor.
     */
    String epName = "com.tordenix.intellij.fun.debugSupport";

    /**
     * Interface fields are implicitly static and final, so every caller shares this one lookup
     * object; the trailing braces create an anonymous subclass.
     */
    RuntimeGroupExtensionPointObject<AbstractFunDebugSupport> instance =
            new RuntimeGroupExtensionPointObject<AbstractFunDebugSupport>(ExtensionPointName.create(epName)) {
            };

    /**
     * patch runtime profile params
     */
    void patchRunParams(Integer debugPort, RunProfileState profileState, List<String> cmdLine);

    /**
     * create debug process on runconfig environment
     */
    XDebugProcessStarter createDebugProcess(ExecutionEnvironment environment, FunRunLocalProfileState profileState, Integer debugPort);
}
