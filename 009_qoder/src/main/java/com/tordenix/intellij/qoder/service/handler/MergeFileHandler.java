/*
 * Base for language-specific merges of a new PSI file into an old one. mergeWithWriteCommand runs
 * merge inside a project write command, which permits its PSI edits, and returns the merged
 * string.
 */
package com.tordenix.intellij.qoder.service.handler;

import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;
import com.intellij.psi.PsiFile;

public abstract class MergeFileHandler {
    public abstract String merge(Project project, PsiFile oldFile, PsiFile newFile);

    public String mergeWithWriteCommand(Project project, PsiFile oldFile, PsiFile newFile) {
        return WriteCommandAction.runWriteCommandAction(project, (Computable<String>) () -> merge(project, oldFile, newFile));
    }
}
