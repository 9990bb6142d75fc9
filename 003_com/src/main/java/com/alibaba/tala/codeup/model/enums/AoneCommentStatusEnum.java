/*
 * Comment status choices, each with a nullable integer code, a resource key and a sort priority;
 * getEnums returns them in display order.
 */
package com.alibaba.tala.codeup.model.enums;

import com.alibaba.tala.codeup.util.Utils;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

public enum AoneCommentStatusEnum {
    OPEN(0, "General.Aone.AoneCommentStatus.Open", 1),
    CLOSED(1, "General.Aone.AoneCommentStatus.Closed", 2),
    /**
     * ALL has a null code, so callers must treat getCode as possibly null; its priority of 0
     * places it first.
     */
    ALL(null, "General.Aone.AoneCommentStatus.All", 0);

    /**
     * Integer rather than int so that ALL can carry null.
     */
    private Integer code;
    private String resourceKey;
    private int priority;

    /**
     * Keeps constants whose resource key passes Utils.isNotBlank and sorts them by ascending
     * priority, giving ALL (0), OPEN (1), CLOSED (2) in a new list.
     */
    public static List<AoneCommentStatusEnum> getEnums() {
        return Arrays.stream(AoneCommentStatusEnum.values())
                     .filter(x -> Utils.isNotBlank(x.getResourceKey()))
                     .sorted(Comparator.comparingInt(AoneCommentStatusEnum::getPriority))
                     .collect(Collectors.toList());
    }

    public Integer getCode() {
        return code;
    }

    public String getResourceKey() {
        return resourceKey;
    }

    public int getPriority() {
        return priority;
    }

    AoneCommentStatusEnum(Integer code, String resourceKey, int priority) {
        this.code = code;
        this.resourceKey = resourceKey;
        this.priority = priority;
    }
}
