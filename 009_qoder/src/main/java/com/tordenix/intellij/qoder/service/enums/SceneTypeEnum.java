/*
 * Scene types, each carrying the lowercase string key returned by getKey.
 */
package com.tordenix.intellij.qoder.service.enums;

public enum SceneTypeEnum {
    COMMON("common"),

    TESTCASE("testcase"),
    ;

    final String key;

    SceneTypeEnum(String key) {
        this.key = key;

    }


    public String getKey() {
        return key;
    }
}
