/*
 * Writes text from a tool request to a file under the project base directory, then refreshes the
 * IDE's view of that file. Missing parent directories and the file itself are created first. The
 * requested path is resolved against the base directory and rejected if it leaves it. The text is
 * Java-unescaped before it is stored as UTF-8.
 */
package com.tordenix.intellij.cosy.tool.handler;

import com.tordenix.intellij.qoder.core.lsp.model.tool.ToolInvokeRequest;
import com.tordenix.intellij.qoder.core.lsp.model.tool.ToolInvokeResponse;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import groovy.json.StringEscapeUtils;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class CreateNewFileWithTextToolHandler extends ToolHandler {

    @Override
    public ToolInvokeResponse handle(Project project, ToolInvokeRequest request) {
        try {
            String filePath = getRequestFilePath(request);
            String text = getRequestText(request);

            // 获取项目根目录
            VirtualFile projectDir = project.getBaseDir();
            if (projectDir == null) {
                return ToolInvokeResponse.failed(request.getToolCallId(), request.getName(), "project dir not found");
            }
            Path basePath = Paths.get(projectDir.getPath()).toAbsolutePath().normalize();
            // Normalizing removes ".." segments before the containment check, and an absolute
            // filePath replaces the base under resolve. Example: base /p with filePath "../x"
            // gives /x, which fails startsWith(/p).
            Path path = basePath.resolve(filePath).normalize();
            // Equality with the base is rejected too, so the base directory itself can never be
            // written as a file.
            if (!path.startsWith(basePath) || path.equals(basePath)) {
                return ToolInvokeResponse.failed(request.getToolCallId(), request.getName(), "file path is outside the project dir");
            }
            
            // 创建文件所在目录
            Files.createDirectories(path.getParent());
            
            // 创建文件
            if (!Files.exists(path)) {
                Files.createFile(path);
            }
            // Escape sequences in the received text become real characters, for example a
            // backslash followed by n turns into a line break.
            String finalText = StringEscapeUtils.unescapeJava(text);
            // Files.write with default options truncates existing content, so the file ends up
            // holding exactly the new text.
            Files.write(path, finalText.getBytes(StandardCharsets.UTF_8));
            
            // 通知 IDE 刷新文件系统
            LocalFileSystem.getInstance().refreshAndFindFileByIoFile(path.toFile());
            
            return ToolInvokeResponse.success(request.getToolCallId(), request.getName(), null);
        } catch (Exception e) {
            return ToolInvokeResponse.failed(request.getToolCallId(), request.getName(), e.getMessage());
        }
    }

    /**
     * Returns null when the parameters map is absent or has no text entry.
     */
    public String getRequestText(ToolInvokeRequest request) {
        String text = null;
        if (request.getParameters() != null && request.getParameters().containsKey("text")) {
            text = getStringParamValue(request, "text");
        }
        return text;
    }

}
