// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.roots;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.jps.model.java.JavaSourceRootType;

import java.util.List;

public interface ContentEntry {
    VirtualFile getFile();

    String getUrl();

    List<SourceFolder> getSourceFolders(JavaSourceRootType type);
}
