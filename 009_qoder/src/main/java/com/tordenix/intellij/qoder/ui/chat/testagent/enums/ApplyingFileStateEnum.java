/*
 * Lifecycle states of one file being applied; only APPLIED, ERROR and CANCELED count as finished.
 */
package com.tordenix.intellij.qoder.ui.chat.testagent.enums;

public enum ApplyingFileStateEnum {

    PENDING,
    APPLYING,
    APPLIED,
    ERROR,
    CANCELED,
    PROGRESS;

    public boolean isFinished() {
        return this == APPLIED || this == ERROR || this == CANCELED;
    }

}
