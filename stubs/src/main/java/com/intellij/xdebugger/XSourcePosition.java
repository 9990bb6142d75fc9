// Stand-in for the IDE's debugger (com.intellij.xdebugger): only the members this project calls.
package com.intellij.xdebugger;

import com.intellij.openapi.vfs.VirtualFile;

/** A line of a file (0-based). */
public interface XSourcePosition {
    VirtualFile getFile();

    int getLine();
}
