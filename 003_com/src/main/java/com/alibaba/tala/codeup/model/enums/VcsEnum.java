package com.alibaba.tala.codeup.model.enums;

/**
 * Version control of a file; EMPTY when the file is under none.
 */
public enum VcsEnum {
    GIT("git"),
    EMPTY("");

    private String name;

    VcsEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
