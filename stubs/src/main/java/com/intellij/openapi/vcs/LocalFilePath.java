// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.vcs;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;

import java.util.Objects;

/** A path on the local disk; two are equal when their paths are. */
public class LocalFilePath implements FilePath {
    private final String path;
    private final boolean directory;

    public LocalFilePath(String path, boolean isDirectory) {
        this.path = path.replace('\\', '/');
        this.directory = isDirectory;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public String getName() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    @Override
    public boolean isDirectory() {
        return directory;
    }

    @Override
    public FileType getFileType() {
        return FileTypeManager.getInstance().getFileTypeByFileName(getName());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LocalFilePath && Objects.equals(path, ((LocalFilePath) o).path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        return path;
    }
}
