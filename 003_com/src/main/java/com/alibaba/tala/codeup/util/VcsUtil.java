package com.alibaba.tala.codeup.util;

import com.alibaba.tala.codeup.model.enums.VcsEnum;
import com.alibaba.tala.codeup.model.exception.TalaException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vcs.VcsException;
import com.intellij.openapi.vcs.history.VcsRevisionNumber;
import com.intellij.openapi.vcs.versionBrowser.CommittedChangeList;
import com.intellij.openapi.vfs.VirtualFile;

import git4idea.GitBranch;
import git4idea.GitCommit;
import git4idea.GitUtil;
import git4idea.changes.GitChangeUtils;
import git4idea.history.GitHistoryUtils;
import git4idea.repo.GitRepository;

import java.util.List;
import java.util.Optional;

/**
 * Reads the git state of the project and its files through the IDE's git support.
 */
public class VcsUtil {

    private VcsUtil() {
    }

    /**
     * The origin url of the repository at the project's base directory; null when there is none.
     */
    public static String getGitRepoUrl(Project project) {
        return GitRepositoryUtil.getGitUrl(getRepository(project, project.getBaseDir())).orElse(null);
    }

    /**
     * The app name taken from the project's origin url; null without one.
     */
    public static String getProjectName(Project project) {
        return RepositoryUrlUtil.extractAppFromVO(getGitRepoUrl(project));
    }

    public static Optional<GitBranch> getGitCurrentBranch(Project project, VirtualFile file) {
        GitRepository repository = getRepository(project, file);
        return repository == null ? Optional.empty() : Optional.ofNullable(repository.getCurrentBranch());
    }

    /**
     * GIT when the file lies in a git repository of the project, otherwise EMPTY.
     */
    public static VcsEnum getVcsType(Project project, VirtualFile file) {
        return getRepository(project, file) == null ? VcsEnum.EMPTY : VcsEnum.GIT;
    }

    /**
     * The revision checked out in the file's repository; null outside a repository.
     */
    public static String getCommitId(Project project, VirtualFile file) {
        GitRepository repository = getRepository(project, file);
        return repository == null ? null : repository.getCurrentRevision();
    }

    /**
     * The commits only on target (first) and only on source (second); a failed git call throws
     * TalaException.
     */
    public static Pair<List<GitCommit>, List<GitCommit>> getBranchDiffCommits(Project project, GitRepository repository,
                                                                              String source, String target) {
        try {
            List<GitCommit> sourceOnly = GitHistoryUtils.history(project, repository.getRoot(), target + ".." + source);
            List<GitCommit> targetOnly = GitHistoryUtils.history(project, repository.getRoot(), source + ".." + target);
            return Pair.create(targetOnly, sourceOnly);
        } catch (VcsException e) {
            throw new TalaException("git history failed", e);
        }
    }

    /**
     * The changes of one revision in the repository holding the file.
     */
    public static CommittedChangeList loadRevisionsFromGit(Project project, VirtualFile file, VcsRevisionNumber revision) {
        GitRepository repository = getRepository(project, file);
        if (repository == null) {
            return null;
        }
        try {
            return GitChangeUtils.getRevisionChanges(project, repository.getRoot(), revision.asString(), false, false, false);
        } catch (VcsException e) {
            return null;
        }
    }

    private static GitRepository getRepository(Project project, VirtualFile file) {
        if (file == null) {
            return null;
        }
        return GitUtil.getRepositoryManager(project).getRepositoryForFile(file);
    }
}
