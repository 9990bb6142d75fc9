// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.diff;

import com.intellij.diff.contents.DiffContent;
import com.intellij.diff.contents.DocumentContent;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;

/** Makes the sides of a diff: a file's document, or nothing. */
public class DiffContentFactory {
    private static final DiffContentFactory INSTANCE = new DiffContentFactory();

    public static DiffContentFactory getInstance() {
        return INSTANCE;
    }

    public DiffContent createEmpty() {
        return new FileContent(null);
    }

    public DocumentContent create(Project project, VirtualFile file) {
        return new FileContent(file);
    }

    /** A side over a file: its text is the file's document. */
    public static final class FileContent extends UserDataHolderBase implements DocumentContent {
        private final VirtualFile file;

        FileContent(VirtualFile file) {
            this.file = file;
        }

        @Override
        public VirtualFile getHighlightFile() {
            return file;
        }

        public Document getDocument() {
            return file == null ? null : FileDocumentManager.getInstance().getDocument(file);
        }

        /** The side's text, empty for the empty side. */
        public String getText() {
            Document document = getDocument();
            return document == null ? "" : document.getText();
        }
    }
}
