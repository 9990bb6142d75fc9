// Stand-in for the IDE's debugger (com.intellij.xdebugger): only the members this project calls.
package com.intellij.xdebugger;

import java.util.HashMap;
import java.util.Map;

/** The debugger's texts. */
public final class XDebuggerBundle {
    private static final Map<String, String> TEXTS = new HashMap<>();

    static {
        TEXTS.put("debugger.session.tab.frames.title", "Frames");
        TEXTS.put("debugger.session.tab.variables.title", "Variables");
    }

    private XDebuggerBundle() {
    }

    public static String message(String key, Object... params) {
        return TEXTS.getOrDefault(key, key);
    }
}
