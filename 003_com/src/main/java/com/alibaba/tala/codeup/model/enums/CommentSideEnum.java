/*
 * Side of a diff a comment belongs to, stored as "left" or "right".
 */
package com.alibaba.tala.codeup.model.enums;

public enum  CommentSideEnum {
    LEFT("left"),
    RIGHT("right");

    private String side;


    CommentSideEnum(String side) {
        this.side = side;
    }

    /**
     * Case-insensitive; only "left" gives LEFT, and any other input, null included, falls back to
     * RIGHT.
     */
    public static CommentSideEnum getByString(String side) {
        if (LEFT.getSide().equalsIgnoreCase(side)) {
            return LEFT;
        } else {
            return RIGHT;
        }
    }

    public String getSide() {
        return side;
    }
}
