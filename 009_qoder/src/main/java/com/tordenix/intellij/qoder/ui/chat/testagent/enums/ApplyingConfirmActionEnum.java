/*
 * Choices a user can give when confirming results: reapply or accept.
 */
package com.tordenix.intellij.qoder.ui.chat.testagent.enums;

public enum ApplyingConfirmActionEnum {

    // 重新应用
    REAPPLY,
    // 接受
    ACCEPT;

}
