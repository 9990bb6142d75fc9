// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.vcsUtil;

import com.intellij.openapi.vcs.FilePath;
import com.intellij.openapi.vcs.LocalFilePath;

public class VcsUtil {
    private VcsUtil() {
    }

    public static FilePath getFilePath(String path, boolean isDirectory) {
        return new LocalFilePath(path, isDirectory);
    }

    public static FilePath getFilePathForDeletedFile(String path, boolean isDirectory) {
        return new LocalFilePath(path, isDirectory);
    }
}
