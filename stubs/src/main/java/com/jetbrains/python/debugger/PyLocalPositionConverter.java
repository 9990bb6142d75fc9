// Stand-in for the IDE's Python plugin (com.jetbrains.python): only the members this project calls.
package com.jetbrains.python.debugger;

import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.xdebugger.XDebuggerUtil;
import com.intellij.xdebugger.XSourcePosition;

/** Maps IDE positions (0-based lines) to Python ones (1-based) on this machine. */
public class PyLocalPositionConverter {
    protected PySourcePosition convertToPython(String filePath, int openedAtLine) {
        return new PySourcePosition(filePath, openedAtLine + 1);
    }

    public XSourcePosition convertFromPython(PySourcePosition position, String file) {
        return createXSourcePosition(getVirtualFile(position.getFile()), position.getLine());
    }

    protected VirtualFile getVirtualFile(String path) {
        return LocalFileSystem.getInstance().findFileByPath(path);
    }

    protected XSourcePosition createXSourcePosition(VirtualFile file, int line) {
        return XDebuggerUtil.getInstance().createPosition(file, line - 1);
    }
}
