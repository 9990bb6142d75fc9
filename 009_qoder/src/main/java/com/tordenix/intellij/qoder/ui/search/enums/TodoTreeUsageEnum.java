/*
 * Field-less constants with no string, so only the constant itself identifies the usage.
 */
package com.tordenix.intellij.qoder.ui.search.enums;

public enum TodoTreeUsageEnum {
    VIEW_PANEL,     // 侧边栏中展示待办事项面板
    ADD_TASK_TOOL   // 添加待办任务消息会话中展示待办事项
}
