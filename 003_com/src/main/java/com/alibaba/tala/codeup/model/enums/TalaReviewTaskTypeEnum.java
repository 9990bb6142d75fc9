/*
 * Three review-task types, each with a code string equal to its constant name.
 */
package com.alibaba.tala.codeup.model.enums;

public enum TalaReviewTaskTypeEnum {
    COMMITS("COMMITS"),
    BRANCH_COMPARE("BRANCH_COMPARE"),
    REVISION_COMPARE("REVISION_COMPARE"),
    ;
    private String code;

    TalaReviewTaskTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
