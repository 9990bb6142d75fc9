// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.psi;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

/** Joins documents and their files' PSI; the plain PSI reads the document, so commits have nothing to do. */
public class PsiDocumentManager {
    private final Project project;

    protected PsiDocumentManager(Project project) {
        this.project = project;
    }

    public static PsiDocumentManager getInstance(Project project) {
        return new PsiDocumentManager(project);
    }

    public PsiFile getPsiFile(Document document) {
        VirtualFile file = document == null ? null : FileDocumentManager.getInstance().getFile(document);
        return file == null ? null : PsiManager.getInstance(project).findFile(file);
    }

    public Document getDocument(PsiFile file) {
        VirtualFile virtualFile = file == null ? null : file.getVirtualFile();
        return virtualFile == null ? null : FileDocumentManager.getInstance().getDocument(virtualFile);
    }

    public void commitDocument(Document document) {
    }

    public void commitAllDocuments() {
    }

    public void doPostponedOperationsAndUnblockDocument(Document document) {
    }
}
