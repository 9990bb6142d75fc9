/*
 * Three issue types, each with a display name; getNames returns those names in declaration order:
 * Bug, Suggestion, Question.
 */
package com.alibaba.tala.codeup.model.enums;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Issue type.
 */
public enum IssueTypeEnum {
    BUG("Bug"),
    SUGGESTION("Suggestion"),
    QUESTION("Question");

    private String name;

    IssueTypeEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Names in declaration order, as a new modifiable list.
     */
    public static List<String> getNames() {
        return Arrays.stream(values()).map(IssueTypeEnum::getName).collect(Collectors.toList());
    }
}
