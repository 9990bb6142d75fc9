/*
 * Contract for one service type: create the test class, give the command that compiles and runs
 * it, and give the directory to run it in.
 */
package com.tordenix.intellij.runner.edas.serviceExam;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

public interface ServiceGenerator {
    PsiElement generateTest(Project project, EdasServiceExamEditor editor);

    String generateCommandStr(String path, EdasServiceExamEditor editor);

    String generateDir(EdasServiceExamEditor editor);
}
