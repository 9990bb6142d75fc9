package com.alibaba.tala.codeup.util;

import com.intellij.notification.NotificationListener;
import com.intellij.openapi.project.Project;

/**
 * Notification Util
 *
 */
public interface Notification {

    /**
     * info 通用通知
     *
     * @param content
     * @param args
     */
    void info(Project project, String content, Object... args);

    /**
     * info 通用通知
     *
     * @param listener
     * @param content
     * @param args
     */
    void info(Project project, NotificationListener listener, String content, Object... args);

    /**
     * warn 通用通知
     *
     * @param content
     * @param args
     */
    void warn(Project project, String content, Object... args);

    /**
     * warn 通用通知
     *
     * @param listener
     * @param content
     * @param args
     */
    void warn(Project project, NotificationListener listener, String content, Object... args);

    /**
     * error 通用通知
     *
     * @param content
     * @param args
     */
    void error(Project project, String content, Object... args);

    /**
     * error 通用通知
     *
     * @param listener
     * @param content
     * @param args
     */
    void error(Project project, NotificationListener listener, String content, Object... args);

}
