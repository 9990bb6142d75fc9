/*
 * Two list views for reviews, each with a resource key and a priority; getEnums returns both in
 * display order.
 */
package com.alibaba.tala.codeup.model.enums;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

public enum AoneReviewViewEnum {
    AUTHOR_LIST_VIEW("General.Aone.AoneReviewView.Creator", 1),
    /**
     * Priority 0 puts the reviewer view first although it is declared second.
     */
    REVIEWER_LIST_VIEW("General.Aone.AoneReviewView.Reviewer", 0);

    private String resourceKey;
    private int priority;

    /**
     * Sorts all constants by ascending priority into a new list: REVIEWER_LIST_VIEW, then
     * AUTHOR_LIST_VIEW.
     */
    public static List<AoneReviewViewEnum> getEnums() {
        return Arrays.stream(AoneReviewViewEnum.values())
                     .sorted(Comparator.comparingInt(AoneReviewViewEnum::getPriority))
                     .collect(Collectors.toList());
    }

    AoneReviewViewEnum(String resourceKey, int priority) {
        this.resourceKey = resourceKey;
        this.priority = priority;
    }

    public String getResourceKey() {
        return resourceKey;
    }

    public int getPriority() {
        return priority;
    }
}
