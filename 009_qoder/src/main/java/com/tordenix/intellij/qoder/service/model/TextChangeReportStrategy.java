/*
 * Holds the single text-change report strategy, FIXED, under the value "fixed" that is also the
 * default of Features.
 */
package com.tordenix.intellij.qoder.service.model;

public enum TextChangeReportStrategy {
    FIXED("fixed");

    private final String value;

    TextChangeReportStrategy(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
