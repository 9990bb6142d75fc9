// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.psi.impl.source;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiJavaFile;
import com.intellij.psi.impl.PsiPlainTextFileImpl;

/** A Java source file's tree. The host parses no Java, so it makes none of these. */
public abstract class PsiJavaFileImpl extends PsiPlainTextFileImpl implements PsiJavaFile {
    protected PsiJavaFileImpl(Project project, VirtualFile file, String text) {
        super(project, file, text);
    }
}
