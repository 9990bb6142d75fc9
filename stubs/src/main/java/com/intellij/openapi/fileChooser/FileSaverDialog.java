// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.vfs.VirtualFileWrapper;

public interface FileSaverDialog {
    /** Asks where to save, starting from the file name given; null when cancelled. */
    VirtualFileWrapper save(String filename);
}
