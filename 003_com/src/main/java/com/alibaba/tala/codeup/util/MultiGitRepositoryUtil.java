/*
 * Indexes the project's git repositories by an app name taken from each remote url.
 * getAllRepositories asks the platform repository manager for every repository. getAllApps skips
 * repositories without remotes and keys the rest by the last path segment of their url.
 * getRepositoryByApp rebuilds that map on each call and looks one app up in it.
 */
package com.alibaba.tala.codeup.util;

import com.google.common.collect.Maps;
import com.intellij.openapi.project.Project;

import git4idea.GitUtil;
import git4idea.repo.GitRepository;
import git4idea.repo.GitRepositoryManager;

import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * git 仓库封装
 *
 */
public class MultiGitRepositoryUtil {

    /**
     * 获得所有git仓库信息 包括父子项目
     *
     * @param project
     * @return
     */
    public static List<GitRepository> getAllRepositories(Project project) {
        GitRepositoryManager repositoryManager = GitUtil.getRepositoryManager(project);
        return repositoryManager.getRepositories();
    }

    /**
     * 获得一个git项目子仓库
     *
     * @param project
     * @return
     */
    public static Map<String, GitRepository> getAllApps(Project project) {

        List<GitRepository> allRepositories = getAllRepositories(project);

        // An empty or absent repository list yields a new empty map rather than null.
        if (Utils.isEmpty(allRepositories)) {
            return Maps.newHashMap();
        }

        Map<String, GitRepository> map = Maps.newHashMap();

        for (GitRepository repo : allRepositories) {

            if (Utils.isEmpty(repo.getRemotes())) {
                continue;
            }

            Optional<String> urlOp = GitRepositoryUtil.getGitUrl(repo);

            // Urls ending in the same name, such as a/demo.git and b/demo.git, both give key demo,
            // so the later repository in the list replaces the earlier one.
            urlOp.ifPresent(x -> map.put(RepositoryUrlUtil.extractAppFromVO(x), repo));

        }
        return map;
    }

    /**
     * 根据通过appName获得对应的git仓库
     *
     * @param project
     * @param app
     * @return
     */
    public static Optional<GitRepository> getRepositoryByApp(Project project, String app) {
        Map<String, GitRepository> map = MultiGitRepositoryUtil.getAllApps(project);

        if (map.containsKey(app)) {
            return Optional.of(map.get(app));
        }

        return Optional.empty();
    }
}
