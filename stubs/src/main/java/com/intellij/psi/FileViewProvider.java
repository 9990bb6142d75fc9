// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.psi;

import com.intellij.openapi.fileTypes.FileType;

/** A file's view: the host has one PSI tree a file, so it is the file's type. */
public interface FileViewProvider {
    FileType getFileType();
}
