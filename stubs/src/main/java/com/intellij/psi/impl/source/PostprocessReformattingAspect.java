// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.psi.impl.source;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;

/** Postponed reformatting; the stand-in formats nothing, so the computation just runs. */
public class PostprocessReformattingAspect {
    private static final PostprocessReformattingAspect INSTANCE = new PostprocessReformattingAspect();

    public static PostprocessReformattingAspect getInstance(Project project) {
        return INSTANCE;
    }

    public <T> T postponeFormattingInside(Computable<T> computable) {
        return computable.compute();
    }
}
