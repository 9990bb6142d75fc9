// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.psi.search.searches;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.SearchScope;

import java.util.Collection;
import java.util.Collections;

/** References to an element; the stand-in resolves no language, so there are none. */
public final class ReferencesSearch {
    private ReferencesSearch() {
    }

    public static Query search(PsiElement element, SearchScope scope) {
        return new Query();
    }

    public static final class Query {
        public Collection<PsiReference> findAll() {
            return Collections.emptyList();
        }
    }
}
