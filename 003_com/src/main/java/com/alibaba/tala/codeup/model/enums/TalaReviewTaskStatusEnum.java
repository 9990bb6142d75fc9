/*
 * Two task states whose codes equal their constant names.
 */
package com.alibaba.tala.codeup.model.enums;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public enum TalaReviewTaskStatusEnum {
    ONGOING("ONGOING"),
    DONE("DONE");

    private String code;

    /**
     * Builds a new list of every code in declaration order: ["ONGOING", "DONE"].
     */
    public static List<String> getCodes() {
        return Arrays.stream(values()).map(TalaReviewTaskStatusEnum::getCode).collect(Collectors.toList());
    }

    TalaReviewTaskStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
