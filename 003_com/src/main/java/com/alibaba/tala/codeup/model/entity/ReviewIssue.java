/*
 * One review issue as the review server returns it: who raised it and who handles it, its group,
 * task and iteration, and the code it points at through repository, branch, commit, file path,
 * line region and snippet.
 */
package com.alibaba.tala.codeup.model.entity;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 代码评审问题
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ReviewIssue {

    /**
     * Integer here, while the related talaReviewTaskId is a Long.
     */
    private Integer id;

    /**
     * 评审人
     */
    private User reviewer;

    /**
     * 处理人
     */
    private User assignee;

    private String type;

    private String status;

    private String title;

    private String description;

    /**
     * 评审组
     */
    private String groupKey;

    /**
     * 关联的评审任务
     */
    private Long talaReviewTaskId;

    private String iterationName;

    /**
     * 应用名
     */
    private String app;

    /**
     * Kind of version control the commit id and branch refer to.
     */
    private String vcs;

    private String commitId;

    private String branch;

    private String repositoryUrl;

    /**
     * 代码行区间, 从0开始, 如 "4-6"
     */
    private String region;

    private String filePath;

    /**
     * 代码片段
     */
    private String content;

    private Date openTime;

    private Date closeTime;

    private Date lastModifyTime;
}
