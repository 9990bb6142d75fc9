/*
 * Supported file languages, each carrying the lower-case name that getName returns.
 */
package com.tordenix.intellij.qoder.chat.enums;

public enum FileLanguageEnum {
    JAVA("java"),
    PYTHON("python");

    final String name;

    FileLanguageEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
