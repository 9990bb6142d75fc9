/*
 * Maps each search kind to its request method path: the "search/" prefix plus the method. getName
 * returns that path.
 */
package com.tordenix.intellij.qoder.ui.search.enums;

/**
 * The search methods of the language server.
 */
public enum MethodEnum {
    SEARCH("search/search"),
    NLP_SEARCH("search/nlpSearch"),
    CODE_DOC_SEARCH("search/codeDocSearch"),
    SUGGESTION("search/suggestion");

    private final String name;

    MethodEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
