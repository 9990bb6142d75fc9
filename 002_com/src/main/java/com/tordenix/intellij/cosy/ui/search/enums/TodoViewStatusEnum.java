package com.tordenix.intellij.cosy.ui.search.enums;

import icons.LingmaIcons;

import javax.swing.Icon;

import lombok.Getter;

@Getter
public enum TodoViewStatusEnum {
    TODO("todo", LingmaIcons.TodoGrey16Icon),
    RUNNING("running", LingmaIcons.DoingBlue16Icon),
    FINISHED("finished", LingmaIcons.TodoGrey16Icon);

    private final String id;
    private final Icon icon;

    TodoViewStatusEnum(String id, Icon icon) {
        this.id = id;
        this.icon = icon;
    }
}
