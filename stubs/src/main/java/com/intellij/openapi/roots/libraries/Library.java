// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.roots.libraries;

import com.intellij.openapi.roots.OrderRootType;
import com.intellij.openapi.vfs.VirtualFile;

/** A library of a module: its roots of a kind. */
public interface Library {
    VirtualFile[] getFiles(OrderRootType rootType);
}
