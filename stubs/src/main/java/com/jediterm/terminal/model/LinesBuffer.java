// Stand-in for the JediTerm terminal library bundled with the IDE (com.jediterm): only the members this project calls.
package com.jediterm.terminal.model;

/** Lines of a terminal's text, such as those scrolled off its screen. */
public class LinesBuffer {
    private final String lines;

    public LinesBuffer(String lines) {
        this.lines = lines;
    }

    public String getLines() {
        return lines;
    }
}
