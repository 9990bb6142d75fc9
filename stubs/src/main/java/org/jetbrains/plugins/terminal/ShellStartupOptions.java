// Stand-in for the IDE's bundled terminal plugin (org.jetbrains.plugins.terminal): only the members this project calls.
package org.jetbrains.plugins.terminal;

/** How a terminal's shell starts: its working directory. */
public final class ShellStartupOptions {
    private final String workingDirectory;

    public ShellStartupOptions(String workingDirectory) {
        this.workingDirectory = workingDirectory;
    }

    public String getWorkingDirectory() {
        return workingDirectory;
    }
}
