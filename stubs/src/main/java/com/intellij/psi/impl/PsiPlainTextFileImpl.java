// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.psi.impl;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** A file as one element over its text: its open document's, read from the file, or the text it was made from. */
public class PsiPlainTextFileImpl extends UserDataHolderBase implements PsiFile {
    private static final Logger LOG = Logger.getInstance(PsiPlainTextFileImpl.class);

    private final Project project;

    private final VirtualFile file;

    private final String name;

    private final String text;

    public PsiPlainTextFileImpl(Project project, VirtualFile file, String text) {
        this(project, file, file.getName(), text);
    }

    public PsiPlainTextFileImpl(Project project, VirtualFile file, String name, String text) {
        this.project = project;
        this.file = file;
        this.name = name;
        this.text = text;
    }

    @Override
    public Project getProject() {
        return project;
    }

    @Override
    public VirtualFile getVirtualFile() {
        return file;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getText() {
        if (text != null || file == null) {
            return text;
        }
        // Takes the open document's current text, so edits show at once, unlike the platform,
        // where a file's text follows its document only after the document is committed.
        Document document = FileDocumentManager.getInstance().getCachedDocument(file);
        if (document != null) {
            return document.getText();
        }
        try {
            return new String(file.contentsToByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LOG.warn("cannot read " + file.getPath(), e);
            return "";
        }
    }

    /** The text as one leaf under the file, at any offset inside it. */
    @Override
    public PsiElement findElementAt(int offset) {
        String all = getText();
        // Unlike the platform, which gives the smallest token at the offset, this gives the same
        // whole-text leaf for every valid offset.
        return all == null || offset < 0 || offset >= all.length() ? null : new Leaf(all);
    }

    private final class Leaf extends UserDataHolderBase implements PsiElement {
        private final String text;

        Leaf(String text) {
            this.text = text;
        }

        @Override
        public Project getProject() {
            return project;
        }

        @Override
        public PsiElement getParent() {
            return PsiPlainTextFileImpl.this;
        }

        @Override
        public String getText() {
            return text;
        }
    }
}
