/*
 * Builds sign-in parameters through static factories; apart from these, @Data leaves only a public
 * no-argument constructor and setters. The browser-style types record just the login type. The
 * access key and personal token factories also record the organization, the region id and the
 * dedicated type id, and they leave the other credential field null.
 */
package com.tordenix.intellij.qoder.core.lsp.model.params;

import com.tordenix.intellij.qoder.core.lsp.model.model.LoginDedicatedType;
import com.tordenix.intellij.qoder.core.lsp.model.model.RegionEnvEnum;

import lombok.Data;

/**
 * How the user signs in: by browser (aliyun account, aliyun cloud or a dedicated domain), by access
 * key or by personal token. The language server does the sign-in.
 */
@Data
public class LoginParams {
    /**
     * These are the strings stored in loginType, and each factory uses exactly one of them.
     */
    public static final String TYPE_ALIYUN = "aliyun";
    public static final String TYPE_ALIYUN_CLOUD = "aliyun_cloud";
    public static final String TYPE_DEDICATED_DOMAIN = "dedicated_domain";
    public static final String TYPE_ACCESS_KEY = "access_key";
    public static final String TYPE_PERSONAL_TOKEN = "personal_token";

    private String loginType;

    private String accessKey;

    private String secretKey;

    private String personalToken;

    private String orgId;

    private String regionEnv;

    private String dedicatedType;

    public static LoginParams fromAliyun() {
        return of(TYPE_ALIYUN);
    }

    public static LoginParams fromAliyunCloud() {
        return of(TYPE_ALIYUN_CLOUD);
    }

    public static LoginParams fromDedicatedDomain() {
        return of(TYPE_DEDICATED_DOMAIN);
    }

    /**
     * A null region or dedicated type is allowed and leaves that id null; the keys are stored as
     * given, without checks.
     */
    public static LoginParams fromAccessKey(String accessKey, String secretKey, String orgId, RegionEnvEnum region,
            LoginDedicatedType dedicatedType) {
        LoginParams params = of(TYPE_ACCESS_KEY, orgId, region, dedicatedType);
        params.accessKey = accessKey;
        params.secretKey = secretKey;
        return params;
    }

    public static LoginParams fromPersonalToken(String token, String orgId, RegionEnvEnum region,
            LoginDedicatedType dedicatedType) {
        LoginParams params = of(TYPE_PERSONAL_TOKEN, orgId, region, dedicatedType);
        params.personalToken = token;
        return params;
    }

    private static LoginParams of(String loginType) {
        LoginParams params = new LoginParams();
        params.loginType = loginType;
        return params;
    }

    /**
     * Shared by the two credential factories: it starts from the one-argument form, then maps each
     * enum to its id, so a null region gives a null regionEnv.
     */
    private static LoginParams of(String loginType, String orgId, RegionEnvEnum region, LoginDedicatedType dedicatedType) {
        LoginParams params = of(loginType);
        params.orgId = orgId;
        params.regionEnv = region == null ? null : region.getId();
        params.dedicatedType = dedicatedType == null ? null : dedicatedType.getId();
        return params;
    }
}
