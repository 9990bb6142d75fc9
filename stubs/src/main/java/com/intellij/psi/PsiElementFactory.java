// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;

/** Makes Java elements from text; the stand-in parses no Java, so a block is its text. */
public class PsiElementFactory {
    private final Project project;

    public PsiElementFactory(Project project) {
        this.project = project;
    }

    public PsiCodeBlock createCodeBlockFromText(String text, PsiElement context) {
        return new CodeBlock(project, text);
    }

    private static final class CodeBlock extends UserDataHolderBase implements PsiCodeBlock {
        private final Project project;

        private final String text;

        CodeBlock(Project project, String text) {
            this.project = project;
            this.text = text;
        }

        @Override
        public Project getProject() {
            return project;
        }

        @Override
        public String getText() {
            return text;
        }
    }
}
