// Stand-in for the IDE's bundled terminal plugin (org.jetbrains.plugins.terminal): only the members this project calls.
package org.jetbrains.plugins.terminal.arrangement;

import com.intellij.terminal.JBTerminalWidget;
import com.jediterm.terminal.ProcessTtyConnector;

import java.nio.file.Files;
import java.nio.file.Path;

public final class TerminalWorkingDirectoryManager {
    private TerminalWorkingDirectoryManager() {
    }

    /** The shell's current directory, as the system reports it (/proc), else the default. */
    public static String getWorkingDirectory(JBTerminalWidget widget, String defaultDirectory) {
        if (!(widget.getTtyConnector() instanceof ProcessTtyConnector connector)) {
            return defaultDirectory;
        }
        try {
            return Files.readSymbolicLink(Path.of("/proc", String.valueOf(connector.getProcess().pid()), "cwd")).toString();
        } catch (Exception e) {
            return defaultDirectory;
        }
    }
}
