/*
 * Plain constants with no fields, so the constant itself is the whole value, e.g. ACCEPT_ALL or
 * UPDATE_CHAT_RECORD.
 */
package com.tordenix.intellij.qoder.ui.search.enums;

/**
 * 快照上操作的类型
 */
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
