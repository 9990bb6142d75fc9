/*
 * Saves the in-memory document of one file to disk for a tool call and reports whether it did. The
 * path comes from the file_path parameter. A missing path, a file the local file system cannot
 * find, or a file without a document each give a success response with saved=false. Other
 * exceptions give a failed response.
 */
package com.tordenix.intellij.cosy.tool.handler;

import com.tordenix.intellij.qoder.core.lsp.model.tool.ToolInvokeRequest;
import com.tordenix.intellij.qoder.core.lsp.model.tool.ToolInvokeResponse;
import com.tordenix.intellij.qoder.util.FileUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 用于处理保存文件的工具调用
 *
 */
public class SaveFileToolHandler extends ToolHandler {

    private static final Logger log = Logger.getInstance(SaveFileToolHandler.class);

    /**
     * file_path must be absent or non-blank. A present but blank value makes getStringParamValue
     * throw, and the generic catch turns that into a failed response rather than saved=false.
     */
    @Override
    public ToolInvokeResponse handle(Project project, ToolInvokeRequest request) {
        try {
            String filePath = getRequestFilePathWithUnderLine(request);
            if (StringUtils.isBlank(filePath)) {
                return ToolInvokeResponse.success(request.getToolCallId(), request.getName(), Map.of("saved", false));
            }

            // 获取LocalFileSystem实例并获取文件
            LocalFileSystem localFileSystem = LocalFileSystem.getInstance();
            // A path the local file system does not resolve gives saved=false instead of an error.
            VirtualFile file = localFileSystem.findFileByPath(filePath);
            if(file == null){
                log.warn("Failed to open file, file not found, filePath= " + filePath);
                return ToolInvokeResponse.success(request.getToolCallId(), request.getName(), Map.of("saved", false));
            }
            Document document = com.tordenix.intellij.qoder.util.FileUtil.getDocument(file);
            if(null == document){
                log.warn("Failed to get file document, file not found, filePath= " + filePath);
                return ToolInvokeResponse.success(request.getToolCallId(), request.getName(), Map.of("saved", false));
            }

            // Saving changes document state, so it runs inside a write action on the EDT;
            // invokeAndWait makes saved=true come only after the save has run.
            ApplicationManager.getApplication().invokeAndWait(() -> {
                WriteAction.run(() -> FileDocumentManager.getInstance().saveDocument(document));
            });

            return ToolInvokeResponse.success(request.getToolCallId(), request.getName(), Map.of("saved", true));
        } catch (ProcessCanceledException e) {
            // 重新抛出ProcessCanceledException以确保其正确传播
            throw e;
        } catch (Exception e) {
            log.warn("Failed to save file", e);
            return ToolInvokeResponse.failed(request.getToolCallId(), request.getName(), e.getMessage());
        }
    }
}
