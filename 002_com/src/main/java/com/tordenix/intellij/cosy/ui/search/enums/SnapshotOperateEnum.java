/*
 * Snapshot actions as bare constants, with no string form beyond name().
 */
package com.tordenix.intellij.cosy.ui.search.enums;

public enum SnapshotOperateEnum {
    ACCEPT_ALL,
    ACCEPT,
    REJECT_ALL,
    CANCEL,
    SWITCH,
    APPLY,
    ACTIVATE,
    UPDATE_CHAT_RECORD
}
