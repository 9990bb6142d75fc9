package com.tordenix.intellij.qoder.core.lsp.model.params;

import com.tordenix.intellij.qoder.core.lsp.model.model.RegionEnvEnum;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Credentials whose accounts and organizations the language server lists: an access key pair or
 * a personal token.
 */
@Data
@NoArgsConstructor
public class GetGrantInfosParams {
    private String accessKey;

    private String secretKey;

    private String personalToken;

    private String regionEnv;

    public GetGrantInfosParams(String accessKey, String secretKey, RegionEnvEnum region) {
        this.accessKey = accessKey;
        this.secretKey = secretKey;
        this.regionEnv = region.getId();
    }

    public GetGrantInfosParams(String personalToken, RegionEnvEnum region) {
        this.personalToken = personalToken;
        this.regionEnv = region.getId();
    }
}
