/*
 * Pairs each of the two result kinds, file content and file path, with its string form, read back
 * through the Lombok getter getType.
 */
package com.tordenix.intellij.qoder.chat.enums.codebase;

import lombok.Getter;

@Getter
public enum ResultRecommendationType {
    FILE_CONTENT("fileContent"),
    FILE_PATH("filePath");

    private final String type;

    ResultRecommendationType(String type) {
        this.type = type;
    }
}
