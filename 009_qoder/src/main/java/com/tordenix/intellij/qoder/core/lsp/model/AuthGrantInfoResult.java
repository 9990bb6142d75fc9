package com.tordenix.intellij.qoder.core.lsp.model;

import com.tordenix.intellij.qoder.core.lsp.model.model.AuthGrantInfo;

import java.util.List;

import lombok.Data;

/**
 * The accounts and organizations that credentials may sign in as, or the error that stopped the
 * lookup.
 */
@Data
public class AuthGrantInfoResult {
    private List<AuthGrantInfo> accountInfo;

    private String errorCode;

    private String errorMessage;
}
