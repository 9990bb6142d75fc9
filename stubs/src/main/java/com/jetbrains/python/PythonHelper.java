// Stand-in for the IDE's Python plugin (com.jetbrains.python): only the members this project calls.
package com.jetbrains.python;

import java.io.File;

/** The helper scripts the Python plugin ships, such as the debugger. */
public enum PythonHelper {
    DEBUGGER("pydev");

    private final String folder;

    PythonHelper(String folder) {
        this.folder = folder;
    }

    /** The folder to put on the Python path to use the helper. */
    public String getPythonPathEntry() {
        return new File(System.getProperty("idea.plugins.path", System.getProperty("user.home")), "python/helpers/" + folder).getPath();
    }
}
