/*
 * Merge-request states with their server strings, plus static helpers that normalise a server
 * string and classify a state.
 */
package com.alibaba.tala.codeup.model.enums;

public enum  MergeRequestStateEnum {
    ALL("all"),
    MERGED("merged"),
    OPENED("opened"),
    CLOSED("closed"),
    REOPENED("reopened"),
    LOCKED("locked"),
    ACCEPTED("accepted"),
    CREATING("creating"),
    ;

    private String state;

    MergeRequestStateEnum(String state) {
        this.state = state;
    }

    /**
     * Case-sensitive mapping in which "reopened" folds into OPENED, e.g. getByState("reopened")
     * returns OPENED, so REOPENED is never returned; "creating", "all", null and unknown strings
     * fall back to ALL.
     */
    public static MergeRequestStateEnum getByState(String state) {
        if (MERGED.getState().equals(state)) {
            return MERGED;
        } else if (OPENED.getState().equals(state) || REOPENED.getState().equals(state)) {
            return OPENED;
        } else if (CLOSED.getState().equals(state)) {
            return CLOSED;
        } else if (LOCKED.getState().equals(state)) {
            return LOCKED;
        } else if (ACCEPTED.getState().equals(state)) {
            return ACCEPTED;
        }
        return ALL;
    }

    /**
     * True only for OPENED, REOPENED and ACCEPTED; a null argument throws NullPointerException
     * because a switch on an enum dereferences it.
     */
    public static boolean needReProcessStateWhenNewPush(MergeRequestStateEnum stateEnum) {
        switch (stateEnum) {
            case OPENED:
            case REOPENED:
            case ACCEPTED:
                return true;
            default:
                return false;
        }
    }

    /**
     * True only for MERGED, LOCKED and ACCEPTED; ACCEPTED is the one state in both this set and
     * that of needReProcessStateWhenNewPush.
     */
    public static boolean alreadyApproved(MergeRequestStateEnum stateEnum) {
        switch (stateEnum) {
            case MERGED:
            case LOCKED:
            case ACCEPTED:
                return true;
            default:
                return false;
        }
    }

    public String getState() {
        return state;
    }
}
