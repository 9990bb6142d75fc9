/*
 * Holds a document location, a path plus an LSP line and character, and resolves it to an IntelliJ
 * project and PSI file for subclasses. initPsi must run, inside a read action, before project or
 * psiFile are read.
 */
package com.tordenix.intellij.qoder.linguist.processor;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectLocator;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import java.io.File;

import org.eclipse.lsp4j.Position;

public abstract class TextDocumentProcessorBase {
    protected int row;
    protected int col;
    protected String uri;
    protected Project project;
    protected PsiFile psiFile;

    public TextDocumentProcessorBase(String uri, Position position) {
        this.uri = uri;
        this.row = position.getLine();
        this.col = position.getCharacter();
    }

    /**
     * The uri is used as a plain file path; a path with no virtual file leaves project unset on a
     * first call, and psiFile is looked up only once a project is known.
     */
    public void initPsi() {
        File file = new File(uri);
        final VirtualFile virtualFile = LocalFileSystem.getInstance().findFileByIoFile(file);
        if (virtualFile != null) {
            this.project = ProjectLocator.getInstance().guessProjectForFile(virtualFile);
        }
        if (project != null) {
            psiFile = PsiManager.getInstance(project).findFile(virtualFile);
        }
    }
}
