/*
 * Pairs each feature constant with a fixed string key, read through getFeature.
 */
package com.tordenix.intellij.cosy.common;

public enum VpcFeature {
    /**
     * Some keys carry a leading "@" or "#" and others are plain names; getFeature returns them as
     * written.
     */
    FEATURE_WORKSPACE("@workspace"),
    FEATURE_COMMIT_MESSAGE("commitMessage"),
    FEATURE_IMAGE("#image"),
    FEATURE_AI_CHAT_HIDE("aiChatHide"),
    FEATURE_AI_DEVELOPER("aiDeveloper");

    String feature;

    VpcFeature(String feature) {
        this.feature = feature;
    }

    public String getFeature() {
        return feature;
    }
}
