/*
 * Step statuses with lowercase string keys, plus a helper that collapses any raw status into a
 * terminal one.
 */
package com.tordenix.intellij.cosy.ui.search.enums;

public enum ChatStepStatusEnum {
    DOING("doing"),
    DONE("done"),
    ERROR("error"),
    MANUAL_CONFIRM("manual_confirm")
    ;

    final String key;

    ChatStepStatusEnum(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    /**
     * Only an exact "done" gives DONE; "doing", "manual_confirm", unknown strings and null all
     * become ERROR.
     */
    public static ChatStepStatusEnum convertToFinalState(String key) {
        if (DONE.getKey().equals(key)) {
            return DONE;
        } else {
            return ERROR;
        }
    }

}
