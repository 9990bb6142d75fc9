package com.tordenix.intellij.cosy.ui.search.enums;

import icons.LingmaIcons;

import javax.swing.Icon;

import lombok.Getter;

@Getter
public enum TodoViewItemStatusEnum {
    PENDING("PENDING", LingmaIcons.TodolistUndoGrey16Icon, "todo.view.todo.text"),
    IN_PROGRESS("IN_PROGRESS", LingmaIcons.TodolistDoingBlue16Icon, "todo.view.running.text") ,
    COMPLETE("COMPLETE", LingmaIcons.TodolistDoneGrey16Icon, "todo.view.done.text") ,
    CANCELLED("CANCELLED", LingmaIcons.TodolistCancelGrey16Icon, "todo.view.canceled.text"),
    ERROR("ERROR", LingmaIcons.TodolistErrorGrey16Icon, "todo.view.error.text");

    private final String id;
    private final Icon icon;
    private final String textKey;

    TodoViewItemStatusEnum(String id, Icon icon, String textKey) {
        this.id = id;
        this.icon = icon;
        this.textKey = textKey;
    }

    /**
     * Each id equals its constant's name, so "ERROR" gives ERROR. Unlike valueOf, this returns
     * null for an unknown id such as "error" or for a null id, instead of throwing.
     */
    public static TodoViewItemStatusEnum getById(String id) {
        for (TodoViewItemStatusEnum value : TodoViewItemStatusEnum.values()) {
            if (value.getId().equals(id)) {
                return value;
            }
        }
        return null;
    }
}
