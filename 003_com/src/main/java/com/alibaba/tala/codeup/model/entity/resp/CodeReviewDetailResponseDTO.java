/*
 * Merge request detail as the server returns it: ids, title, state and branches, author, reviewers
 * with their review status, and the approval check outcome.
 */
package com.alibaba.tala.codeup.model.entity.resp;

import java.util.List;

import lombok.Data;

/**
 * 合并请求详情, 与 SDK 返回结果同名字段
 */
@Data
public class CodeReviewDetailResponseDTO {

    private Long id;

    private Long projectId;

    private String title;

    private String description;

    private String state;

    private String mergeStatus;

    private Boolean isSupportMerge;

    private String sourceBranch;

    private String targetBranch;

    private String webUrl;

    /**
     * Both timestamps stay as the server's text; no code here parses them.
     */
    private String createdAt;

    private String updatedAt;

    private Author author;

    private List<Assignee> assigneeList;

    private ApproveCheckResult approveCheckResult;

    /**
     * 作者
     */
    @Data
    public static class Author {

        /**
         * Long here, while Assignee.id is a String.
         */
        private Long id;

        private String name;

        private String username;

        private String email;

        private String avatarUrl;

        private String externUserId;
    }

    /**
     * 评审人
     */
    @Data
    public static class Assignee {

        private String id;

        private String name;

        private String email;

        private String avatarUrl;

        private String externUserId;

        /**
         * 评审状态
         */
        private String status;
    }
}
