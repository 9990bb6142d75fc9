/*
 * Approval state kept as text, with the server's message; ApproveStatus holds the state as an
 * enum.
 */
package com.alibaba.tala.codeup.model.entity.resp;

import lombok.Data;

/**
 * 合并请求的审批状态, 与 SDK 返回结果同名字段
 */
@Data
public class MergeRequestApproveStatusResponseDTO {

    private String approveStatus;

    private String message;
}
