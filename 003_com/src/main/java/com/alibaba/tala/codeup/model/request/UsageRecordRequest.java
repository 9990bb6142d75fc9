/*
 * Usage record sent to the server: the action taken, plugin and IDE versions, host network
 * identity and OS, and the user.
 */
package com.alibaba.tala.codeup.model.request;

import lombok.Data;

/**
 * 使用记录 请求参数
 */
@Data
public class UsageRecordRequest {

    private String action;

    private String actionName;

    private String version;

    private String ideVersion;

    private String ipAddress;

    private String macAddress;

    private String hostName;

    private String osVersion;

    private String userId;

    private String userName;
}
