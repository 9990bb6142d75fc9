package com.alibaba.tala.codeup.model.enums;

/**
 * Whether a merge request can be merged, as the server reports it.
 */
public enum MergeStatusEnum {
    CAN_BE_MERGED("can_be_merged"),
    CANNOT_BE_MERGE("cannot_be_merged");

    private String name;

    MergeStatusEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
