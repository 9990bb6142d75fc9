// Stand-in for the IDE's debugger (com.intellij.xdebugger): only the members this project calls.
package com.intellij.xdebugger;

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

    public void stop() {
    }
}
