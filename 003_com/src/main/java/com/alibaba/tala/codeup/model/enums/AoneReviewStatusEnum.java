/*
 * Review statuses pairing a server code string with a display resource key and a priority.
 * getDisplayEnums builds the list shown to users, and getByCode maps a server string back to a
 * constant.
 */
package com.alibaba.tala.codeup.model.enums;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public enum AoneReviewStatusEnum {
    MERGED("merged", "General.Aone.AoneReviewStatus.AcceptedMerged", 3),
    OPENED("opened", "General.Aone.AoneReviewStatus.Open", 1),
    CLOSED("closed", "General.Aone.AoneReviewStatus.Closed", 4),
    /**
     * REOPENED and LOCKED reuse the Open resource key and take Integer.MAX_VALUE priority, the
     * marker getDisplayEnums uses to leave them out.
     */
    REOPENED("reopened", "General.Aone.AoneReviewStatus.Open", Integer.MAX_VALUE),
    LOCKED("locked", "General.Aone.AoneReviewStatus.Open", Integer.MAX_VALUE),
    ACCEPTED("accepted", "General.Aone.AoneReviewStatus.AcceptedNotMerged", 2),
    /**
     * All has a null code, so getByCode never returns it: code.equals(null) is false.
     */
    All(null, "General.Aone.AoneReviewStatus.All", 0),
            ;

    private String code;
    private String resourceKey;
    private int priority;

    /**
     * Drops the MAX_VALUE entries and sorts the rest by ascending priority, giving All (0), OPENED
     * (1), ACCEPTED (2), MERGED (3), CLOSED (4).
     */
    public static List<AoneReviewStatusEnum> getDisplayEnums() {
        return Arrays.stream(AoneReviewStatusEnum.values())
                .filter(x -> x.priority != Integer.MAX_VALUE)
                .sorted(Comparator.comparingInt(AoneReviewStatusEnum::getPriority))
                .collect(Collectors.toList());
    }

    /**
     * Exact, case-sensitive match on code, returning null when nothing matches, e.g. "Opened"
     * gives null; code is dereferenced, so a null argument throws NullPointerException.
     */
    public static AoneReviewStatusEnum getByCode(@NotNull String code) {
        return Arrays.stream(AoneReviewStatusEnum.values())
                .filter(x -> code.equals(x.getCode()))
                .findFirst()
                .orElse(null);
    }


    AoneReviewStatusEnum(String code, String resourceKey, int priority) {
        this.code = code;
        this.resourceKey = resourceKey;
        this.priority = priority;
    }

    public String getCode() {
        return code;
    }

    public String getResourceKey() {
        return resourceKey;
    }

    public int getPriority() {
        return priority;
    }
}
