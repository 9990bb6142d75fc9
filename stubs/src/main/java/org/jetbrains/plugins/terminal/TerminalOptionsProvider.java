// Stand-in for the IDE's bundled terminal plugin (org.jetbrains.plugins.terminal): only the members this project calls.
package org.jetbrains.plugins.terminal;

/** The terminal's application settings; the stand-in host has the classic terminal only. */
public class TerminalOptionsProvider {
    private static final TerminalOptionsProvider INSTANCE = new TerminalOptionsProvider();

    private final State state = new State();

    public static TerminalOptionsProvider getInstance() {
        return INSTANCE;
    }

    public State getState() {
        return state;
    }

    public static class State {
    }
}
