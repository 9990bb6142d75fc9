/*
 * Two content-filter outcomes, each exposing a lowercase status string through getStatus.
 */
package com.tordenix.intellij.cosy.chat.enums;

import lombok.Getter;

public enum FilterStatusEnum {
    FILTERED("filtered"),
    BLOCKED("blocked");

    FilterStatusEnum(String status) {
        this.status = status;
    }

    @Getter
    final String status;
}
