package com.tordenix.intellij.cosy.ui.search.enums;

/**
 * 同步快照类型
 */
public enum SyncSnapshotTypeEnum {
    /**
     * 刷新聊天列表
     */
    REFRESH_LIST,
    /**
     * 刷新当前聊天
     */
    REFRESH_CURRENT,
    /**
     * 刷新聊天信息
     */
    REFERSH_CURRENT_STATUS,
    /**
     * 刷新聊天记录
     */
    REFERSH_CURRENT_CHAT_RECORD,

    /**
     * chat切换
     */
    SWITCH_FRUSH_END

}
