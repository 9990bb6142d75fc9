/*
 * Lists the browser targets for before and after login, each with a string id exposed by the
 * Lombok getter.
 */
package com.tordenix.intellij.qoder.service;

import lombok.Getter;

@Getter
public enum OpenBrowserEnum {
    AFTER_LOGIN_TO_DOCS("AfterLoginToDocs"),
    AFTER_LOGIN_TO_SHARE_FEEDBACK("AfterLoginToShareFeedback"),
    AFTER_LOGIN_TO_WEBSITE("AfterLoginToWebsite"),
    BEFORE_LOGIN_TO_INDIVIDUAL("BeforeLoginToIndividual"),
    BEFORE_LOGIN_TO_ENTERPRISE_STANDARD("BeforeLoginToEnterpriseStandard"),
    BEFORE_LOGIN_TO_ENTERPRISE_DEDICATED("BeforeLoginToEnterpriseDedicated"),
    BEFORE_LOGIN_TO_ALIYUN_ACCOUNT("BeforeLoginToAliyunAccount"),
    BEFORE_LOGIN_TO_ALIYUN_CLOUD_ACCOUNT("BeforeLoginToAliyunCloudAccount");
    /**
     * The id for each constant, e.g. AFTER_LOGIN_TO_DOCS carries "AfterLoginToDocs".
     */
    final String id;

    OpenBrowserEnum(String id) {
        this.id = id;
    }
}
