/*
 * Application-level service that merges code content into a project file and returns a string.
 */
package com.tordenix.intellij.qoder.service;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;

public interface MergeFileService {
    /**
     * 获取合并文件服务实例
     *
     * @return MergeFileService
     */
    @NotNull
    static MergeFileService getInstance() {
        // Resolves the implementation registered with the application's service container.
        return ApplicationManager.getApplication().getService(MergeFileService.class);
    }

    String mergeFileContent(Project project, VirtualFile file, String codeContent);
}
