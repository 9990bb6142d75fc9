/*
 * Five field-less constants identifying kinds of snapshot sync, from refreshing the list to the
 * current snapshot's status or chat record.
 */
package com.tordenix.intellij.qoder.ui.search.enums;

public enum SyncSnapshotTypeEnum {
    REFRESH_LIST,
    REFRESH_CURRENT,
    REFERSH_CURRENT_STATUS,
    REFERSH_CURRENT_CHAT_RECORD,
    SWITCH_FRUSH_END
}
