// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.lang.annotation;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiFile;

/** An annotator that collects a file's information, works on it off the editor, and applies its result as annotations. */
public abstract class ExternalAnnotator<InitialInfoType, AnnotationResultType> {
    public InitialInfoType collectInformation(PsiFile file, Editor editor, boolean hasErrors) {
        return null;
    }

    public AnnotationResultType doAnnotate(InitialInfoType collectedInfo) {
        return null;
    }

    public void apply(PsiFile file, AnnotationResultType annotationResult, AnnotationHolder holder) {
    }
}
