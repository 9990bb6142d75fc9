// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.psi.impl.source;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiImportList;
import com.intellij.psi.PsiJavaFile;
import com.intellij.psi.impl.PsiPlainTextFileImpl;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A Java source file's tree, as the host gives it for a .java file. The host parses no Java: the file knows its
 * package from its package statement, and holds no classes or imports.
 */
public class PsiJavaFileImpl extends PsiPlainTextFileImpl implements PsiJavaFile {
    private static final Pattern PACKAGE = Pattern.compile("^\\s*package\\s+([\\w.]+)\\s*;", Pattern.MULTILINE);

    public PsiJavaFileImpl(Project project, VirtualFile file, String text) {
        super(project, file, text);
    }

    @Override
    public PsiImportList getImportList() {
        return null;
    }

    @Override
    public PsiClass[] getClasses() {
        return new PsiClass[0];
    }

    @Override
    public String getPackageName() {
        Matcher m = PACKAGE.matcher(getText());
        return m.find() ? m.group(1) : "";
    }
}
