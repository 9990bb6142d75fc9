/*
 * Serializable Lombok bean carrying a login response: URL, nonce, verifier, challenge and method,
 * error details and a success flag.
 */
package com.tordenix.intellij.qoder.core.lsp.model.model;

import java.io.Serial;
import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class LoginResult implements Serializable {

    /**
     * A fixed version id keeps serialized instances readable while the class shape is unchanged.
     */
    @Serial
    private static final long serialVersionUID = -5657036291466857837L;

    private String loginUrl;

    private String nonce;

    private String verifier;

    private String challenge;

    private String challengeMethod;

    private String errorCode;

    private String errorMsg;

    /**
     * Boxed, so it stays null when unset.
     */
    private Boolean success;
}
