/*
 * Asks the server for the messages of the user with this id.
 */
package com.alibaba.tala.codeup.model.request;

import lombok.Data;

/**
 * 查询用户消息 请求参数
 */
@Data
public class NotificationRequest {

    private String userId;
}
