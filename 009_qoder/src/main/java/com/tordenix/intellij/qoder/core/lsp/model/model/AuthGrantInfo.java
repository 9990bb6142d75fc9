package com.tordenix.intellij.qoder.core.lsp.model.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One account or organization the signed-in credentials may act as.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class AuthGrantInfo {
    private String grantType;
    private String userId;
    private String userName;
    private String orgId;
    private String orgName;
}
