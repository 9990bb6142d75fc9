// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.vcs;

import com.intellij.openapi.fileTypes.FileType;

/** A file or folder path a version control knows, whether or not it exists now. */
public interface FilePath {
    String getPath();

    String getName();

    boolean isDirectory();

    FileType getFileType();
}
