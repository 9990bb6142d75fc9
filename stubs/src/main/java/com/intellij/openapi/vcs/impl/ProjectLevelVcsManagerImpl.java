// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.vcs.impl;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vcs.AbstractVcs;
import com.intellij.openapi.vcs.ProjectLevelVcsManager;
import com.intellij.openapi.vfs.VirtualFile;

import git4idea.GitVcs;
import git4idea.repo.GitRepositoryManager;

/** Git is the only version control the stand-in host knows: a file is under it when a git working tree holds it. */
public class ProjectLevelVcsManagerImpl extends ProjectLevelVcsManager {
    private final Project project;
    private final GitVcs git = new GitVcs();

    public ProjectLevelVcsManagerImpl(Project project) {
        this.project = project;
    }

    @Override
    public AbstractVcs getVcsFor(VirtualFile file) {
        return GitRepositoryManager.getInstance(project).getRepositoryForFile(file) == null ? null : git;
    }
}
