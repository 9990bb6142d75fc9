// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.lang.annotation;

import com.intellij.openapi.util.TextRange;

/** Receives the annotations an annotator puts on ranges of a file. */
public interface AnnotationHolder {
    void createErrorAnnotation(TextRange range, String message);
}
