package com.tordenix.intellij.qoder.service;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

/**
 * Application-level service; one instance is shared by every project, so each switch call carries
 * the project it applies to.
 */
public interface ConfigService {
    @NotNull
    static ConfigService getInstance() {
        // Resolved from the application container on every call rather than cached here.
        return ApplicationManager.getApplication().getService(ConfigService.class);
    }

    /**
     * 配置云代码补全开关
     *
     * @param project 当前项目
     * @param enable  是否开启
     */
    void configCloudCompletionSwitch(Project project, boolean enable);

    /**
     * 配置本地补全开关
     *
     * @param project 当前项目
     * @param enable  是否开启
     */
    void configLocalCompletionSwitch(Project project, boolean enable);
}
