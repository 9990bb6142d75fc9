/*
 * Participant roles on a review task, each with a code string equal to its constant name.
 */
package com.alibaba.tala.codeup.model.enums;

public enum TalaReviewTaskParticipantTypeEnum {
    REVIEWER("REVIEWER"),
    WATCHER("WATCHER"),
    ;
    private String code;

    TalaReviewTaskParticipantTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
