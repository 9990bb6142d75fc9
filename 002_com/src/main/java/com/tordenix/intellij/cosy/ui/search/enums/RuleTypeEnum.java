/*
 * Rule types pairing a stored type string with a display name; the lookup falls back to MANUAL
 * instead of failing.
 */
package com.tordenix.intellij.cosy.ui.search.enums;

import lombok.Getter;

@Getter
public enum RuleTypeEnum {
    MANUAL("manual", "Manual"),
    MODEL_DECISION("model_decision", "Model Decision"),
    ALWAYS_ON("always_on", "Always"),
    GLOBAL_MATCH("glob", "Glob Match");

    private final String type;
    private final String name;

    RuleTypeEnum(String type, String name) {
        this.type = type;
        this.name = name;
    }

    /**
     * Matches type case-sensitively, so "glob" gives GLOBAL_MATCH, while "Glob", null or any
     * unknown string silently yields MANUAL.
     */
    public static RuleTypeEnum getRuleTypeEnum(String type) {
        for (RuleTypeEnum ruleTypeEnum : RuleTypeEnum.values()) {
            if (ruleTypeEnum.getType().equals(type)) {
                return ruleTypeEnum;
            }
        }
        return MANUAL;
    }
}
