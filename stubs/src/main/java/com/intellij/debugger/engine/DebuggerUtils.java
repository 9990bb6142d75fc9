// Stand-in for the IDE's Java debugger support (com.intellij.debugger): only the members this project calls.
package com.intellij.debugger.engine;

import com.intellij.psi.PsiFile;

/** Helpers of the Java debugger. */
public final class DebuggerUtils {
    private DebuggerUtils() {
    }

    /** Whether breakpoints can be set in the file: a Java source file. */
    public static boolean isBreakpointAware(PsiFile file) {
        return file != null && file.getName().endsWith(".java");
    }
}
