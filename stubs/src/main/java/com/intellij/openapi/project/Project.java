// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.project;

import com.intellij.openapi.components.ComponentManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

public interface Project extends ComponentManager {
    String DIRECTORY_STORE_FOLDER = ".idea";

    String getName();

    String getBasePath();

    String getLocationHash();

    String getPresentableUrl();

    String getProjectFilePath();

    boolean isOpen();

    boolean isDefault();

    boolean isInitialized();

    default VirtualFile getBaseDir() {
        return getBasePath() == null ? null : LocalFileSystem.getInstance().findFileByPath(getBasePath());
    }

    default VirtualFile getProjectFile() {
        return getProjectFilePath() == null ? null : LocalFileSystem.getInstance().findFileByPath(getProjectFilePath());
    }
}
