// Stand-in for the IDE's debugger (com.intellij.xdebugger): only the members this project calls.
package com.intellij.xdebugger.evaluation;

import com.intellij.openapi.fileTypes.FileType;

/** Tells which language debugger expressions are edited in. */
public abstract class XDebuggerEditorsProvider {
    public abstract FileType getFileType();
}
