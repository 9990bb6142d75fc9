/*
 * Per-reviewer states (approved, comment, pending), each exposing a lowercase code string through
 * getCode.
 */
package com.alibaba.tala.codeup.model.enums;

public enum AoneReviewerStatusEnum {
    APPROVED("approved"),
    COMMENT("comment"),
    PENDING("pending"),
    ;
    private String code;

    public String getCode() {
        return code;
    }

    AoneReviewerStatusEnum(String code) {
        this.code = code;
    }
}
