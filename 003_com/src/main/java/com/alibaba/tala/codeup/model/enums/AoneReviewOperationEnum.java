/*
 * Operations on a merge request, each with a lowercase code from getCode that does not always
 * match the name, e.g. MARK_AS_MERGED is "merge".
 */
package com.alibaba.tala.codeup.model.enums;

public enum AoneReviewOperationEnum {
    CLOSE("close"),
    REOPEN("reopen"),
    MARK_AS_MERGED("merge"),
    LOCK_MR("lock"),
    UNLOCK_MR("unlock"),
    ACCEPT("accept"),
    ;

    private String code;

    public String getCode() {
        return code;
    }

    AoneReviewOperationEnum(String code) {
        this.code = code;
    }
}
