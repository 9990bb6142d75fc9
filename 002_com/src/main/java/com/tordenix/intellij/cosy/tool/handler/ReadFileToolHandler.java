/*
 * Returns the text of a file given by absolute path, as a content entry in a success response. The
 * in-memory document is preferred, so edits that have not been saved yet are included. A file
 * without a document is read from the virtual file's bytes instead.
 */
package com.tordenix.intellij.cosy.tool.handler;

import com.tordenix.intellij.qoder.core.lsp.model.tool.ToolInvokeRequest;
import com.tordenix.intellij.qoder.core.lsp.model.tool.ToolInvokeResponse;
import com.tordenix.intellij.qoder.util.FileUtil;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ReadFileToolHandler extends ToolHandler {

    private static final Logger log = Logger.getInstance(ReadFileToolHandler.class);

    @Override
    public ToolInvokeResponse handle(Project project, ToolInvokeRequest request) {
        try {
            String filePath = getRequestFilePathWithUnderLine(request);

            // Blank or missing paths are rejected before any file system lookup.
            if (StringUtils.isBlank(filePath)) {
                return ToolInvokeResponse.failed(request.getToolCallId(), request.getName(), "filePath is empty");
            }

            LocalFileSystem localFileSystem = LocalFileSystem.getInstance();
            // No refresh is done, so only files already known to the virtual file system are
            // found.
            VirtualFile file = localFileSystem.findFileByPath(filePath);
            if (file == null) {
                log.warn("Failed to open file, file not found, filePath= " + filePath);
                return ToolInvokeResponse.failed(request.getToolCallId(), request.getName(), "file not found");
            }

            Document document = FileUtil.getDocument(file);
            final String content;
            if (document == null) {
                // The raw bytes are decoded as UTF-8 whatever charset the file itself uses.
                byte[] bytes = file.contentsToByteArray();
                content = new String(bytes, StandardCharsets.UTF_8);
            } else {
                content = document.getText();
            }
            return ToolInvokeResponse.success(request.getToolCallId(), request.getName(), Map.of("content", content));
        } catch (Exception e) {
            log.warn("Failed to read file", e);
            // Any exception becomes a failure response that carries its message.
            return ToolInvokeResponse.failed(request.getToolCallId(), request.getName(), e.getMessage());
        }
    }

}
