// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ide.startup;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** File operations queued for the next start of the IDE (plugin updates); the stand-in host never restarts, so they stay queued. */
public class StartupActionScriptManager {
    private static final List<ActionCommand> COMMANDS = new ArrayList<>();

    private StartupActionScriptManager() {
    }

    public static synchronized void addActionCommand(ActionCommand command) {
        COMMANDS.add(command);
    }

    public interface ActionCommand {
    }

    public static class DeleteCommand implements ActionCommand {
        public final File source;

        public DeleteCommand(File source) {
            this.source = source;
        }
    }

    public static class UnzipCommand implements ActionCommand {
        public final File source;
        public final File destination;

        public UnzipCommand(File source, File destination) {
            this.source = source;
            this.destination = destination;
        }
    }
}
