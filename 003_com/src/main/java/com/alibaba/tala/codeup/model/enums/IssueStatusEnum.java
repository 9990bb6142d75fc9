package com.alibaba.tala.codeup.model.enums;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Issue status. ALL is the filter value that asks for every status; it is never set on an issue.
 */
public enum IssueStatusEnum {
    ALL("All"),
    OPEN("Open"),
    CLOSED("Closed");

    private String name;

    IssueStatusEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Names in declaration order, "All" first.
     */
    public static List<String> getNames() {
        return Arrays.stream(values()).map(IssueStatusEnum::getName).collect(Collectors.toList());
    }
}
