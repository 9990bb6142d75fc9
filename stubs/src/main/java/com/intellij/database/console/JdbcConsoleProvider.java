// Stand-in for the IDE database plugin (IntelliJ Platform API): only the members this project calls.
package com.intellij.database.console;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public final class JdbcConsoleProvider {
    /** The active console opened on the file, or null. */
    public static JdbcConsole getValidConsole(Project project, VirtualFile file) {
        for (JdbcConsole console : JdbcConsole.getActiveConsoles(project)) {
            if (file != null && file.equals(console.getVirtualFile())) {
                return console;
            }
        }
        return null;
    }
}
