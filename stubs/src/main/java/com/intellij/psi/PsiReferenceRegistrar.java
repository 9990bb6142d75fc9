// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.psi;

import com.intellij.patterns.ElementPattern;
import com.intellij.util.ProcessingContext;

import java.util.ArrayList;
import java.util.List;

/** Collects the reference providers of contributors, each under the pattern of elements it serves. */
public class PsiReferenceRegistrar {
    private final List<Object[]> providers = new ArrayList<>();

    public <T extends PsiElement> void registerReferenceProvider(ElementPattern<T> pattern, PsiReferenceProvider provider) {
        providers.add(new Object[]{pattern, provider});
    }

    /** The references of the element from every provider whose pattern accepts it. */
    public List<PsiReference> getReferences(PsiElement element) {
        List<PsiReference> refs = new ArrayList<>();
        for (Object[] p : providers) {
            if (((ElementPattern<?>) p[0]).accepts(element)) {
                refs.addAll(List.of(((PsiReferenceProvider) p[1]).getReferencesByElement(element, new ProcessingContext())));
            }
        }
        return refs;
    }
}
