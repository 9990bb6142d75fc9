/*
 * Maps the two improvement-plan states to their lowercase string values.
 */
package com.tordenix.intellij.qoder.search.enums;

public enum AgreeImprovementPlanEnum {
    ENABLED("enabled"), DISABLED("disabled");

    private final String type;

    AgreeImprovementPlanEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
