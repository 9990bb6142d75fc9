// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.psi.impl;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.PsiJavaFileImpl;
import com.intellij.psi.impl.source.xml.XmlFileImpl;
import com.intellij.psi.PsiManager;

import java.util.Map;
import java.util.WeakHashMap;

/** One a project; files are plain text elements, directories plain directory elements. */
public final class PsiManagerImpl extends PsiManager {
    private static final Map<Project, PsiManagerImpl> MANAGERS = new WeakHashMap<>();

    private final Project project;

    private PsiManagerImpl(Project project) {
        this.project = project;
    }

    public static synchronized PsiManagerImpl of(Project project) {
        return MANAGERS.computeIfAbsent(project, PsiManagerImpl::new);
    }

    @Override
    public Project getProject() {
        return project;
    }

    /** A .java file gives the Java file tree, a .xml file the XML one, any other file its text. */
    @Override
    public PsiFile findFile(VirtualFile file) {
        if (file == null || file.isDirectory()) return null;
        if (file.getName().endsWith(".java")) return new PsiJavaFileImpl(project, file, null);
        if (file.getName().endsWith(".xml")) return new XmlFileImpl(project, file, null);
        return new PsiPlainTextFileImpl(project, file, null);
    }

    @Override
    public PsiDirectory findDirectory(VirtualFile file) {
        return file == null || !file.isDirectory() ? null : new PsiDirectoryImpl(project, file);
    }
}
