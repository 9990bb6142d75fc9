/*
 * Update offer from the server: the version to install, where to download it, and the text shown
 * to the user.
 */
package com.alibaba.tala.codeup.model.entity;

import lombok.Data;

/**
 * 服务端给出的插件升级信息
 */
@Data
public class PluginUpdateInfo {

    private String newVersion;

    private String downloadUrl;

    /**
     * 提示给用户的升级说明
     */
    private String message;

    /**
     * 本地插件信息, 安装前填入
     */
    private PluginInfo pluginInfo;
}
