package com.alibaba.tala.codeup.model.request;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 创建代码评审任务 请求参数
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class AddTalaReviewTaskRequest {

    /**
     * 任务类型
     */
    private String type;

    /**
     * 评审组
     */
    private String groupKey;

    /**
     * 评审任务标题
     */
    private String title;

    /**
     * 代码库URL
     */
    private String repositoryUrl;

    /**
     * 迭代管理系统类型
     */
    private String iterationPlatform;

    /**
     * 迭代ID
     */
    private String iterationId;

    /**
     * 迭代名称
     */
    private String iterationName;

    /**
     * 代码变更记录
     */
    private List<String> revisions;

    /**
     * 本次 CodeReview 包含变更（revisions）关联的分支名称
     */
    private String revisionsRelatedBranch;

    /**
     * 源分支
     */
    private String sourceBranch;

    /**
     * 目标分支
     */
    private String targetBranch;

    /**
     * 源分支的最新Revision
     */
    private String sourceBranchLatestRevision;

    /**
     * 提交人
     */
    private String author;

    /**
     * 评审人
     */
    private List<String> reviewers;

    /**
     * 观察人
     */
    private List<String> watchers;

    /**
     * 参数
     */
    private Map<String, String> options;

}
