// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.psi.impl.source.xml;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.impl.PsiPlainTextFileImpl;

/** An XML file's tree. The host parses no XML, so it makes none of these. */
public abstract class XmlFileImpl extends PsiPlainTextFileImpl {
    protected XmlFileImpl(Project project, VirtualFile file, String text) {
        super(project, file, text);
    }

    public abstract com.intellij.psi.xml.XmlTag getRootTag();
}
