/*
 * Describes the local plugin and the host it runs on: plugin name and version, IDE version,
 * network identity and operating system.
 */
package com.alibaba.tala.codeup.model.entity;

import java.io.File;

import lombok.Data;

/**
 * 本地插件及运行环境信息
 */
@Data
public class PluginInfo {

    private String plugin;

    private String version;

    private String ideVersion;

    private String ipAddress;

    private String macAddress;

    private String hostName;

    private String osVersion;

    /**
     * 插件安装位置 (本地, 不随请求发送)
     */
    private transient File file;
}
