// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.vfs;

import java.io.File;

/** A file chosen for saving, which may not exist yet. */
public class VirtualFileWrapper {
    private final File file;

    public VirtualFileWrapper(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    public boolean exists() {
        return file.exists();
    }

    public VirtualFile getVirtualFile() {
        return LocalFileSystem.getInstance().findFileByIoFile(file);
    }
}
