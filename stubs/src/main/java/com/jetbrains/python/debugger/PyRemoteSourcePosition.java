// Stand-in for the IDE's Python plugin (com.jetbrains.python): only the members this project calls.
package com.jetbrains.python.debugger;

/** A line of a Python file on another machine. */
public class PyRemoteSourcePosition extends PySourcePosition {
    public PyRemoteSourcePosition(String file, int line) {
        super(file, line);
    }
}
