/*
 * Deletes a file given by absolute path, but only if it lies strictly inside the project base
 * directory. The deletion runs as an undoable write command scheduled on the event dispatch
 * thread. The calling thread blocks on a future for up to DELETE_TIMEOUT_SECONDS. It then turns
 * the outcome into a success or failure response.
 */
package com.tordenix.intellij.cosy.tool.handler;

import com.tordenix.intellij.qoder.core.lsp.model.tool.ToolInvokeRequest;
import com.tordenix.intellij.qoder.core.lsp.model.tool.ToolInvokeResponse;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.commons.lang3.StringUtils;

public class DeleteFileByPathToolHandler extends ToolHandler {

    private static final Logger log = Logger.getInstance(DeleteFileByPathToolHandler.class);

    // 删除操作完成超时时间（秒）
    private static final long DELETE_TIMEOUT_SECONDS = 30;

    @Override
    public ToolInvokeResponse handle(Project project, ToolInvokeRequest request) {
        try {
            String filePath = getRequestFilePath(request);

            if (StringUtils.isBlank(filePath)) {
                return ToolInvokeResponse.failed(request.getToolCallId(), request.getName(), "filePath is empty");
            }

            LocalFileSystem localFileSystem = LocalFileSystem.getInstance();
            // The lookup does not refresh the virtual file system, so a file that is on disk but
            // not yet known to the IDE is reported as not found.
            VirtualFile file = localFileSystem.findFileByPath(filePath);
            if (file == null) {
                log.warn("Failed to open file, file not found, filePath= " + filePath);
                return ToolInvokeResponse.failed(request.getToolCallId(), request.getName(), "file not found");
            }
            VirtualFile projectDir = project.getBaseDir();
            // With strict=true the base directory does not count as its own ancestor, so the base
            // directory itself can never be deleted here.
            if (projectDir == null || !VfsUtilCore.isAncestor(projectDir, file, true)) {
                log.warn("File is not in project dir, filePath= " + filePath);
                return ToolInvokeResponse.failed(request.getToolCallId(), request.getName(), "file is outside the project dir");
            }
            // Carries the result of the write command back to this thread: it completes with true
            // on success, or exceptionally with the IOException from delete.
            CompletableFuture<Boolean> deleteResult = new CompletableFuture<>();
            // Write commands must run on the event dispatch thread, so the deletion is scheduled
            // there with invokeLater instead of running on the calling thread.
            ApplicationManager.getApplication().invokeLater(() -> {
                WriteCommandAction.runWriteCommandAction(project, "Delete File", null, () -> {
                    try {
                        file.delete(this);
                        deleteResult.complete(true);
                    } catch (IOException e) {
                        log.warn("Failed to delete file: " + filePath, e);
                        deleteResult.completeExceptionally(e);
                    }
                });
            });

            // 使用超时控制，避免无限等待
            try {
                // 最多等待30秒
                deleteResult.get(DELETE_TIMEOUT_SECONDS, TimeUnit.SECONDS); 
                return ToolInvokeResponse.success(request.getToolCallId(), request.getName(), null);
            } catch (InterruptedException | ExecutionException | TimeoutException e) {
                log.warn("Failed to delete file within timeout", e);
                // For an ExecutionException the cause is the IOException thrown by delete, so its
                // message is reported. A timeout has no cause, so its own message is used.
                return ToolInvokeResponse.failed(request.getToolCallId(), request.getName(), 
                    "Failed to delete file: " + (e.getCause() != null ? e.getCause().getMessage() : e.getMessage()));
            }
        } catch (Exception e) {
            log.warn("Failed to handle delete file", e);
            return ToolInvokeResponse.failed(request.getToolCallId(), request.getName(), e.getMessage());
        }
    }

}
