/*
 * Filter for listing merge requests by status, repository and keyword; the builder leaves unset
 * fields null.
 */
package com.alibaba.tala.codeup.model.request;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 合并请求列表的查询条件
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ListAoneReviewCondition {

    private String status;

    /**
     * 代码库路径, null 表示不限
     */
    private String repoPath;

    private String keyword;
}
