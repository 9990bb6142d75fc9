// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.psi.impl.search;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiClass;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.Processor;

import java.util.Collection;

/** Visits the classes of the given names; the stand-in indexes no language, so it visits none. */
public final class AllClassesSearchExecutor {
    private AllClassesSearchExecutor() {
    }

    public static boolean processClassesByNames(Project project, GlobalSearchScope scope, Collection<String> names,
                                                Processor<? super PsiClass> processor) {
        return true;
    }
}
