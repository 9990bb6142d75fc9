/*
 * Two-valued check outcome, each constant holding a lowercase string code set by its constructor.
 */
package com.alibaba.tala.codeup.model.enums;

public enum AoneApproveCheckResultEnum {
    UNSATISFIED("unsatisfied"),
    SATISFIED("satisfied"),
    ;

    private String code;

    AoneApproveCheckResultEnum(String code) {
        this.code = code;
    }
}
