package com.alibaba.tala.codeup.model.enums;

/**
 * Overall result of a merge request's approval checks.
 */
public enum TotalCheckResultEnum {
    SATISFIED("satisfied"),
    UNSATISFIED("unsatisfied");

    private String name;

    TotalCheckResultEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
