/*
 * Search modes for review tasks, author or reviewer, whose codes repeat the constant names.
 */
package com.alibaba.tala.codeup.model.enums;

public enum TalaReviewTaskSearchModeEnum {
    AUTHOR("AUTHOR"),
    REVIEWER("REVIEWER"),
    ;
    private String code;

    TalaReviewTaskSearchModeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
