/*
 * Approval state of a merge request as an enum, with the server's message.
 */
package com.alibaba.tala.codeup.model.entity;

import com.alibaba.tala.codeup.model.enums.ApproveStatusEnum;

import lombok.Data;

/**
 * 合并请求的审批状态
 */
@Data
public class ApproveStatus {

    private ApproveStatusEnum approveStatus;

    private String message;
}
