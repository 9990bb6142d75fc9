/*
 * Reads remote details from a git4idea repository. A null repository, or one with no remotes or no
 * remote branches, gives an empty result instead of failing.
 */
package com.alibaba.tala.codeup.util;

import com.google.common.collect.Lists;

import git4idea.GitReference;
import git4idea.repo.GitRemote;
import git4idea.repo.GitRepository;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class GitRepositoryUtil {
    public static Optional<String> getGitUrl(GitRepository repository) {
        if (repository == null) {
            return Optional.empty();
        }
        if (Utils.isEmpty(repository.getRemotes())) {
            return Optional.empty();
        }
        // Only the remote named origin counts, so a repository whose remotes all have other names
        // yields empty; getFirstUrl takes that remote's first configured URL.
        Optional<GitRemote> origin = repository.getRemotes().stream().filter(x -> "origin".equals(x.getName())).findFirst();
        return origin.map(GitRemote::getFirstUrl);
    }

    public static List<String> getGitRemoteBranches(GitRepository repository) {
        if (repository == null) {
            return Lists.newArrayList();
        }
        if (Utils.isEmpty(repository.getBranches().getRemoteBranches())) {
            return Lists.newArrayList();
        }
        return repository.getBranches().getRemoteBranches().stream().map(GitReference::getName).collect(Collectors.toList());
    }

    public static Optional<String> getApp(GitRepository repository) {
        Optional<String> urlOp = getGitUrl(repository);
        // The app value is derived from the origin URL by RepositoryUrlUtil, and it is absent
        // whenever there is no origin URL.
        return urlOp.map(RepositoryUrlUtil::extractAppFromVO);
    }
}
