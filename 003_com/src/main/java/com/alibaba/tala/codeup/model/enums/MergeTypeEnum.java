/*
 * Merge strategies pairing a hyphenated server type with a display message. toString returns the
 * message, so any list that renders a constant shows that text.
 */
package com.alibaba.tala.codeup.model.enums;

public enum MergeTypeEnum {
    NO_FF("no-fast-forward", "Merge "),
    SQUASH("squash", "Squash "),
    REBASE("rebase", "Rebase "),
    FAST_FORWARD_ONLY("ff-only", "Merge：fast-forward-only ");

    public String getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    private String type;
    private String message;

    MergeTypeEnum(String type, String message) {
        this.type = type;
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }

    /**
     * Case-sensitive match on type for the three non-default strategies; "no-fast-forward", null
     * and any unknown string all return NO_FF.
     */
    public static MergeTypeEnum getByType(String type) {
        if (SQUASH.getType().equals(type)) {
            return SQUASH;
        } else if (REBASE.getType().equals(type)) {
            return REBASE;
        } else if (FAST_FORWARD_ONLY.getType().equals(type)) {
            return FAST_FORWARD_ONLY;
        }
        return NO_FF;
    }
}
