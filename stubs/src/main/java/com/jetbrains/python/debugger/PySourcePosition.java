// Stand-in for the IDE's Python plugin (com.jetbrains.python): only the members this project calls.
package com.jetbrains.python.debugger;

/** A line of a Python file as the debuggee names it. */
public class PySourcePosition {
    private final String file;
    private final int line;

    public PySourcePosition(String file, int line) {
        this.file = file;
        this.line = line;
    }

    public String getFile() {
        return file;
    }

    public int getLine() {
        return line;
    }
}
