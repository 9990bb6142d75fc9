package com.alibaba.tala.codeup.ui.task;

import com.alibaba.tala.codeup.model.entity.AoneReviewer;
import com.alibaba.tala.codeup.model.entity.AoneUser;
import com.alibaba.tala.codeup.model.entity.User;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Aone Codereview Preview VO
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class AoneReviewPreviewVO {

    /**
     * 提交者
     */
    private AoneUser author;

    /**
     * 评审人
     */
    private List<AoneReviewer> reviewers;

    /**
     * 关注人
     */
    private List<User> watchers;

    /**
     * 合并请求 ➤ 来源分支
     */
    private String sourceBranch;

    /**
     * 合并请求 ➤ 目标分支
     */
    private String targetBranch;

    /**
     * 合并请求  - 合并请求状态
     */
    private String state;

    /**
     * 合并请求  - 是否支持合并
     */
    private Boolean isSupportMerge;
}
