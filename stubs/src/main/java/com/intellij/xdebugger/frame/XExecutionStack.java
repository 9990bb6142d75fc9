// Stand-in for the IDE's debugger (com.intellij.xdebugger): only the members this project calls.
package com.intellij.xdebugger.frame;

import java.util.List;

/** The stack of one thread, by name. */
public abstract class XExecutionStack {
    private final String displayName;

    protected XExecutionStack(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public abstract XStackFrame getTopFrame();

    public abstract void computeStackFrames(int firstFrameIndex, XStackFrameContainer container);

    /** Receives the frames of a stack. */
    public interface XStackFrameContainer {
        void addStackFrames(List<? extends XStackFrame> stackFrames, boolean last);

        default void errorOccurred(String errorMessage) {
        }
    }
}
