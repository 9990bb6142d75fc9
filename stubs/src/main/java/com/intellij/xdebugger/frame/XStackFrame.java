// Stand-in for the IDE's debugger (com.intellij.xdebugger): only the members this project calls.
package com.intellij.xdebugger.frame;

import com.intellij.xdebugger.XSourcePosition;

/** A frame of a thread's stack. */
public abstract class XStackFrame {
    public XSourcePosition getSourcePosition() {
        return null;
    }
}
