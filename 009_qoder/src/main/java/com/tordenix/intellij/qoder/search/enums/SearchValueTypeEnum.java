/*
 * Kinds of search value, with a lenient parser for incoming strings.
 */
package com.tordenix.intellij.qoder.search.enums;

public enum SearchValueTypeEnum {
    CLASS("class"),
    METHOD("method"),
    NLP("nlp");

    private final String type;

    SearchValueTypeEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /**
     * Lowercases before matching, so "CLASS_DEC" gives CLASS. Only null returns null; any other
     * unmatched string, including an empty one, falls back to NLP.
     */
    public static SearchValueTypeEnum fromString(String type) {
        if (type == null) {
            return null;
        }
        switch (type.toLowerCase()) {
            case "class":
            case "class_dec":
                return CLASS;
            case "method":
            case "method_dec":
                return METHOD;
            default:
                return NLP;
        }
    }
}
