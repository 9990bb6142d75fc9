/*
 * Filter outcomes, each mapped to the lower-case status string that Lombok's getter exposes.
 */
package com.tordenix.intellij.qoder.chat.enums;

import lombok.Getter;

@Getter
public enum FilterStatusEnum {
    FILTERED("filtered"),
    BLOCKED("blocked");

    final String status;

    FilterStatusEnum(String status) {
        this.status = status;
    }

}
