// Stand-in for the IDE's terminal widget (com.intellij.terminal): only the members this project calls.
package com.intellij.terminal;

import com.jediterm.terminal.model.TerminalTextBuffer;

/** The panel of a terminal widget that holds its text. */
public class JBTerminalPanel {
    private final TerminalTextBuffer terminalTextBuffer = new TerminalTextBuffer();

    public TerminalTextBuffer getTerminalTextBuffer() {
        return terminalTextBuffer;
    }

    public void clearBuffer() {
        terminalTextBuffer.clear();
    }
}
