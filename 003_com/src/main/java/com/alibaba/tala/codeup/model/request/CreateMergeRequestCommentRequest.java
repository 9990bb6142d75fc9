package com.alibaba.tala.codeup.model.request;

import com.alibaba.fastjson.annotation.JSONField;

import lombok.Data;

/**
 * 创建MergeRequest评论 请求参数
 */
@Data
public class CreateMergeRequestCommentRequest {
    /**
     * 父note的id，回复评论时使用
     */
    @JSONField(name = "parent_note_id")
    private Long parentNoteId;
    /**
     * 评论内容
     */
    private String note;
    /**
     * commit的id，针对commit添加评论时使用
     */
    @JSONField(name = "commit_id")
    private String commitId;
    /**
     * 比较时第二个commit的id，针对commit添加评论时使用
     */
    @JSONField(name = "comparison_commit_id")
    private String comparisonCommitId;
    /**
     * 是否为草稿
     */
    @JSONField(name = "is_draft")
    private Boolean draft;
    /**
     * 变更文件的路径
     */
    private String path;
    /**
     * 行数，针对变更文件添加评论时使用
     */
    private Long line;
    /**
     * 变更的分类
     */
    private String side;
    /**
     * issue的id，针对issue添加评论时使用
     */
    @JSONField(name = "issue_id")
    private Long issueId;
}
