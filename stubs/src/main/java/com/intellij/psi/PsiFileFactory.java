// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.psi.impl.PsiPlainTextFileImpl;

/** Makes a file element from text held in memory. */
public class PsiFileFactory {
    private final Project project;

    private PsiFileFactory(Project project) {
        this.project = project;
    }

    public static PsiFileFactory getInstance(Project project) {
        return new PsiFileFactory(project);
    }

    public PsiFile createFileFromText(String name, FileType fileType, CharSequence text) {
        return new PsiPlainTextFileImpl(project, null, name, text.toString());
    }

    /** A file of the language held in memory, named after nothing in particular. */
    public PsiFile createFileFromText(Language language, CharSequence text) {
        return new PsiPlainTextFileImpl(project, new com.intellij.testFramework.LightVirtualFile("snippet", text), text.toString());
    }

    public PsiFile createFileFromText(String name, Language language, CharSequence text) {
        return new PsiPlainTextFileImpl(project, null, name, text.toString());
    }
}
