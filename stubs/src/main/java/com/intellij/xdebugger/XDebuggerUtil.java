// Stand-in for the IDE's debugger (com.intellij.xdebugger): only the members this project calls.
package com.intellij.xdebugger;

import com.intellij.lang.Language;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.xdebugger.evaluation.EvaluationMode;

/** Makes debugger expressions and source positions. */
public class XDebuggerUtil {
    private static final XDebuggerUtil INSTANCE = new XDebuggerUtil();

    public static XDebuggerUtil getInstance() {
        return INSTANCE;
    }

    public XExpression createExpression(String text, Language language, String custom, EvaluationMode mode) {
        return new XExpression() {
            @Override
            public String getExpression() {
                return text == null ? "" : text;
            }

            @Override
            public Language getLanguage() {
                return language;
            }

            @Override
            public String getCustomInfo() {
                return custom;
            }

            @Override
            public EvaluationMode getMode() {
                return mode;
            }
        };
    }

    /** The position of the line in the file, or null without a file or for a negative line. */
    public XSourcePosition createPosition(VirtualFile file, int line) {
        if (file == null || line < 0) {
            return null;
        }
        return new XSourcePosition() {
            @Override
            public VirtualFile getFile() {
                return file;
            }

            @Override
            public int getLine() {
                return line;
            }
        };
    }
}
