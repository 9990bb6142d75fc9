/*
 * Repository scope choices for the review list, each with a resource key and a priority.
 */
package com.alibaba.tala.codeup.model.enums;

public enum AoneReviewRepositoryEnum {
    /**
     * Priority 0 for ALL and 1 for CURRENT, so sorting by ascending priority puts ALL first.
     */
    ALL("General.Aone.AoneReviewRepository.All", 0),
    CURRENT("General.Aone.AoneReviewRepository.Current", 1),
            ;

    private String resourceKey;
    private int priority;

    public String getResourceKey() {
        return resourceKey;
    }

    public int getPriority() {
        return priority;
    }

    AoneReviewRepositoryEnum(String resourceKey, int priority) {
        this.resourceKey = resourceKey;
        this.priority = priority;
    }
}
