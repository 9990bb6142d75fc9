// Stand-in for the JediTerm terminal library bundled with the IDE (com.jediterm): only the members this project calls.
package com.jediterm.terminal.model;

/** Hears each change of a terminal's text. */
public interface TerminalModelListener {
    void modelChanged();
}
