/*
 * Request body for changing an issue; a null field is left as it is, so a request that sets only
 * status changes only the status.
 */
package com.alibaba.tala.codeup.model.request;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 修改问题 请求参数; 未设置的字段不修改
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class UpdateIssueRequest {

    private String title;

    private String description;

    private String type;

    private String status;

    private String groupKey;

    /**
     * 处理人工号
     */
    private String assignee;

    private String iterationName;

    private Long talaReviewTaskId;

    /**
     * 通知选项, JSON
     */
    private String notificationOption;
}
