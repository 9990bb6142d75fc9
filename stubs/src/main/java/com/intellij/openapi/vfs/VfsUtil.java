// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.vfs;

import java.io.File;
import java.io.IOException;

public class VfsUtil extends VfsUtilCore {
    public static VirtualFile findFileByIoFile(File file, boolean refreshIfNeeded) {
        return LocalFileSystem.getInstance().findFileByIoFile(file);
    }

    /**
     * Does nothing in this stub; the platform marks the files dirty and refreshes them.
     */
    public static void markDirtyAndRefresh(boolean async, boolean recursive, boolean reloadChildren, VirtualFile... files) {
        LocalFileSystem.getInstance().refreshFiles(java.util.Arrays.asList(files), async, recursive, null);
    }

    public static void saveText(VirtualFile file, String text) throws IOException {
        file.setBinaryContent(text.getBytes(file.getCharset()));
    }
}
