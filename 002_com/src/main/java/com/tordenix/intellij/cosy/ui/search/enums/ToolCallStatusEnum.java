/*
 * Maps tool-call status strings to constants, each with a Chinese description, and tells whether a
 * status string is terminal.
 */
package com.tordenix.intellij.cosy.ui.search.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum ToolCallStatusEnum {
    INIT("INIT", "初始状态"),
    PENDING("PENDING", "待确认"),
    CANCELLED("CANCELLED", "人工确认取消"),
    RUNNING("RUNNING", "执行中"),
    FINISHED("FINISHED", "执行成功"),
    ERROR("ERROR", "执行失败"),
    REQUEST_FINISHED("REQUEST_FINISHED", "请求执行结束");

    private final String status;
    private final String desc;

    /**
     * Matches the exact status string; an unknown or null string falls back to ERROR, never null.
     */
    public static ToolCallStatusEnum getStatus(String status) {
        for (ToolCallStatusEnum value : ToolCallStatusEnum.values()) {
            if(value.status.equals(status)) {
                return value;
            }
        }
        return ERROR;
    }

    /**
     * Only ERROR, FINISHED and CANCELLED count as finished; REQUEST_FINISHED does not, and null
     * gives false.
     */
    public static boolean isFinished(String status) {
        return ERROR.status.equals(status) || FINISHED.status.equals(status) || CANCELLED.status.equals(status);
    }
}
