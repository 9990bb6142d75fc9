/*
 * Bundles the feedback text, the plugin's log file path and image URIs for a diagnosis log upload;
 * Lombok generates accessors, a builder and constructors, and any field may be left null.
 */
package com.tordenix.intellij.cosy.chat.model;

import java.io.Serial;
import java.io.Serializable;
import java.util.Collection;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 上传日志参数
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class ReportDiagnosisLogParam implements Serializable {

    /**
     * Changing this value makes earlier serialized forms fail to deserialize.
     */
    @Serial
    private static final long serialVersionUID = 4237599148490965119L;

    /**
     * 反馈建议
     */
    private String feedback;


    /**
     * 插件内部日志文件路径
     */
    private String pluginLogFile;

    /**
     * 图片uris
     */
    private Collection<String> imageUris;
}
