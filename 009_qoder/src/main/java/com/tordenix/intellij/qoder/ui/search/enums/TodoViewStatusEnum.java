package com.tordenix.intellij.qoder.ui.search.enums;

import com.tordenix.intellij.qoder.icons.QoderIcons;

import javax.swing.Icon;

import lombok.Getter;

@Getter
public enum TodoViewStatusEnum {
    TODO("todo", QoderIcons.TodoGrey16Icon),

    RUNNING("running", QoderIcons.DoingBlue16Icon),

    FINISHED("finished", QoderIcons.TodoGrey16Icon);

    private final String id;
    private final Icon icon;

    TodoViewStatusEnum(String id, Icon icon) {
       this.id = id;
       this.icon = icon;
    }

}
