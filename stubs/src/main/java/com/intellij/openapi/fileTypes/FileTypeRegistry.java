// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.fileTypes;

import com.intellij.openapi.util.io.ByteSequence;
import com.intellij.openapi.vfs.VirtualFile;

public abstract class FileTypeRegistry {
    public static FileTypeRegistry getInstance() {
        return FileTypeManager.getInstance();
    }

    public abstract FileType getFileTypeByFileName(String fileName);

    public abstract FileType getFileTypeByExtension(String extension);

    public abstract FileType getFileTypeByFile(VirtualFile file);

    public abstract FileType[] getRegisteredFileTypes();

    /** Tells a file's type from its first bytes (registered as com.intellij.fileTypeDetector). */
    public interface FileTypeDetector {
        FileType detect(VirtualFile file, ByteSequence firstBytes, CharSequence firstCharsIfText);

        default int getDesiredContentPrefixLength() {
            return 1024;
        }

        int getVersion();
    }
}
