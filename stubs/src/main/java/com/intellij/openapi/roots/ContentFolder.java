// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.roots;

import com.intellij.openapi.vfs.VirtualFile;

/** A folder of a content entry. */
public interface ContentFolder {
    VirtualFile getFile();

    String getUrl();
}
