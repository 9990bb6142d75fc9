/*
 * Derives paths and ids for a project: file paths relative to the project base directory, an
 * organization/group/project path built from the git remote url, and a numeric project id. The id
 * is looked up through CodeupService and cached in the map of the persisted RepositoryStore model.
 * getRepoFullPath relies on RepositoryUrlUtil.toBO to split the remote url into its fields.
 */
package com.alibaba.tala.codeup.util;

import com.alibaba.tala.codeup.model.CodeupProject;
import com.alibaba.tala.codeup.model.entity.RepositoryUrl;
import com.tordenix.intellij.config.RepositoryStore;
import com.tordenix.intellij.model.config.RepositoryModel;
import com.tordenix.intellij.service.codeup.impl.CodeupService;
import com.tordenix.intellij.service.codeup.impl.CodeupServiceImpl;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.testFramework.LightVirtualFile;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Project Util
 *
 */
public class ProjectUtil {

    public static String getRelativePath(@NotNull Project project,
                                         @NotNull VirtualFile file) {

        // A light in-memory file gets its own path back instead of one cut by the base path
        // length.
        if (file instanceof LightVirtualFile) {

            return file.getPath();
        }

        String projectBasePath = project.getBaseDir().getPath();

        // The base prefix is dropped but the leading separator stays, e.g. base /work/app and file
        // /work/app/src/A.java give /src/A.java.
        return file.getPath().substring(projectBasePath.length());
    }

    /**
     * 相对路径
     *
     * @param fullFilePath
     * @return
     */
    public static String getRelativePath(@NotNull Project project,
                                         @NotNull String fullFilePath) {

        String projectBasePath = project.getBaseDir().getPath();

        // A path outside the base directory maps to an empty string.
        if (fullFilePath.startsWith(projectBasePath)) {
            return fullFilePath.substring(projectBasePath.length());
        } else {
            return "";
        }

    }

    /**
     * 仓库路径
     *
     * @param project
     * @return
     */
    public static String getRepoPath(Project project) {
        // Uses only the project name; no git data is read.
        return project.getName();
    }

    /**
     * 获得仓库全路径
     *
     * @param project
     * @return
     */
    public static String getRepoFullPath(Project project) {
        String url = VcsUtil.getGitRepoUrl(project);

        RepositoryUrl repositoryUrl = RepositoryUrlUtil.toBO(url);

        // group可为空
        String leadingGroup = Utils.isBlank(repositoryUrl.getGroup())?"":repositoryUrl.getGroup()+"/";

        // Example: organization acme, group team/sub and project demo.git give acme/team/sub/demo;
        // a blank group gives acme/demo.
        return repositoryUrl.getOrganization() + "/" + leadingGroup + repositoryUrl.getProject().replace(".git", "");
    }

    /**
     * 通过仓库项目路径获得项目id
     *
     * @param organizationId
     * @param repoPath
     * @return
     */
    public static Long getProjectIdByPath(String organizationId, String repoPath) throws Exception {

        if (organizationId == null || repoPath == null) {
            return null;
        }

        Long projectId = null;

        RepositoryStore repositoryStore = ServiceManager.getService(RepositoryStore.class);
        RepositoryModel repositoryModel = repositoryStore.getModel();

        // Persisted cache from organization and path to project id.
        Map<String, Long> repositoryMap = repositoryModel.getRepositoryMap();

        // 如果路径为空，则创建对象
        if (repositoryMap == null) {
            repositoryMap = new HashMap<>(1);
        }

        // 路径名称
        String key = String.format("%s_%s", organizationId, repoPath);

        // The key joins both inputs with an underscore, e.g. organization 42 and path grp/app give
        // 42_grp/app; a hit skips the remote call.
        if (repositoryMap.containsKey(key)) {
            return repositoryMap.get(key);
        }

        CodeupService codeupService = CodeupServiceImpl.getInstance();

        CodeupProject codeupProject = codeupService.getRepositoryInfo(organizationId, repoPath);

        // A missing project or id returns null and is not cached, so the next call queries the
        // service again.
        if (codeupProject == null || codeupProject.getId() == null) {
            return projectId;
        } else {
            projectId = codeupProject.getId();
        }

        repositoryMap.put(key, projectId);

        // 保存到 RepositoryStore
        RepositoryModel modelToInsert = new RepositoryModel();
        // A new model holding the updated map is passed to setModel so the store keeps the new
        // entry.
        modelToInsert.setRepositoryMap(repositoryMap);
        repositoryStore.setModel(modelToInsert);

        return projectId;

    }

}
