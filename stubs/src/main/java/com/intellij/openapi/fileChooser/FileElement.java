// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;

public class FileElement {
    /** Whether the file is hidden: a dot file, or one the file system hides. */
    public static boolean isFileHidden(VirtualFile file) {
        if (file == null || !file.isValid()) return false;
        if (file.getParent() == null) return false;
        return file.getName().startsWith(".") || file.isInLocalFileSystem() && new File(file.getPath()).isHidden();
    }
}
