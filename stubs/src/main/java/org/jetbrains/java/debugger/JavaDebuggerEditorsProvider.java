// Stand-in for the IDE's Java debugger support (org.jetbrains.java.debugger): only the members this project calls.
package org.jetbrains.java.debugger;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.xdebugger.evaluation.XDebuggerEditorsProvider;

/** Debugger expressions are edited as Java. */
public class JavaDebuggerEditorsProvider extends XDebuggerEditorsProvider {
    @Override
    public FileType getFileType() {
        return FileTypeManager.getInstance().getFileTypeByExtension("java");
    }
}
