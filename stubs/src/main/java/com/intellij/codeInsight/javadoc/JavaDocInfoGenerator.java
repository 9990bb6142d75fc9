// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.codeInsight.javadoc;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.javadoc.PsiDocComment;

/** Renders a doc comment as HTML. */
public class JavaDocInfoGenerator {
    public JavaDocInfoGenerator(Project project, PsiElement element) {
    }

    /** Appends the comment's description: its text without the comment marks, up to its first tag. */
    public void generateCommonSection(StringBuilder buffer, PsiDocComment docComment) {
        StringBuilder description = new StringBuilder();
        for (String line : docComment.getText().split("\n")) {
            String text = line.trim().replaceFirst("^/\\*\\*", "").replaceFirst("\\*/$", "").replaceFirst("^\\*", "").trim();
            if (text.startsWith("@")) break;
            if (!text.isEmpty()) description.append(description.length() == 0 ? "" : " ").append(text);
        }
        buffer.append("<p>").append(description).append("</p>");
    }
}
