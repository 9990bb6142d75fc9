// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;

public interface ProcessListener extends java.util.EventListener {
    default void startNotified(ProcessEvent event) {
    }

    default void processTerminated(ProcessEvent event) {
    }

    default void processWillTerminate(ProcessEvent event, boolean willBeDestroyed) {
    }

    default void onTextAvailable(ProcessEvent event, Key outputType) {
    }
}
