// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.fileTypes.ex;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;

public interface FileTypeIdentifiableByVirtualFile extends FileType {
    boolean isMyFileType(VirtualFile file);
}
