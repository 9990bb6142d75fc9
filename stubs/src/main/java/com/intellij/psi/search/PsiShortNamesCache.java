// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiClass;

/** Classes by short name; the stand-in indexes no language, so it finds none. */
public class PsiShortNamesCache {
    public static PsiShortNamesCache getInstance(Project project) {
        return new PsiShortNamesCache();
    }

    public PsiClass[] getClassesByName(String name, GlobalSearchScope scope) {
        return new PsiClass[0];
    }
}
