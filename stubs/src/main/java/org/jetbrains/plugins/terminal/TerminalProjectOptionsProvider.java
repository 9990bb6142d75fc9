// Stand-in for the IDE's bundled terminal plugin (org.jetbrains.plugins.terminal): only the members this project calls.
package org.jetbrains.plugins.terminal;

import com.intellij.openapi.project.Project;

/** The terminal's project settings: the shell it starts (SHELL, else /bin/bash; cmd.exe on Windows). */
public class TerminalProjectOptionsProvider {
    public static TerminalProjectOptionsProvider getInstance(Project project) {
        return new TerminalProjectOptionsProvider();
    }

    public String getShellPath() {
        return System.getProperty("os.name").toLowerCase().contains("win") ? "cmd.exe"
                : System.getenv().getOrDefault("SHELL", "/bin/bash");
    }
}
