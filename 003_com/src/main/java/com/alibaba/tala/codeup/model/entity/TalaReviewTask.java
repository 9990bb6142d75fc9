/*
 * One code review task as the server returns it: its kind and state, the group and app it belongs
 * to, the repository changes under review, given as revisions or as source and target branches,
 * and the author and participants.
 */
package com.alibaba.tala.codeup.model.entity;

import java.util.Date;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 代码评审任务
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TalaReviewTask {

    private Long id;

    /**
     * 任务类型, 见 TalaReviewTaskTypeEnum
     */
    private String type;

    /**
     * 任务状态, 见 TalaReviewTaskStatusEnum
     */
    private String taskStatus;

    private String groupKey;

    private String title;

    /**
     * 应用名
     */
    private String app;

    private String repositoryUrl;

    /**
     * Iteration of the task: iterationId identifies it on the platform named by iterationPlatform,
     * and iterationName gives its name.
     */
    private String iterationPlatform;

    private String iterationId;

    private String iterationName;

    /**
     * 代码变更记录
     */
    private List<String> revisions;

    /**
     * Branch tied to the revisions list, kept apart from the source and target branch fields.
     */
    private String revisionsRelatedBranch;

    private String sourceBranch;

    private String targetBranch;

    private String sourceBranchLatestRevision;

    /**
     * 提交人
     */
    private User author;

    /**
     * 评审人与观察人
     */
    private List<TalaReviewTaskParticipant> participants;

    /**
     * 扩展信息, JSON
     */
    private String ext;

    private Date openTime;

    private Date lastModifyTime;
}
