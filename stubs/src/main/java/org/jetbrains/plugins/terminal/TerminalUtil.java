// Stand-in for the IDE's bundled terminal plugin (org.jetbrains.plugins.terminal): only the members this project calls.
package org.jetbrains.plugins.terminal;

import com.jediterm.terminal.ProcessTtyConnector;

public final class TerminalUtil {
    private TerminalUtil() {
    }

    /** Whether the shell runs a command: whether its process has a child process. */
    public static boolean hasRunningCommands(ProcessTtyConnector connector) {
        // by its pid: a pty process gives no handle of its own
        return connector.getProcess().isAlive()
                && ProcessHandle.of(connector.getProcess().pid()).map(h -> h.children().findAny().isPresent()).orElse(false);
    }
}
