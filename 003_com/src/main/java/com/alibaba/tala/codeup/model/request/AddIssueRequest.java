/*
 * Request body for creating an issue: its title, description and type; the group, iteration and
 * review task it belongs to; reviewer and handler by employee id; and the code location it points
 * at.
 */
package com.alibaba.tala.codeup.model.request;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 创建问题 请求参数
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class AddIssueRequest {

    private String title;

    private String description;

    private String type;

    private String groupKey;

    private Integer categoryId;

    private String iterationId;

    private String iterationName;

    private Long talaReviewTaskId;

    /**
     * 评审人工号
     */
    private String reviewer;

    /**
     * 处理人工号
     */
    private String assignee;

    private String app;

    private String vcs;

    private String commitId;

    private String branch;

    private String repositoryUrl;

    /**
     * Same line region text as ReviewIssue.region.
     */
    private String region;

    private String filePath;

    private String content;

    /**
     * 通知选项, JSON
     */
    private String notificationOption;
}
