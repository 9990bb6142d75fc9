// Stand-in for the IDE's debugger (com.intellij.xdebugger): only the members this project calls.
package com.intellij.xdebugger;

import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.project.Project;

/** A running debug session. */
public interface XDebugSession {
    Project getProject();

    RunContentDescriptor getRunContentDescriptor();

    void stop();
}
