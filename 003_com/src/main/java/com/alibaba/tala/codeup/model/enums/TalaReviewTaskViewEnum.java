/*
 * Review-task views, each with a code, a display name and a priority. The first three carry
 * display names and priorities that order them for users. STATUS_VIEW and FULL_VIEW have empty
 * display names, so getDisplayNames leaves them out, while getCodes still lists all five.
 */
package com.alibaba.tala.codeup.model.enums;

import com.intellij.openapi.util.text.StringUtil;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public enum TalaReviewTaskViewEnum {
    AUTHOR_LIST_VIEW("AUTHOR_LIST_VIEW", "Author", 1),
    REVIEWER_LIST_VIEW("REVIEWER_LIST_VIEW", "Reviewer", 0),
    WATCHER_LIST_VIEW("WATCHER_LIST_VIEW", "Watcher",2 ),
    /**
     * Integer.MAX_VALUE sorts these two last, and their empty display names keep them out of
     * getDisplayNames.
     */
    STATUS_VIEW("STATUS_VIEW", "", Integer.MAX_VALUE),
    FULL_VIEW("FULL_VIEW", "", Integer.MAX_VALUE),
    ;

    private String code;
    private String displayName;
    private int priority;

    /**
     * All five codes in declaration order, including the two views without display names.
     */
    public static List<String> getCodes() {
        return Arrays.stream(TalaReviewTaskViewEnum.values()).map(TalaReviewTaskViewEnum::getCode).collect(Collectors.toList());
    }

    /**
     * Exact, case-sensitive match on displayName, returning Optional.empty when nothing matches; a
     * null argument also gives empty, as String.equals(null) is false.
     */
    public static Optional<TalaReviewTaskViewEnum> getByDisplayName(String displayName) {
        return Arrays.stream(TalaReviewTaskViewEnum.values())
                     .filter(x -> x.getDisplayName().equals(displayName)).findFirst();
    }

    /**
     * Sorts by ascending priority, then drops empty names via StringUtil.isNotEmpty, giving
     * ["Reviewer", "Author", "Watcher"].
     */
    public static List<String> getDisplayNames() {
        return Arrays.stream(TalaReviewTaskViewEnum.values())
                     .sorted(Comparator.comparingInt(TalaReviewTaskViewEnum::getPriority))
                     .map(TalaReviewTaskViewEnum::getDisplayName)
                     .filter(StringUtil::isNotEmpty)
                     .collect(Collectors.toList());
    }

    TalaReviewTaskViewEnum(String code, String displayName, int priority) {
        this.code = code;
        this.displayName = displayName;
        this.priority = priority;
    }

    TalaReviewTaskViewEnum() {
    }

    public String getCode() {
        return code;
    }


    public String getDisplayName() {
        return displayName;
    }

    public int getPriority() {
        return priority;
    }
}
