/*
 * Code the user selected, with where it comes from: repository, branch, commit, kind of version
 * control and file path.
 */
package com.alibaba.tala.codeup.model.entity;

import lombok.Data;

/**
 * 选中的代码片段及其版本信息
 */
@Data
public class Snippet {

    private String commitId;

    private String content;

    /**
     * 代码行区间, 从0开始, 如 "4-6"
     */
    private String region;

    private String vcs;

    private String branch;

    private String repoUrl;

    /**
     * 应用名
     */
    private String project;

    private String filePath;
}
