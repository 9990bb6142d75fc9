// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.impl.FileDocumentManagerImpl;
import com.intellij.openapi.vfs.VirtualFile;

/** The documents of text files: loaded once, kept while in use, saved back on request. */
public abstract class FileDocumentManager {
    private static final FileDocumentManager INSTANCE = new FileDocumentManagerImpl();

    public static FileDocumentManager getInstance() {
        return INSTANCE;
    }

    public abstract Document getDocument(VirtualFile file);

    public abstract Document getCachedDocument(VirtualFile file);

    public abstract VirtualFile getFile(Document document);

    public abstract void saveDocument(Document document);

    public abstract void saveAllDocuments();

    public abstract boolean isDocumentUnsaved(Document document);
}
