// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.psi;

import com.intellij.util.IncorrectOperationException;
import com.intellij.psi.search.SearchScope;
import com.intellij.lang.Language;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolder;

/** An element of a file's tree; a plain element has no parent, children or text of its own. */
public interface PsiElement extends UserDataHolder {
    PsiElement[] EMPTY_ARRAY = new PsiElement[0];

    Project getProject();

    default PsiElement getParent() {
        return null;
    }

    default PsiElement[] getChildren() {
        return EMPTY_ARRAY;
    }

    default PsiElement getFirstChild() {
        PsiElement[] children = getChildren();
        return children.length == 0 ? null : children[0];
    }

    default PsiElement getLastChild() {
        PsiElement[] children = getChildren();
        return children.length == 0 ? null : children[children.length - 1];
    }

    default PsiElement getNextSibling() {
        return null;
    }

    default PsiElement getPrevSibling() {
        return null;
    }

    default PsiFile getContainingFile() {
        PsiElement parent = getParent();
        return parent == null ? null : parent.getContainingFile();
    }

    default String getText() {
        return "";
    }

    default TextRange getTextRange() {
        return new TextRange(getTextOffset(), getTextOffset() + getText().length());
    }

    default int getTextOffset() {
        return 0;
    }

    default int getTextLength() {
        return getText().length();
    }

    default PsiElement findElementAt(int offset) {
        return null;
    }

    default boolean isValid() {
        return true;
    }

    default PsiReference getReference() {
        return null;
    }

    default Language getLanguage() {
        return Language.ANY;
    }

    default PsiElement getContext() {
        return getParent();
    }

    default PsiElement getOriginalElement() {
        return this;
    }

    default boolean textContains(char c) {
        return getText().indexOf(c) >= 0;
    }

    default SearchScope getUseScope() {
        return new SearchScope();
    }

    default ASTNode getNode() {
        return null;
    }

    /**
     * This stub returns the element itself; the platform makes a separate, non-physical copy.
     */
    default PsiElement copy() {
        return this;
    }

    /** A plain tree takes no new elements. */
    default PsiElement add(PsiElement element) throws IncorrectOperationException {
        throw new IncorrectOperationException("the element cannot be changed: " + this);
    }

    default PsiElement replace(PsiElement newElement) throws IncorrectOperationException {
        throw new IncorrectOperationException("the element cannot be changed: " + this);
    }
}
