/*
 * A Lombok @Data holder describing a file: name, presentable path, file-system protocol, file type
 * name and binary flag, plus optional code text with 1-based start and end lines. getFromEditor
 * fills it from the document behind an editor and its current selection. getFromSelectedFile fills
 * it from a VirtualFile and, for text files outside the "file" protocol, stores the whole content
 * as the code text.
 */
package com.tordenix.intellij.cosy.ui.search.model;

import com.tordenix.intellij.cosy.util.EditorUtil;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import lombok.Data;

import org.jetbrains.annotations.NotNull;

@Data
public class ActiveFileInfo {

    String fileName;

    String filePath;

    /**
     * A 1-based line number, set only when a selection is recorded.
     */
    Integer statLine;

    Integer endLine;

    String selectedCode;

    String fileProtocol;

    String contentType;

    /**
     * Null when the editor's document has no backing file.
     */
    Boolean isBinary;

    /**
     * Leaves the selection fields null.
     */
    public ActiveFileInfo(String fileName, String filePath, String contentType, String fileProtocol,
                          Boolean isBinary
    ) {
        this.fileName = fileName;
        this.filePath = filePath;

        this.isBinary = isBinary;
        this.fileProtocol = fileProtocol;
        this.contentType = contentType;
    }

    /**
     * Leaves fileProtocol null.
     */
    public ActiveFileInfo(String fileName, String filePath, String contentType, String selectedCode, Integer statLine,
                          Integer endLine, Boolean isBinary
    ) {
        this.fileName = fileName;
        this.filePath = filePath;
        this.selectedCode = selectedCode;
        this.statLine = statLine;
        this.endLine = endLine;
        this.isBinary = isBinary;
        this.contentType = contentType;
    }

    public static ActiveFileInfo getFromEditor(Editor editor) {

        Document document = editor.getDocument();
        VirtualFile file = FileDocumentManager.getInstance().getFile(document);

        // When the document maps to no file, the result keeps these empty strings and a null type
        // and binary flag.
        String filePath = "";
        String fileName = "";
        String fileProtocol = "";
        String contentType = null;
        Boolean isBinary = null;
        if (file != null) {
            filePath = file.getPresentableUrl();
            fileName = file.getName();
            isBinary = file.getFileType().isBinary();
            fileProtocol = file.getFileSystem().getProtocol();
            contentType = file.getFileType().getName();
        }
        ActiveFileInfo activeFileInfo = new ActiveFileInfo(fileName, filePath, contentType, fileProtocol, isBinary);

        SelectionModel selectionModel = editor.getSelectionModel();

        EditorUtil.SelectionModelInfo selectionModelInfo = EditorUtil.getSelectionModelInfo(selectionModel);

        String selectedText = selectionModelInfo.getSelectedText();

        // With no selected text, the line fields and selectedCode stay null.
        if (selectedText != null) {
            activeFileInfo.setStatLine(document.getLineNumber(selectionModelInfo.getSelectionStart()) + 1);
            activeFileInfo.setEndLine(document.getLineNumber(selectionModelInfo.getSelectionEnd()) + 1);
            activeFileInfo.setSelectedCode(selectedText);
        }

        return activeFileInfo;
    }

    public static ActiveFileInfo getFromSelectedFile(Project project, @NotNull VirtualFile file) {
        final String filePath = file.getPresentableUrl();
        final String fileName = file.getName();
        final Boolean isBinary = file.getFileType().isBinary();
        final String fileProtocol = file.getFileSystem().getProtocol();
        final String contentType = file.getFileType().getName();
        final ActiveFileInfo activeFileInfo = new ActiveFileInfo(fileName, filePath, contentType, fileProtocol, isBinary);

        // non-local text files: include their content directly
        if (!isBinary && !fileProtocol.equals("file")) {
            // If reading fails, selectedCode stays null and the file metadata is still returned.
            try {
                // The bytes are decoded with the platform default charset.
                String fileContent = new String(file.contentsToByteArray());
                activeFileInfo.setSelectedCode(fileContent);
            } catch (Exception e) {
            }
        }

        return activeFileInfo;
    }
}
