/*
 * Pairs the single recommendation kind with its string form, read back through the Lombok getter
 * getType.
 */
package com.tordenix.intellij.qoder.chat.enums.codebase;

import lombok.Getter;

@Getter
public enum RecommendationType {
    FILE_RECOMMEND_FILE("FileRecommendFile");

    private final String type;

    RecommendationType(String type) {
        this.type = type;
    }
}
