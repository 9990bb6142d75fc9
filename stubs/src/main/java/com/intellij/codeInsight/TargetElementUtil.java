// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.codeInsight;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiReference;

import java.util.Collection;
import java.util.Collections;

/** Finds what a reference in an editor points at, through the file's references. */
public class TargetElementUtil {
    private static final TargetElementUtil INSTANCE = new TargetElementUtil();

    public static TargetElementUtil getInstance() {
        return INSTANCE;
    }

    /** The reference of the editor's file at offset, or null. */
    public static PsiReference findReference(Editor editor, int offset) {
        if (editor.getProject() == null) return null;
        PsiFile file = PsiDocumentManager.getInstance(editor.getProject()).getPsiFile(editor.getDocument());
        return file == null ? null : file.findReferenceAt(offset);
    }

    /** What the reference at offset resolves to, else the named element declared there. */
    public PsiElement findTargetElement(Editor editor, int flags, int offset) {
        PsiReference reference = findReference(editor, offset);
        if (reference != null && reference.resolve() != null) return reference.resolve();
        if (editor.getProject() == null) return null;
        PsiFile file = PsiDocumentManager.getInstance(editor.getProject()).getPsiFile(editor.getDocument());
        for (PsiElement e = file == null ? null : file.findElementAt(offset); e != null && e != file; e = e.getParent()) {
            if (e instanceof PsiNamedElement) return e;
        }
        return null;
    }

    public Collection<PsiElement> getTargetCandidates(PsiReference reference) {
        PsiElement target = reference.resolve();
        return target == null ? Collections.emptyList() : Collections.singletonList(target);
    }

    public boolean acceptImplementationForReference(PsiReference reference, PsiElement element) {
        return true;
    }
}
