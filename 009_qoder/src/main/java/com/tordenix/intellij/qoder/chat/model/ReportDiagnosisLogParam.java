/*
 * Carries a diagnosis log report: the user's feedback text, the plugin log file as a string, and
 * screenshot URIs, with Lombok accessors, builder and constructors.
 */
package com.tordenix.intellij.qoder.chat.model;

import java.io.Serializable;
import java.util.Collection;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 上报诊断日志请求参数
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ReportDiagnosisLogParam implements Serializable {

    /**
     * A fixed serialVersionUID keeps the serialized form stable across recompiles.
     */
    private static final long serialVersionUID = 4237599148490965119L;

    /**
     * 用户的反馈信息
     */
    private String feedback;
    /**
     * 插件的日志文件
     */
    private String pluginLogFile;
    /**
     * 采集的相关屏幕截图
     */
    private Collection<String> imageUris;
}
