/*
 * Each state carries an upper-case status string and a description.
 */
package com.tordenix.intellij.qoder.ui.search.enums;

import lombok.Getter;

/**
 * 单个工具操作的状态
 */
@Getter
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

	ToolCallStatusEnum(String status, String desc) {
		this.status = status;
		this.desc = desc;
	}

	/**
	 * Unknown or null strings map to ERROR rather than null, so a malformed status reads as a
	 * failed call.
	 */
	public static ToolCallStatusEnum getStatus(String status) {
		for (ToolCallStatusEnum value : values()) {
			if (value.getStatus().equals(status)) {
				return value;
			}
		}
		return ERROR;
	}

	/**
	 * True only for ERROR, FINISHED and CANCELLED; REQUEST_FINISHED, RUNNING, PENDING and INIT
	 * count as not finished.
	 */
	public static boolean isFinished(String status) {
		return ERROR.getStatus().equals(status) || FINISHED.getStatus().equals(status) || CANCELLED.getStatus().equals(status);
	}


}
