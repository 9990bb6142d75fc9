// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.vcs.impl;

import com.intellij.codeInsight.CodeSmellInfo;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.List;

/** Finds the problems in files before a commit; the stand-in host runs no code analysis, so it finds none. */
public class CodeSmellDetectorImpl {
    public CodeSmellDetectorImpl(Project project) {
    }

    public List<CodeSmellInfo> findCodeSmells(List<VirtualFile> files) {
        return List.of();
    }
}
