package com.tordenix.intellij.qoder.ui.search.enums;

import com.tordenix.intellij.qoder.icons.QoderIcons;

import javax.swing.Icon;

import lombok.Getter;

@Getter
public enum TodoViewItemStatusEnum {

	PENDING("PENDING", QoderIcons.TodolistUndoGrey16Icon, "todo.view.todo.text"),
	IN_PROGRESS("IN_PROGRESS", QoderIcons.TodolistDoingBlue16Icon, "todo.view.running.text"),
	COMPLETE("COMPLETE", QoderIcons.TodolistDoneGrey16Icon, "todo.view.done.text"),
	CANCELLED("CANCELLED", QoderIcons.TodolistCancelGrey16Icon, "todo.view.canceled.text"),
	ERROR("ERROR", QoderIcons.TodolistErrorGrey16Icon, "todo.view.error.text");

	private final String id;
	private final Icon icon;
	private final String textKey;

	TodoViewItemStatusEnum(String id, Icon icon, String textKey) {
		this.id = id;
		this.icon = icon;
		this.textKey = textKey;
	}

	/**
	 * Case-sensitive exact match: "pending" or null return null rather than PENDING, so callers
	 * must handle a missing status.
	 */
	public static TodoViewItemStatusEnum getById(String id) {
		for (TodoViewItemStatusEnum value : values()) {
			if (value.getId().equals(id)) {
				return value;
			}
		}
		return null;
	}
}
