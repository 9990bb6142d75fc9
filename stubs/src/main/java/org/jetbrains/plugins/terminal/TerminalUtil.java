// Stand-in for the IDE's bundled terminal plugin (org.jetbrains.plugins.terminal): only the members this project calls.
package org.jetbrains.plugins.terminal;

import com.jediterm.terminal.ProcessTtyConnector;

public final class TerminalUtil {
    private TerminalUtil() {
    }

    /** Whether the shell runs a command: whether its process has a child process. */
    public static boolean hasRunningCommands(ProcessTtyConnector connector) {
        return connector.getProcess().isAlive() && connector.getProcess().toHandle().children().findAny().isPresent();
    }
}
