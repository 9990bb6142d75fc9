/*
 * One system event constant; getName, generated by Lombok, returns its string, which here matches
 * name().
 */
package com.tordenix.intellij.cosy.ui.search.enums;

import lombok.Getter;

@Getter
public enum ChatSystemEventEnum {
    SESSION_HISTORY_CLEAR("SESSION_HISTORY_CLEAR");

    final String name;

    ChatSystemEventEnum(String name) {
        this.name = name;
    }

}
