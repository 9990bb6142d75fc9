/*
 * Holds the plugin's icons as static constants, each loaded through IconLoader from an SVG under
 * /icons/appobserver when the class is first initialized. Several icons come as a plain and a
 * *_DARK pair, and the log, snapshot, metric and duration groups each offer new, finish,
 * processing and error variants so callers can show a record's state.
 */
package com.tordenix.intellij.project.observer.util;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

/**
 * Every member is a public static final field, so all callers share the same Icon instances and
 * read them directly without creating this class.
 */
public class AppObserverIcons {
    // 关闭/开启
    public static final Icon CLOSE = IconLoader.getIcon("/icons/appobserver/close.svg");
    // 应用视图
    public static final Icon OVERVIEW = IconLoader.getIcon("/icons/appobserver/overview.svg");
    // 机器视图
    public static final Icon HOST = IconLoader.getIcon("/icons/appobserver/host.svg");
    // 移除
    public static final Icon REMOVE = IconLoader.getIcon("/icons/appobserver/remove.svg");
    /**
     * Loaded from its own remove_dark.svg file; this class does not pick between REMOVE and
     * REMOVE_DARK, so the caller must choose the right one.
     */
    public static final Icon REMOVE_DARK = IconLoader.getIcon("/icons/appobserver/remove_dark.svg");
    // 跳转控制台
    public static final Icon TERMINAL = IconLoader.getIcon("/icons/appobserver/terminal.svg");
    public static final Icon TERMINAL_DARK = IconLoader.getIcon("/icons/appobserver/terminal_dark.svg");
    // 帮助文档
    public static final Icon HELP = IconLoader.getIcon("/icons/appobserver/help.svg");
    // 相关状态
    public static final Icon DONE = IconLoader.getIcon("/icons/appobserver/done.svg");
    /**
     * DONE, PROCESSING and ERROR form a general three-state set, separate from the per-feature
     * state icons below.
     */
    public static final Icon PROCESSING = IconLoader.getIcon("/icons/appobserver/processing.svg");
    public static final Icon ERROR = IconLoader.getIcon("/icons/appobserver/error.svg");
    // 查看
    public static final Icon VIEW = IconLoader.getIcon("/icons/appobserver/view.svg");
    public static final Icon VIEW_DARK = IconLoader.getIcon("/icons/appobserver/view_dark.svg");
    // 编辑
    public static final Icon EDIT = IconLoader.getIcon("/icons/appobserver/edit.svg");
    public static final Icon EDIT_DARK = IconLoader.getIcon("/icons/appobserver/edit_dark.svg");
    // 日志
    public static final Icon LOG_NEW = IconLoader.getIcon("/icons/appobserver/log_new.svg");
    /**
     * The four log icons differ only by suffix, so code that maps a record's state to an icon must
     * keep new, finish, processing and error in step across the log, snapshot, metric and duration
     * groups.
     */
    public static final Icon LOG_FINISH = IconLoader.getIcon("/icons/appobserver/log_finish.svg");
    public static final Icon LOG_PROCESSING = IconLoader.getIcon("/icons/appobserver/log_processing.svg");
    public static final Icon LOG_ERROR = IconLoader.getIcon("/icons/appobserver/log_error.svg");
    // 快照
    public static final Icon SNAPSHOT_NEW = IconLoader.getIcon("/icons/appobserver/snapshot_new.svg");
    public static final Icon SNAPSHOT_FINISH = IconLoader.getIcon("/icons/appobserver/snapshot_finish.svg");
    /**
     * Each path is a classpath resource, so renaming or moving an SVG means changing the matching
     * string here.
     */
    public static final Icon SNAPSHOT_PROCESSING = IconLoader.getIcon("/icons/appobserver/snapshot_processing.svg");
    public static final Icon SNAPSHOT_ERROR = IconLoader.getIcon("/icons/appobserver/snapshot_error.svg");
    // 指标
    public static final Icon METRIC_NEW = IconLoader.getIcon("/icons/appobserver/metric_new.svg");
    public static final Icon METRIC_FINISH = IconLoader.getIcon("/icons/appobserver/metric_finish.svg");
    public static final Icon METRIC_PROCESSING = IconLoader.getIcon("/icons/appobserver/metric_processing.svg");
    public static final Icon METRIC_ERROR = IconLoader.getIcon("/icons/appobserver/metric_error.svg");
    // 耗时分析
    public static final Icon DURATION_NEW = IconLoader.getIcon("/icons/appobserver/duration_new.svg");
    public static final Icon DURATION_FINISH = IconLoader.getIcon("/icons/appobserver/duration_finish.svg");
    public static final Icon DURATION_PROCESSING = IconLoader.getIcon("/icons/appobserver/duration_processing.svg");
    public static final Icon DURATION_ERROR = IconLoader.getIcon("/icons/appobserver/duration_error.svg");
}
