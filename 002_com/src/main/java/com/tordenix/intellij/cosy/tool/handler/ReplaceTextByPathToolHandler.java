/*
 * Replaces the entire content of a file with Java-unescaped text from a tool request and saves it
 * to disk. The file is located and its document obtained inside a read action, which returns a
 * status string. Only when that status is ok does a write command set the text and save the
 * document.
 */
package com.tordenix.intellij.cosy.tool.handler;

import com.tordenix.intellij.qoder.core.lsp.model.tool.ToolInvokeRequest;
import com.tordenix.intellij.qoder.core.lsp.model.tool.ToolInvokeResponse;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.GlobalSearchScope;

import groovy.json.StringEscapeUtils;

import java.util.ArrayList;
import java.util.List;

public class ReplaceTextByPathToolHandler extends ToolHandler {

    private static final Logger log = Logger.getInstance(ReplaceTextByPathToolHandler.class);

    @Override
    public ToolInvokeResponse handle(Project project, ToolInvokeRequest request) {
        try {
            String path = getRequestFilePath(request);
            String text = getRequestText(request);

            // Request paths are resolved against the nio path of this project file; under
            // Path.resolve an absolute request path replaces it.
            VirtualFile virtualFile = project.getProjectFile();
            if (virtualFile == null) {
                return ToolInvokeResponse.failed(request.getToolCallId(), request.getName(), "project file not found");
            }

            // Carries the document out of the lambda, which can only return the status string. It
            // holds exactly one document whenever the status is ok.
            List<Document> documents = new ArrayList<>();
            String readResult = ReadAction.compute(() -> {
                // Refreshing during the lookup lets a file that was created on disk just before
                // this call still be found.
                VirtualFile file = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(virtualFile.toNioPath().resolve(path));
                if (file == null) {
                    return "file not found";
                }

                // Files outside the project's all scope get the same message as files that are
                // missing.
                if (!GlobalSearchScope.allScope(project).contains(file)) {
                    return "file not found";
                }

                Document document = FileDocumentManager.getInstance().getDocument(file);
                if (document == null) {
                    return "could not get document";
                }
                documents.add(document);
                return "ok";
            });

            if (!"ok".equals(readResult)) {
                return ToolInvokeResponse.failed(request.getToolCallId(), request.getName(), readResult);
            }

            // Document changes must run inside a write command. Saving right after the change
            // writes the new text to disk instead of leaving it only in memory.
            WriteCommandAction.runWriteCommandAction(project, () -> {
                Document document = documents.get(0);
                // The whole text is replaced, not a range, and escape sequences such as a
                // backslash followed by n become real characters.
                document.setText(StringEscapeUtils.unescapeJava(text));
                FileDocumentManager.getInstance().saveDocument(document);
            });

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
