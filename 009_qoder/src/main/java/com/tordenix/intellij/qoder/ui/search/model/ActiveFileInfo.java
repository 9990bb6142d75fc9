/*
 * Lombok data holder describing a file taken from an editor or picked as a file, with optional
 * code and a 1-based line range. getFromEditor resolves the editor document's virtual file and
 * records the current selection with its start and end lines. getFromSelectedFile records the file
 * type name and, for text files outside the "file" protocol, puts the whole file content into
 * selectedCode.
 */
package com.tordenix.intellij.qoder.ui.search.model;

import com.tordenix.intellij.qoder.util.EditorUtil;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import org.jetbrains.annotations.NotNull;

@Data
@ToString
@EqualsAndHashCode
public class ActiveFileInfo {
    String fileName;

    String filePath;

    /**
     * 1-based, set with endLine only by getFromEditor when a selection exists; otherwise null.
     */
    Integer statLine;

    Integer endLine;

    /**
     * Holds the selected text from getFromEditor, or the whole file content from
     * getFromSelectedFile.
     */
    String selectedCode;

    String fileProtocol;

    Boolean isBinary;

    String contentType;

    public ActiveFileInfo(String fileName, String filePath, String fileProtocol, Boolean isBinary) {
        this.fileName = fileName;
        this.filePath = filePath;
        this.isBinary = isBinary;
        this.fileProtocol = fileProtocol;
    }

    public ActiveFileInfo(String fileName, String filePath, String selectedCode, Integer statLine, Integer endLine, Boolean isBinary) {
        this.fileName = fileName;
        this.filePath = filePath;
        this.selectedCode = selectedCode;
        this.statLine = statLine;
        this.endLine = endLine;
        this.isBinary = isBinary;
    }

    public static ActiveFileInfo getFromEditor(Editor editor) {
        Document document = editor.getDocument();
        VirtualFile file = FileDocumentManager.getInstance().getFile(document);
        // Empty strings and a null isBinary remain when FileDocumentManager finds no virtual file
        // for the document.
        String filePath = "";
        String fileName = "";
        String fileProtocol = "";
        Boolean isBinary = null;
        if (file != null) {
            filePath = file.getPresentableUrl();
            fileName = file.getName();
            isBinary = file.getFileType().isBinary();
            fileProtocol = file.getFileSystem().getProtocol();

        }

        ActiveFileInfo activeFileInfo = new ActiveFileInfo(fileName, filePath, fileProtocol, isBinary);

        SelectionModel selectionModel = editor.getSelectionModel();
        final EditorUtil.SelectionModelInfo info = EditorUtil.getSelectionModelInfo(selectionModel);
        final String selectedText = info.getSelectedText();
        if (selectedText != null) {
            // getLineNumber is zero-based, hence +1: a selection starting on the document's first
            // line gives statLine 1, and a selection ending right after a newline reports the
            // following line as endLine.
            activeFileInfo.setStatLine(document.getLineNumber(info.getSelectionStart()) + 1);
            activeFileInfo.setEndLine(document.getLineNumber(info.getSelectionEnd()) + 1);
            activeFileInfo.setSelectedCode(selectedText);
        }
        return activeFileInfo;
    }

    public static ActiveFileInfo getFromSelectedFile(Project project, @NotNull VirtualFile file) {
        final Boolean isBinary = file.getFileType().isBinary();
        final String fileProtocol = file.getFileSystem().getProtocol();
        final ActiveFileInfo activeFileInfo = new ActiveFileInfo(file.getName(), file.getPresentableUrl(), fileProtocol, isBinary);
        activeFileInfo.setContentType(file.getFileType().getName());

        // non-local text files: include their content directly
        if (!isBinary && !fileProtocol.equals("file")) {
            try {
                // new String(byte[]) decodes with the platform default charset; if reading throws,
                // selectedCode stays null.
                activeFileInfo.setSelectedCode(new String(file.contentsToByteArray()));
            } catch (Exception e) {
            }
        }
        return activeFileInfo;
    }
}
