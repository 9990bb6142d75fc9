// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.fileTypes;

import com.intellij.openapi.vfs.VirtualFile;

public abstract class FileTypeRegistry {
    public static FileTypeRegistry getInstance() {
        return FileTypeManager.getInstance();
    }

    public abstract FileType getFileTypeByFileName(String fileName);

    public abstract FileType getFileTypeByExtension(String extension);

    public abstract FileType getFileTypeByFile(VirtualFile file);

    public abstract FileType findFileTypeByName(String fileTypeName);

    public abstract FileType[] getRegisteredFileTypes();
}
