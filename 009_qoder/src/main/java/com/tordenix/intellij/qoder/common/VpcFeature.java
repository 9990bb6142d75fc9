/*
 * Pairs each feature constant with a fixed string key returned by getFeature; the keys mix plain
 * names with ones prefixed by @ or #.
 */
package com.tordenix.intellij.qoder.common;

public enum VpcFeature {
    /**
     * 工作空间
     */
    FEATURE_WORKSPACE("@workspace"),
    /**
     * 提交信息
     */
    FEATURE_COMMIT_MESSAGE("commitMessage"),
    /**
     * 图片
     */
    FEATURE_IMAGE("#image"),

    /**
     * AI编程隐藏
     */
    FEATURE_AI_CHAT_HIDE("aiChatHide"),

    /**
     * AI开发者功能
     */
    FEATURE_AI_DEVELOPER("aiDeveloper");


    String feature;

    /**
     * Runs once per constant when the enum class initializes.
     */
    VpcFeature(String feature) {
        this.feature = feature;
    }

    public String getFeature() {
        return feature;
    }
}
