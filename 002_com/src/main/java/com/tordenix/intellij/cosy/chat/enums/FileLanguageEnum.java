/*
 * Maps each supported source language to its lowercase identifier, returned by getName.
 */
package com.tordenix.intellij.cosy.chat.enums;

public enum FileLanguageEnum {
    JAVA("java"),
    PYTHON("python");

    FileLanguageEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    final String name;
}
