// Stand-in for the IDE's debugger (com.intellij.xdebugger): only the members this project calls.
package com.intellij.xdebugger;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.ui.ExecutionConsole;
import com.intellij.xdebugger.evaluation.XDebuggerEditorsProvider;

/** The debugger side of a session: talks to the debuggee. */
public abstract class XDebugProcess {
    private final XDebugSession session;

    protected XDebugProcess(XDebugSession session) {
        this.session = session;
    }

    public XDebugSession getSession() {
        return session;
    }

    public abstract XDebuggerEditorsProvider getEditorsProvider();

    /** The debuggee's process, shown in the session's tab; none unless the process gives one. */
    public ProcessHandler getProcessHandler() {
        return null;
    }

    /** The session tab's console; none unless the process gives one. */
    public ExecutionConsole createConsole() {
        return null;
    }

    public void stop() {
    }
}
