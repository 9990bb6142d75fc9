// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.PsiShortNamesCache;

/** Finds Java classes by qualified name among those the host's PSI knows. */
public final class JavaPsiFacade {
    private final Project project;

    private JavaPsiFacade(Project project) {
        this.project = project;
    }

    public static JavaPsiFacade getInstance(Project project) {
        return new JavaPsiFacade(project);
    }

    public PsiElementFactory getElementFactory() {
        return new PsiElementFactory(project);
    }

    public PsiClass findClass(String qualifiedName, GlobalSearchScope scope) {
        String shortName = qualifiedName.substring(qualifiedName.lastIndexOf('.') + 1);
        for (PsiClass psiClass : PsiShortNamesCache.getInstance(project).getClassesByName(shortName, scope)) {
            if (qualifiedName.equals(psiClass.getQualifiedName())) {
                return psiClass;
            }
        }
        return null;
    }
}
